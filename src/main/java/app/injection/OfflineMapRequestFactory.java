/*
 * Supplies OfflineMapRequest objects. get takes a Retrofit.Builder from builderProvider and passes
 * it, with the NetworkModule, to provideOfflineMapRequest, which calls createOfflineMapRequest and
 * refuses a null result. It has the same shape as GalsatiaApiRequestFactory and
 * WeatherRequestFactory; only the module method differs.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import galsatia.pgs.com.galsatia.components.network.model.mapoffline.OfflineMapRequest;

/**
 * Factory implementation for class {@link OfflineMapRequest}, declared in {@link NetworkModule}
 * module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class OfflineMapRequestFactory implements Factory<OfflineMapRequest> {
  public final NetworkModule module;

  // Asked once per get call; its builder goes to the module unchanged.
  public final Provider<Retrofit.Builder> builderProvider;

  public OfflineMapRequestFactory(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  // No caching here: each call asks builderProvider again and calls createOfflineMapRequest again.
  @Override
  public OfflineMapRequest get() {
    return provideOfflineMapRequest(module, builderProvider.get());
  }

  public static OfflineMapRequestFactory create(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider) {
    return new OfflineMapRequestFactory(module, builderProvider);
  }

  // Callable without a factory instance. A null from createOfflineMapRequest raises a
  // NullPointerException with the message below.
  public static OfflineMapRequest provideOfflineMapRequest(NetworkModule instance,
      Retrofit.Builder builder) {
    return Preconditions.checkNotNull(instance.createOfflineMapRequest(builder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
