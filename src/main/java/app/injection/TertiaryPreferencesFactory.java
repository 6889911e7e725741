/*
 * Supplies a SharedPreferences through the module's getDevicePreferences. get fetches a Context
 * from contextProvider and passes it to provideSharedPreferences, which rejects a null result.
 * Apart from the module method called, it has the same shape as PrimaryPreferencesFactory.
 */
package app.injection;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory implementation for class {@link SharedPreferences}, declared in {@link
 * PreferencesProvider} module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TertiaryPreferencesFactory implements Factory<SharedPreferences> {
  // The module whose getDevicePreferences supplies the result.
  public final PreferencesProvider module;

  public final Provider<Context> contextProvider;

  public TertiaryPreferencesFactory(PreferencesProvider module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // Asks contextProvider on every call; nothing is cached in this factory.
  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static TertiaryPreferencesFactory create(PreferencesProvider module,
      Provider<Context> contextProvider) {
    return new TertiaryPreferencesFactory(module, contextProvider);
  }

  // Calls getDevicePreferences; a null from it becomes a NullPointerException with the message
  // below.
  public static SharedPreferences provideSharedPreferences(PreferencesProvider instance,
      Context context) {
    return Preconditions.checkNotNull(instance.getDevicePreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
