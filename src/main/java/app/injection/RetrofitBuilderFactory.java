/*
 * Supplies a Retrofit.Builder from an OkHttpClient. get fetches the client from clientProvider and
 * passes it to provideRetrofitBuilder, which calls the module's createMoshiRetrofitBuilder and
 * rejects null. Unlike the two Gson-based builder factories, it needs no Gson.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Factory implementation for class {@link Retrofit.Builder}, declared in {@link
 * NetworkModule} module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  public final NetworkModule module;

  // Asked once per get call; the client it returns is handed to the module unchanged.
  public final Provider<OkHttpClient> clientProvider;

  public RetrofitBuilderFactory(NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  // No caching: each call fetches a client and calls createMoshiRetrofitBuilder again.
  @Override
  public Retrofit.Builder get() {
    return provideRetrofitBuilder(module, clientProvider.get());
  }

  public static RetrofitBuilderFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider) {
    return new RetrofitBuilderFactory(module, clientProvider);
  }

  // A null from createMoshiRetrofitBuilder becomes a NullPointerException with the message below.
  public static Retrofit.Builder provideRetrofitBuilder(NetworkModule instance,
      OkHttpClient client) {
    return Preconditions.checkNotNull(instance.createMoshiRetrofitBuilder(client), "Cannot return null from a non-@Nullable @Provides method");
  }
}
