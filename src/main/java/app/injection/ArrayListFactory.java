/*
 * Supplies the list of OkHttp interceptors by passing a Context from the injected provider to
 * NetworkModule.createInterceptors, and asks the provider and the module again on each get call.
 */
package app.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.ArrayList;

import javax.inject.Provider;

public final class ArrayListFactory implements Factory<ArrayList<okhttp3.Interceptor>> {
  public final NetworkModule module;

  public final Provider<Context> providerProvider;

  public ArrayListFactory(NetworkModule module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public ArrayList<okhttp3.Interceptor> get() {
    return provideArrayList(module, providerProvider.get());
  }

  public static ArrayListFactory create(NetworkModule module, Provider<Context> provider) {
    return new ArrayListFactory(module, provider);
  }

  public static ArrayList<okhttp3.Interceptor> provideArrayList(NetworkModule instance, Context provider) {
    // A null list from the module becomes a NullPointerException here, while an empty list passes
    // through unchanged.
    return Preconditions.checkNotNull(instance.createInterceptors(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
