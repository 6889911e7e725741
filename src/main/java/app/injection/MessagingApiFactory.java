/*
 * Supplies MessagingApi by passing a Retrofit.Builder from the injected provider to
 * NetworkModule.createMessagingApi, and repeats both steps on each get call without keeping the
 * result.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import galsatia.pgs.com.galsatia.components.network.retrofit.MessagingApi;

public final class MessagingApiFactory implements Factory<MessagingApi> {
  public final NetworkModule module;

  public final Provider<Retrofit.Builder> providerProvider;

  public MessagingApiFactory(NetworkModule module, Provider<Retrofit.Builder> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public MessagingApi get() {
    return provideMessagingApi(module, providerProvider.get());
  }

  public static MessagingApiFactory create(NetworkModule module,
      Provider<Retrofit.Builder> provider) {
    return new MessagingApiFactory(module, provider);
  }

  public static MessagingApi provideMessagingApi(NetworkModule instance, Retrofit.Builder provider) {
    // A null API from the module is not passed on, because checkNotNull throws a
    // NullPointerException with this message.
    return Preconditions.checkNotNull(instance.createMessagingApi(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
