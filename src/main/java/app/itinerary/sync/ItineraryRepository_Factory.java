/*
 * Builds DailyRepository objects through Dagger's Factory interface from four providers: a
 * DatabaseManager, a GalsatiaDatabase, a DownloadTaskManager and a Gson. The constructor only
 * stores the providers. get() calls each provider once, in that order, and hands the results to
 * the static get, which passes them unchanged to the DailyRepository constructor.
 */
package app.itinerary.sync;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;

public final class ItineraryRepository_Factory implements Factory<DailyRepository> {

    public final Provider<DatabaseManager> repositoryProvider;
    public final Provider<GalsatiaDatabase> databaseProvider;
    public final Provider<DownloadTaskManager> prefsProvider;
    public final Provider<Gson> gsonProvider;

    public ItineraryRepository_Factory(Provider<DatabaseManager> repositoryProvider,
        Provider<GalsatiaDatabase> databaseProvider,
        Provider<DownloadTaskManager> prefsProvider,
        Provider<Gson> gsonProvider) {
        this.repositoryProvider = repositoryProvider;
        this.databaseProvider = databaseProvider;
        this.prefsProvider = prefsProvider;
        this.gsonProvider = gsonProvider;
    }

    /**
     * No result is cached, so each call constructs a new DailyRepository. If a provider throws,
     * the call stops before the later providers are asked.
     */
    @Override
    public DailyRepository get() {
        return get(repositoryProvider.get(), databaseProvider.get(),
            prefsProvider.get(), gsonProvider.get());
    }

    public static ItineraryRepository_Factory create(Provider<DatabaseManager> repositoryProvider,
        Provider<GalsatiaDatabase> databaseProvider,
        Provider<DownloadTaskManager> prefsProvider,
        Provider<Gson> gsonProvider){
        return new ItineraryRepository_Factory(repositoryProvider, databaseProvider, prefsProvider, gsonProvider);
    }

    /**
     * Callers that already hold the four values can use this method directly; it does not check
     * its arguments.
     */
    public static DailyRepository get(DatabaseManager repositoryProvider,
        GalsatiaDatabase databaseProvider,
        DownloadTaskManager prefsProvider,
        Gson gsonProvider){
        return new DailyRepository(repositoryProvider, databaseProvider, prefsProvider, gsonProvider);
    }
}
