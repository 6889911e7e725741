/*
 * Supplies the Context binding by passing an Application from the injected provider to
 * ContextProvider.provideApplicationContext, and does so again on each get call with nothing
 * cached here.
 */
package app.injection;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationContextFactory implements Factory<Context> {
  public final ContextProvider module;

  public final Provider<Application> providerProvider;

  public ApplicationContextFactory(ContextProvider module, Provider<Application> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public Context get() {
    return provideApplicationContext(module, providerProvider.get());
  }

  public static ApplicationContextFactory create(ContextProvider module,
      Provider<Application> provider) {
    return new ApplicationContextFactory(module, provider);
  }

  public static Context provideApplicationContext(ContextProvider instance, Application provider) {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // callers of get never receive null.
    return Preconditions.checkNotNull(instance.provideApplicationContext(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
