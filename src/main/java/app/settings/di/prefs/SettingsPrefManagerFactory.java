/*
 * Supplies SettingsPrefManager instances for Dagger, built from SharedPreferences and a Gson
 * instance. On each get(), both providers are queried, preferences first, and the pair is handed
 * to newInstance, which calls the SettingsPrefManager constructor. The factory keeps only the two
 * providers, so every get() returns a new manager.
 */
package app.settings.di.prefs;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.features.settings.prefs.SettingsPrefManager;

public final class SettingsPrefManagerFactory implements Factory<SettingsPrefManager> {
  public final Provider<SharedPreferences> preferencesProvider;

  public final Provider<Gson> gsonProvider;

  public SettingsPrefManagerFactory(Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    this.preferencesProvider = preferencesProvider;
    this.gsonProvider = gsonProvider;
  }

  public static SettingsPrefManagerFactory create(Provider<SharedPreferences> preferencesProvider,
      Provider<Gson> gsonProvider) {
    return new SettingsPrefManagerFactory(preferencesProvider, gsonProvider);
  }

  public static SettingsPrefManager newInstance(SharedPreferences preferences, Gson gson) {
    return new SettingsPrefManager(preferences, gson);
  }

  @Override
  public SettingsPrefManager get() {
    return newInstance(preferencesProvider.get(), gsonProvider.get());
  }
}
