/*
 * Each get call pulls a Context from the provider and hands it to
 * ContextProvider.provideNotificationManager, and since the factory stores only the module and the
 * provider, no manager is held between calls.
 */
package app.injection;

import android.app.NotificationManager;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Dagger factory supplying NotificationManager from ContextProvider using an injected Context.
 */
public final class NotificationManagerFactory implements Factory<NotificationManager> {
  public final ContextProvider module;

  public final Provider<Context> providerProvider;

  public NotificationManagerFactory(ContextProvider module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public NotificationManager get() {
    return provideNotificationManager(module, providerProvider.get());
  }

  public static NotificationManagerFactory create(ContextProvider module,
      Provider<Context> provider) {
    return new NotificationManagerFactory(module, provider);
  }

  public static NotificationManager provideNotificationManager(ContextProvider instance,
      Context provider) {
    // A null manager from the module is not passed on, because checkNotNull throws a
    // NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideNotificationManager(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
