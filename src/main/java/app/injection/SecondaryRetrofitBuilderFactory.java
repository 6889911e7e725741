/*
 * Supplies a Retrofit.Builder from an OkHttpClient and a Gson. get fetches both and passes them to
 * provideSecondaryRetrofitBuilder, which calls the module's createDefaultGsonRetrofitBuilder and
 * rejects null. Its inputs match RetrofitBuilderWithGsonFactory; only the module method differs,
 * which is createGsonRetrofitBuilder there.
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
public final class SecondaryRetrofitBuilderFactory implements Factory<Retrofit.Builder> {
  public final NetworkModule module;

  public final Provider<OkHttpClient> clientProvider;

  // The Gson handed to the module alongside the client.
  public final Provider<Gson> gsonProvider;

  public SecondaryRetrofitBuilderFactory(NetworkModule module, Provider<OkHttpClient> clientProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.gsonProvider = gsonProvider;
  }

  // Arguments are evaluated left to right: clientProvider is asked first, then gsonProvider. A
  // failure in the first skips the second.
  @Override
  public Retrofit.Builder get() {
    return provideSecondaryRetrofitBuilder(module, clientProvider.get(), gsonProvider.get());
  }

  public static SecondaryRetrofitBuilderFactory create(NetworkModule module,
      Provider<OkHttpClient> clientProvider, Provider<Gson> gsonProvider) {
    return new SecondaryRetrofitBuilderFactory(module, clientProvider, gsonProvider);
  }

  // A null from createDefaultGsonRetrofitBuilder becomes a NullPointerException with the message
  // below.
  public static Retrofit.Builder provideSecondaryRetrofitBuilder(NetworkModule instance,
      OkHttpClient httpClient, Gson gson) {
    return Preconditions.checkNotNull(instance.createDefaultGsonRetrofitBuilder(httpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
