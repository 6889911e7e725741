package app.journals.service.di;

import android.app.NotificationManager;

import app.notification.di.NotificationHelper;
import app.itinerary.sync.JournalObservables;

import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService;

/**
 * Static setters for the three fields of SyncJournalService.
 */
public final class SyncJournalServiceInjector {

    /**
     * Sets the service's journalObservables field; the setter keeps its old name.
     */
    public static void injectSessionManager(SyncJournalService syncJournalService, JournalObservables manager) {
        syncJournalService.journalObservables = manager;
    }

    public static void injectNotificationManager(SyncJournalService syncJournalService, NotificationManager notificationManager) {
        syncJournalService.notificationManager = notificationManager;
    }

    /**
     * Sets the service's systemNotificationHelper field; the setter keeps its old name.
     */
    public static void injectSyncHelper(SyncJournalService syncJournalService, NotificationHelper systemNotificationHelper) {
        syncJournalService.systemNotificationHelper = systemNotificationHelper;
    }
}
