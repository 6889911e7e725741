/*
 * Supplies an OkHttpClient from a list of interceptors. get reads the list from
 * interceptorsProvider and passes it to provideSecondaryHttpClient, which calls the module's
 * createShortTimeoutClient and throws if that returns null. It mirrors HttpClientFactory, which
 * calls createLongTimeoutClient instead.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.ArrayList;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Factory implementation for class {@link OkHttpClient}, declared in {@link NetworkModule} module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SecondaryHttpClientFactory implements Factory<OkHttpClient> {
  public final NetworkModule module;

  // The list is handed to the module as received, including when it is empty.
  public final Provider<ArrayList<Interceptor>> interceptorsProvider;

  public SecondaryHttpClientFactory(NetworkModule module,
      Provider<ArrayList<Interceptor>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  // Each call fetches the list again and asks the module for another client; nothing is cached
  // here.
  @Override
  public OkHttpClient get() {
    return provideSecondaryHttpClient(module, interceptorsProvider.get());
  }

  public static SecondaryHttpClientFactory create(NetworkModule module,
      Provider<ArrayList<Interceptor>> interceptorsProvider) {
    return new SecondaryHttpClientFactory(module, interceptorsProvider);
  }

  // A null from createShortTimeoutClient becomes a NullPointerException with the message below.
  public static OkHttpClient provideSecondaryHttpClient(NetworkModule instance,
      ArrayList<Interceptor> interceptors) {
    return Preconditions.checkNotNull(instance.createShortTimeoutClient(interceptors), "Cannot return null from a non-@Nullable @Provides method");
  }
}
