/*
 * Supplies SharedPreferences by calling PreferencesProvider.getSettingsPreferences with a Context
 * from the injected provider, and get repeats both lookups on each call without keeping anything
 * itself.
 */
package app.injection;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SharedPreferencesFactory implements Factory<SharedPreferences> {
  public final PreferencesProvider module;

  public final Provider<Context> providerProvider;

  public SharedPreferencesFactory(PreferencesProvider module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, providerProvider.get());
  }

  public static SharedPreferencesFactory create(PreferencesProvider module,
      Provider<Context> provider) {
    return new SharedPreferencesFactory(module, provider);
  }

  public static SharedPreferences provideSharedPreferences(PreferencesProvider instance,
      Context provider) {
    // This static method keeps the same null rule as get, so a null preferences object from the
    // module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getSettingsPreferences(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
