/*
 * Supplies a String holding the path that ContextProvider.provideFilesDirPath returns for a
 * Context, which is taken from the injected provider on each get call.
 */
package app.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StringFactory implements Factory<String> {
  public final ContextProvider module;

  public final Provider<Context> providerProvider;

  public StringFactory(ContextProvider module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public String get() {
    return provideString(module, providerProvider.get());
  }

  public static StringFactory create(ContextProvider module, Provider<Context> provider) {
    return new StringFactory(module, provider);
  }

  public static String provideString(ContextProvider instance, Context provider) {
    // A null path from the module throws a NullPointerException here instead of being returned.
    return Preconditions.checkNotNull(instance.provideFilesDirPath(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
