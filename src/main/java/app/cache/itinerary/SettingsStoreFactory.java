/*
 * Wraps a SharedPreferences Provider and turns each resolved value into a new PreferencesStore,
 * either through get or directly through the static provideSettingsStore.
 */
package app.cache.itinerary;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SettingsStoreFactory implements Factory<PreferencesStore> {
  public final Provider<SharedPreferences> preferencesProvider;

  public SettingsStoreFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public PreferencesStore get() {
    // The Provider is resolved on every call, so each PreferencesStore receives whatever
    // SharedPreferences the Provider returns at that moment.
    return provideSettingsStore(preferencesProvider.get());
  }

  public static SettingsStoreFactory create(Provider<SharedPreferences> preferencesProvider) {
    return new SettingsStoreFactory(preferencesProvider);
  }

  public static PreferencesStore provideSettingsStore(SharedPreferences preferences) {
    return new PreferencesStore(preferences);
  }
}
