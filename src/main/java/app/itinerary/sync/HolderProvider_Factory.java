/*
 * Produces DocumentSync objects through Dagger's Factory interface. get() takes a DatabaseManager
 * and a DownloadTaskManager from the stored providers and passes them to the static get, which
 * calls the DocumentSync constructor.
 */
package app.itinerary.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;

public final class HolderProvider_Factory implements Factory<DocumentSync> {

    public final Provider<DatabaseManager> repositoryProvider;
    public final Provider<DownloadTaskManager> prefsProvider;

    public HolderProvider_Factory(Provider<DatabaseManager> repositoryProvider, Provider<DownloadTaskManager> prefsProvider) {
        this.repositoryProvider = repositoryProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public DocumentSync get() {
        return get(this.repositoryProvider.get(), this.prefsProvider.get());
    }

    public static HolderProvider_Factory create(Provider<DatabaseManager> repositoryProvider,
        Provider<DownloadTaskManager> prefsProvider){
        return new HolderProvider_Factory(repositoryProvider,
            prefsProvider);
    }

    /**
     * helperProvider holds the DatabaseManager and repositoryProvider holds the
     * DownloadTaskManager. They are passed to DocumentSync in that order, first and second.
     */
    public static DocumentSync get(DatabaseManager helperProvider,
        DownloadTaskManager repositoryProvider){
        return new DocumentSync(helperProvider, repositoryProvider);
    }
}
