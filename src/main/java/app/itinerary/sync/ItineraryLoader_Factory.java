package app.itinerary.sync;

import app.database.DatabaseManager;
import app.inject.prefs.DownloadTaskManager;
import app.notification.di.NotificationScheduler;

/**
 * Produces a FlightSync from a scheduler, a database manager and a task manager, resolved freshly
 * on every call.
 */
public final class ItineraryLoader_Factory implements h.c.c<FlightSync> {

    public final j.a.a<NotificationScheduler> helperProvider;
    public final j.a.a<DatabaseManager> repositoryProvider;
    public final j.a.a<DownloadTaskManager> prefsProvider;

    public ItineraryLoader_Factory(j.a.a<NotificationScheduler> helperProvider,
        j.a.a<DatabaseManager> repositoryProvider,
        j.a.a<DownloadTaskManager> prefsProvider) {
        this.helperProvider = helperProvider;
        this.repositoryProvider = repositoryProvider;
        this.prefsProvider = prefsProvider;
    }

    @Override
    public FlightSync get() {
        return get(helperProvider.get(), repositoryProvider.get(), prefsProvider.get());
    }

    public static ItineraryLoader_Factory create(j.a.a<NotificationScheduler> helperProvider,
        j.a.a<DatabaseManager> repositoryProvider,
        j.a.a<DownloadTaskManager> prefsProvider){
        return new ItineraryLoader_Factory(helperProvider, repositoryProvider, prefsProvider);
    }

    /**
     * The NotificationScheduler comes first, ahead of the database manager and the task manager.
     */
    public static FlightSync get(NotificationScheduler helperProvider,
        DatabaseManager repositoryProvider,
        DownloadTaskManager prefsProvider){
        return new FlightSync(helperProvider, repositoryProvider, prefsProvider);
    }
}
