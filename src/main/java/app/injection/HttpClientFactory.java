/*
 * Supplies an OkHttpClient built from a list of interceptors. get reads the list from
 * interceptorsProvider and passes it to provideHttpClient, which calls the module's
 * createLongTimeoutClient and throws if that returns null. SecondaryHttpClientFactory follows the
 * same path but calls createShortTimeoutClient.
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
public final class HttpClientFactory implements Factory<OkHttpClient> {
  public final NetworkModule module;

  // The list is handed to the module exactly as received, including when it is empty.
  public final Provider<ArrayList<Interceptor>> interceptorsProvider;

  public HttpClientFactory(NetworkModule module,
      Provider<ArrayList<Interceptor>> interceptorsProvider) {
    this.module = module;
    this.interceptorsProvider = interceptorsProvider;
  }

  // Each call fetches the interceptor list again and asks the module for another client; nothing
  // is cached here.
  @Override
  public OkHttpClient get() {
    return provideHttpClient(module, interceptorsProvider.get());
  }

  public static HttpClientFactory create(NetworkModule module,
      Provider<ArrayList<Interceptor>> interceptorsProvider) {
    return new HttpClientFactory(module, interceptorsProvider);
  }

  // A null from createLongTimeoutClient becomes a NullPointerException with the message below.
  public static OkHttpClient provideHttpClient(NetworkModule instance,
      ArrayList<Interceptor> interceptors) {
    return Preconditions.checkNotNull(instance.createLongTimeoutClient(interceptors), "Cannot return null from a non-@Nullable @Provides method");
  }
}
