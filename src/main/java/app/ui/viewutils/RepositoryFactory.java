/*
 * Each call to get asks both providers for their current values and passes them to newInstance, so
 * every call builds a new CarouselRepository, though the providers may hand back the same
 * DatabaseManager or GalsatiaDatabase each time. create only wraps the two providers, and
 * newInstance lets code build a repository without them.
 */
package app.ui.viewutils;

import app.database.DatabaseManager;
import dagger.internal.Factory;
import javax.inject.Provider;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;

/**
 * Builds a CarouselRepository from a DatabaseManager and a GalsatiaDatabase.
 */
public final class RepositoryFactory implements Factory<CarouselRepository> {

    public final Provider<DatabaseManager> preferencesProvider;
    public final Provider<GalsatiaDatabase> databaseProvider;

    public RepositoryFactory(Provider<DatabaseManager> preferencesProvider, Provider<GalsatiaDatabase> databaseProvider) {
        this.preferencesProvider = preferencesProvider;
        this.databaseProvider = databaseProvider;
    }

    public static RepositoryFactory create(Provider<DatabaseManager> preferencesProvider, Provider<GalsatiaDatabase> databaseProvider) {
        return new RepositoryFactory(preferencesProvider, databaseProvider);
    }

    public static CarouselRepository newInstance(DatabaseManager preferences, GalsatiaDatabase database) {
        return new CarouselRepository(preferences, database);
    }

    @Override
    public CarouselRepository get() {
        // The providers are read in argument order, DatabaseManager first, and the factory keeps
        // nothing between calls.
        return newInstance(preferencesProvider.get(), databaseProvider.get());
    }
}
