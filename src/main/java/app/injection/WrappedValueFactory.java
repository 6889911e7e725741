/*
 * Supplies DatabaseManager by passing a Context from the injected provider to
 * DatabaseModule.provideRepository, and because the binding type and the module method name
 * differ, tracing it means searching for provideRepository.
 */
package app.injection;

import android.content.Context;

import app.database.DatabaseManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WrappedValueFactory implements Factory<DatabaseManager> {
  public final DatabaseModule module;

  public final Provider<Context> providerProvider;

  public WrappedValueFactory(DatabaseModule module, Provider<Context> provider) {
    this.module = module;
    this.providerProvider = provider;
  }

  @Override
  public DatabaseManager get() {
    return provideWrappedValue(module, providerProvider.get());
  }

  public static WrappedValueFactory create(DatabaseModule module, Provider<Context> provider) {
    return new WrappedValueFactory(module, provider);
  }

  public static DatabaseManager provideWrappedValue(DatabaseModule instance, Context provider) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideRepository(provider), "Cannot return null from a non-@Nullable @Provides method");
  }
}
