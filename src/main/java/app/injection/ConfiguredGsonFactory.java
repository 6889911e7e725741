/*
 * Supplies a Gson built by NetworkModule.withNullSerialization from another Gson taken from the
 * injected provider, so the result depends on that other Gson binding.
 */
package app.injection;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ConfiguredGsonFactory implements Factory<Gson> {
  public final NetworkModule module;

  public final Provider<Gson> providerProvider;

  public ConfiguredGsonFactory(NetworkModule module, Provider<Gson> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public Gson get() {
    return provideConfiguredGson(module, providerProvider.get());
  }

  public static ConfiguredGsonFactory create(NetworkModule module, Provider<Gson> provider) {
    return new ConfiguredGsonFactory(module, provider);
  }

  public static Gson provideConfiguredGson(NetworkModule instance, Gson provider) {
    // Throws a NullPointerException with this message if the module hands back null instead of a
    // Gson.
    return Preconditions.checkNotNull(instance.withNullSerialization(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
