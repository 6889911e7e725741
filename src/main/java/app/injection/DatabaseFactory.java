/*
 * Each get call fetches a Context from the provider and asks DatabaseModule.provideDatabase for
 * the database, and this class holds no database instance between calls.
 */
package app.injection;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;

/**
 * Dagger factory supplying GalsatiaDatabase from DatabaseModule using an injected Context.
 */
public final class DatabaseFactory implements Factory<GalsatiaDatabase> {
  public final DatabaseModule module;

  public final Provider<Context> providerProvider;

  public DatabaseFactory(DatabaseModule module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public GalsatiaDatabase get() {
    return provideDatabase(module, providerProvider.get());
  }

  public static DatabaseFactory create(DatabaseModule module, Provider<Context> provider) {
    return new DatabaseFactory(module, provider);
  }

  public static GalsatiaDatabase provideDatabase(DatabaseModule instance, Context provider) {
    // A null database from the module triggers a NullPointerException that carries this message.
    return Preconditions.checkNotNull(instance.provideDatabase(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
