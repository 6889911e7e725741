/*
 * Supplies GalsatiaApiRequest objects built from a Retrofit.Builder. get takes a builder from
 * builderProvider and passes it, with the NetworkModule, to provideGalsatiaApiRequest, which calls
 * createGalsatiaApiRequest and rejects a null result.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;

/**
 * Factory implementation for class {@link GalsatiaApiRequest}, declared in {@link NetworkModule}
 * module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GalsatiaApiRequestFactory implements Factory<GalsatiaApiRequest> {
  public final NetworkModule module;

  // Asked once per get call; whatever builder it returns is handed to the module unchanged.
  public final Provider<Retrofit.Builder> builderProvider;

  public GalsatiaApiRequestFactory(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  // Nothing is cached here, so two calls to get mean two calls to createGalsatiaApiRequest.
  @Override
  public GalsatiaApiRequest get() {
    return provideGalsatiaApiRequest(module, builderProvider.get());
  }

  public static GalsatiaApiRequestFactory create(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider) {
    return new GalsatiaApiRequestFactory(module, builderProvider);
  }

  // Callable without a factory instance. A null from createGalsatiaApiRequest raises a
  // NullPointerException carrying the message below.
  public static GalsatiaApiRequest provideGalsatiaApiRequest(NetworkModule instance,
      Retrofit.Builder builder) {
    return Preconditions.checkNotNull(instance.createGalsatiaApiRequest(builder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
