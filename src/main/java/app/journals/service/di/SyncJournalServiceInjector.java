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
     * The field is named sessionManager but receives a JournalObservables.
     */
    public static void injectSessionManager(SyncJournalService syncJournalService, JournalObservables manager) {
        syncJournalService.sessionManager = manager;
    }

    public static void injectNotificationManager(SyncJournalService syncJournalService, NotificationManager notificationManager) {
        syncJournalService.notificationManager = notificationManager;
    }

    /**
     * The field is named syncHelper but receives a NotificationHelper.
     */
    public static void injectSyncHelper(SyncJournalService syncJournalService, NotificationHelper systemNotificationHelper) {
        syncJournalService.syncHelper = systemNotificationHelper;
    }
}
