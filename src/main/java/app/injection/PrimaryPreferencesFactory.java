/*
 * Supplies a SharedPreferences. get fetches a Context from contextProvider and passes it to
 * provideSharedPreferences, which returns the module's getAppPreferences result and throws if it
 * is null. The Primary through Senary preference factories share this shape and the same static
 * method name, so the class, not the method name, decides which module method runs.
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
public final class PrimaryPreferencesFactory implements Factory<SharedPreferences> {
  // The module whose getAppPreferences supplies the result.
  public final PreferencesProvider module;

  public final Provider<Context> contextProvider;

  public PrimaryPreferencesFactory(PreferencesProvider module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  // Asks contextProvider on every call; nothing is cached in this factory.
  @Override
  public SharedPreferences get() {
    return provideSharedPreferences(module, contextProvider.get());
  }

  public static PrimaryPreferencesFactory create(PreferencesProvider module,
      Provider<Context> contextProvider) {
    return new PrimaryPreferencesFactory(module, contextProvider);
  }

  // A null from getAppPreferences becomes a NullPointerException with the message below.
  public static SharedPreferences provideSharedPreferences(PreferencesProvider instance,
      Context context) {
    return Preconditions.checkNotNull(instance.getAppPreferences(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
