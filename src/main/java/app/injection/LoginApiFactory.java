/*
 * Supplies LoginApi by passing a Retrofit.Builder from the injected provider to
 * NetworkModule.createLoginApi, and resolves both again on each get call.
 */
package app.injection;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import galsatia.pgs.com.galsatia.components.network.retrofit.LoginApi;

public final class LoginApiFactory implements Factory<LoginApi> {
  public final NetworkModule module;

  public final Provider<Retrofit.Builder> providerProvider;

  public LoginApiFactory(NetworkModule module, Provider<Retrofit.Builder> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public LoginApi get() {
    return provideLoginApi(module, providerProvider.get());
  }

  public static LoginApiFactory create(NetworkModule module, Provider<Retrofit.Builder> provider) {
    return new LoginApiFactory(module, provider);
  }

  public static LoginApi provideLoginApi(NetworkModule instance, Retrofit.Builder provider) {
    // checkNotNull turns a null API from the module into a NullPointerException with this message
    // instead of a null binding.
    return Preconditions.checkNotNull(instance.createLoginApi(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
