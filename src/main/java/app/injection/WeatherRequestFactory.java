/*
 * Supplies WeatherRequest objects. get takes a Retrofit.Builder from builderProvider and passes
 * it, with the NetworkModule, to provideWeatherRequest, which calls createWeatherRequest and
 * refuses a null result. It has the same shape as OfflineMapRequestFactory.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import galsatia.pgs.com.galsatia.components.network.retrofit.WeatherRequest;

/**
 * Factory implementation for class {@link WeatherRequest}, declared in {@link NetworkModule}
 * module.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WeatherRequestFactory implements Factory<WeatherRequest> {
  public final NetworkModule module;

  // Asked once per get call; its builder goes to the module unchanged.
  public final Provider<Retrofit.Builder> builderProvider;

  public WeatherRequestFactory(NetworkModule module, Provider<Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  // No caching here: each call asks builderProvider again and calls createWeatherRequest again.
  @Override
  public WeatherRequest get() {
    return provideWeatherRequest(module, builderProvider.get());
  }

  public static WeatherRequestFactory create(NetworkModule module,
      Provider<Retrofit.Builder> builderProvider) {
    return new WeatherRequestFactory(module, builderProvider);
  }

  // A null from createWeatherRequest raises a NullPointerException with the message below.
  public static WeatherRequest provideWeatherRequest(NetworkModule instance,
      Retrofit.Builder builder) {
    return Preconditions.checkNotNull(instance.createWeatherRequest(builder), "Cannot return null from a non-@Nullable @Provides method");
  }
}
