/*
 * Supplies a Retrofit.Builder from an OkHttpClient and a Gson. get fetches both from their
 * providers and passes them to provideRetrofitBuilderWithGson, which calls
 * createGsonRetrofitBuilder and rejects null. SecondaryRetrofitBuilderFactory takes the same
 * inputs but calls createDefaultGsonRetrofitBuilder.
 */
package app.injection;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Factory implementation for class {@link Retrofit.Builder}, declared in {@link NetworkModule}
 * module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RetrofitBuilderWithGsonFactory implements Factory<Retrofit.Builder> {
  public final NetworkModule module;

  public final Provider<OkHttpClient> clientProvider;

  // The Gson handed to the module alongside the client.
  public final Provider<Gson> gsonProvider;

  public RetrofitBuilderWithGsonFactory(NetworkModule module, Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  // Java evaluates arguments left to right, so clientProvider is asked before gsonProvider; if the
  // client lookup throws, gsonProvider is never called.
  @Override
  public Retrofit.Builder get() {
    return provideRetrofitBuilderWithGson(module, clientProvider.get(), gsonProvider.get());
  }

  public static RetrofitBuilderWithGsonFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new RetrofitBuilderWithGsonFactory(module, clientProvider, gsonProvider);
  }

  // A null from createGsonRetrofitBuilder becomes a NullPointerException with the message below.
  public static Retrofit.Builder provideRetrofitBuilderWithGson(NetworkModule instance,
      OkHttpClient httpClient, Gson gson) {
    return Preconditions.checkNotNull(instance.createGsonRetrofitBuilder(httpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
