/*
 * Creates DefaultSharedPreferencesManager objects for Dagger from a single SharedPreferences
 * provider. On each call, get() reads the provider once and passes the result to newInstance,
 * which wraps it in a new manager. Nothing is cached, so two get() calls give two managers; they
 * share one SharedPreferences only if the provider returns the same object.
 */
package app.settings.di.prefs;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.features.settings.prefs.DefaultSharedPreferencesManager;

public final class DefaultSharedPreferencesManagerFactory implements
    Factory<DefaultSharedPreferencesManager> {
  public final Provider<SharedPreferences> preferencesProvider;

  public DefaultSharedPreferencesManagerFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static DefaultSharedPreferencesManagerFactory create(
      Provider<SharedPreferences> preferencesProvider) {
    return new DefaultSharedPreferencesManagerFactory(preferencesProvider);
  }

  public static DefaultSharedPreferencesManager newInstance(SharedPreferences preferences) {
    return new DefaultSharedPreferencesManager(preferences);
  }

  @Override
  public DefaultSharedPreferencesManager get() {
    return newInstance(preferencesProvider.get());
  }
}
