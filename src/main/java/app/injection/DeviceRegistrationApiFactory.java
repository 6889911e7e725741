/*
 * Supplies DeviceRegistrationApi by giving a Retrofit.Builder from the injected provider to
 * NetworkModule.createDeviceRegistrationApi, so any configuration that builder holds comes from
 * the wider graph and not from this class.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi;

public final class DeviceRegistrationApiFactory implements Factory<DeviceRegistrationApi> {
  public final NetworkModule module;

  public final Provider<Retrofit.Builder> providerProvider;

  public DeviceRegistrationApiFactory(NetworkModule module, Provider<Retrofit.Builder> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public DeviceRegistrationApi get() {
    return provideDeviceRegistrationApi(module, providerProvider.get());
  }

  public static DeviceRegistrationApiFactory create(NetworkModule module,
      Provider<Retrofit.Builder> provider) {
    return new DeviceRegistrationApiFactory(module, provider);
  }

  public static DeviceRegistrationApi provideDeviceRegistrationApi(NetworkModule instance,
      Retrofit.Builder provider) {
    // Rejects a null API from the module with a NullPointerException, so get either returns an
    // instance or throws.
    return Preconditions.checkNotNull(instance.createDeviceRegistrationApi(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
