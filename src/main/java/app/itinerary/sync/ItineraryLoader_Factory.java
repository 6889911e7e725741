/*
 * Creates FlightSync objects through Dagger's Factory interface from three providers. get()
 * resolves the NotificationScheduler, the DatabaseManager and the DownloadTaskManager in that
 * order and passes them to the static get. Each call therefore returns a new FlightSync built from
 * whatever the providers hand out.
 */
package app.itinerary.sync;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.notification.di.NotificationScheduler;

public final class ItineraryLoader_Factory implements Factory<FlightSync> {

    /**
     * helperProvider yields the NotificationScheduler, which is the first FlightSync constructor
     * argument. The field order, the constructor parameters and the static get parameters must
     * stay aligned with each other.
     */
    public final Provider<NotificationScheduler> helperProvider;
    public final Provider<DatabaseManager> repositoryProvider;
    public final Provider<DownloadTaskManager> prefsProvider;

    public ItineraryLoader_Factory(Provider<NotificationScheduler> helperProvider,
        Provider<DatabaseManager> repositoryProvider,
        Provider<DownloadTaskManager> prefsProvider) {
        this.helperProvider = helperProvider;
        this.repositoryProvider = repositoryProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public FlightSync get() {
        return get(helperProvider.get(), repositoryProvider.get(), prefsProvider.get());
    }

    public static ItineraryLoader_Factory create(Provider<NotificationScheduler> helperProvider,
        Provider<DatabaseManager> repositoryProvider,
        Provider<DownloadTaskManager> prefsProvider){
        return new ItineraryLoader_Factory(helperProvider, repositoryProvider, prefsProvider);
    }

    public static FlightSync get(NotificationScheduler helperProvider,
        DatabaseManager repositoryProvider,
        DownloadTaskManager prefsProvider){
        return new FlightSync(helperProvider, repositoryProvider, prefsProvider);
    }
}
