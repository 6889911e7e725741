/*
 * Dagger factory for WeatherRepository, built from a Gson instance and a DatabaseManager; get()
 * resolves both providers and delegates to newInstance, producing a new repository on every call.
 */
package app.itinerary.sync;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;

public final class GsonFactory implements Factory<WeatherRepository> {
  public final Provider<Gson> gsonProvider;

  public final Provider<DatabaseManager> cacheProvider;

  public GsonFactory(Provider<Gson> gsonProvider, Provider<DatabaseManager> cacheProvider) {
    this.gsonProvider = gsonProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public WeatherRepository get() {
    // Gson is resolved before DatabaseManager; the arguments follow the WeatherRepository
    // constructor order.
    return newInstance(gsonProvider.get(), cacheProvider.get());
  }

  public static GsonFactory create(Provider<Gson> gsonProvider, Provider<DatabaseManager> cacheProvider) {
    return new GsonFactory(gsonProvider, cacheProvider);
  }

  public static WeatherRepository newInstance(Gson gson, DatabaseManager cache) {
    return new WeatherRepository(gson, cache);
  }
}
