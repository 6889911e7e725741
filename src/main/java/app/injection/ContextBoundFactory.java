/*
 * Supplies a LocalBroadcastManager by passing a Context from the injected provider to
 * ContextProvider.provideLocalBroadcastManager, and fetches the Context again on each get call.
 */
package app.injection;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextBoundFactory implements Factory<LocalBroadcastManager> {
  public final ContextProvider module;

  public final Provider<Context> providerProvider;

  public ContextBoundFactory(ContextProvider module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public LocalBroadcastManager get() {
    return provideContextBoundValue(module, providerProvider.get());
  }

  public static ContextBoundFactory create(ContextProvider module, Provider<Context> provider) {
    return new ContextBoundFactory(module, provider);
  }

  /**
   * This static method needs no factory instance and applies the same null check, so a null
   * manager from the module surfaces as a NullPointerException rather than as a null binding.
   */
  public static LocalBroadcastManager provideContextBoundValue(ContextProvider instance,
      Context provider) {
    return Preconditions.checkNotNull(instance.provideLocalBroadcastManager(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
