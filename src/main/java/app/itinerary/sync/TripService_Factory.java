/*
 * Builds InspirationObservables objects through Dagger's Factory interface from six providers: an
 * Android Context, a GalsatiaApiRequest, a DatabaseManager, a GalsatiaDatabase, an OfflineMapPaths
 * and a DownloadTaskManager. The constructor stores the providers without calling them. get()
 * resolves all six left to right and passes them to the static get, which forwards them unchanged
 * to the InspirationObservables constructor. Each get() therefore yields a new object, while
 * whether the dependencies are shared is decided by the providers.
 */
package app.itinerary.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;

public final class TripService_Factory implements Factory<InspirationObservables> {

    /**
     * The Context provider is called on every get(); which Context it returns is decided by the
     * binding that supplies it.
     */
    public final Provider<Context> contextProvider;
    public final Provider<GalsatiaApiRequest> apiProvider;
    public final Provider<DatabaseManager> repositoryProvider;
    public final Provider<GalsatiaDatabase> databaseProvider;
    public final Provider<OfflineMapPaths> dataProvider;
    public final Provider<DownloadTaskManager> prefsProvider;

    public TripService_Factory(Provider<Context> contextProvider,
        Provider<GalsatiaApiRequest> apiProvider,
        Provider<DatabaseManager> repositoryProvider,
        Provider<GalsatiaDatabase> databaseProvider,
        Provider<OfflineMapPaths> dataProvider,
        Provider<DownloadTaskManager> prefsProvider) {
        this.contextProvider = contextProvider;
        this.apiProvider = apiProvider;
        this.repositoryProvider = repositoryProvider;
        this.databaseProvider = databaseProvider;
        this.dataProvider = dataProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public InspirationObservables get() {
        // A provider that throws aborts the call before the remaining providers run, and nothing
        // is cached for the next call.
        return get(contextProvider.get(), apiProvider.get(), repositoryProvider.get(),
            databaseProvider.get(), dataProvider.get(), prefsProvider.get());
    }

    public static TripService_Factory create(Provider<Context> contextProvider,
        Provider<GalsatiaApiRequest> apiProvider,
        Provider<DatabaseManager> repositoryProvider,
        Provider<GalsatiaDatabase> databaseProvider,
        Provider<OfflineMapPaths> dataProvider,
        Provider<DownloadTaskManager> prefsProvider){
        return new TripService_Factory(contextProvider, apiProvider, repositoryProvider,
            databaseProvider, dataProvider, prefsProvider);
    }

    /**
     * Lets callers that hold all six values build the object directly. Arguments are not checked
     * and must follow the InspirationObservables constructor order, with the Context first and the
     * DownloadTaskManager last.
     */
    public static InspirationObservables get(Context contextProvider,
        GalsatiaApiRequest apiProvider,
        DatabaseManager repositoryProvider,
        GalsatiaDatabase databaseProvider,
        OfflineMapPaths dataProvider,
        DownloadTaskManager prefsProvider){
        return new InspirationObservables(contextProvider, apiProvider, repositoryProvider,
            databaseProvider, dataProvider, prefsProvider);
    }
}
