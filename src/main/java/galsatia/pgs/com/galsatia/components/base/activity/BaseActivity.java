/*
 * Base for the app's screens. onCreate reads the itinerary id from the starting intent into a
 * public field, and putItineraryId writes that id for the screen being opened. Between onStart and
 * onStop the screen is subscribed to the default EventBus. Each of the six dialog events it
 * receives becomes the same alert dialog, showing only the event's text. The injected dependency
 * fields are public, and subclasses use them directly.
 */
package galsatia.pgs.com.galsatia.components.base.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import com.galsatia.apps.redmountain.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.cache.itinerary.PreferencesStore;
import app.database.DatabaseManager;
import app.flight.notification.events.FlightUpdateNotificationDialogEvent;
import app.flight.notification.events.FlightsReminderDialogEvent;
import app.flight.notification.events.MessageDialogEvent;
import app.flight.notification.events.NotificationDialogEvent;
import app.flight.notification.events.OverlayNotificationDialogEvent;
import app.flight.notification.events.SingleNotificationDialogEvent;
import app.itinerary.sync.NotificationUpdater;
import dagger.android.support.DaggerAppCompatActivity;
import galsatia.pgs.com.galsatia.components.database.GalsatiaDatabase;
import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

/**
 * Base of the app's screens: injected through dagger-android (fields written by
 * {@code app.activity.inject.BaseActivityInjector}), carries the itinerary id on its intent and shows
 * the in-app notification dialogs posted on the EventBus while the screen is visible.
 */
public abstract class BaseActivity extends DaggerAppCompatActivity {

    /**
     * Both putItineraryId and getStartItineraryId go through this key, so an id written by one is
     * read back by the other.
     */
    private static final String EXTRA_ITINERARY_ID = "EXTRA_INTENT_ID";

    /**
     * None of these fields carries an injection annotation or is assigned in this class. Each
     * holds whatever is written into it from outside, and null until then.
     */
    public DatabaseManager localDatabase;
    public FirebaseManager firebaseManager;
    public ItineraryHolder itineraryHolder;
    public ItineraryObservables itineraryObservables;
    public PreferencesStore tracker;
    public ReferenceHistoryService referenceHistoryService;
    public NotificationUpdater appSettings;
    public GalsatiaDatabase galsatiaDatabase;

    /** The itinerary id this screen was started with, -1 when none; set in onCreate. */
    public long itineraryId = -1;

    /**
     * Static, so the caller can fill the intent before the screen exists. The value is stored as a
     * long extra, which is the type getLongExtra expects.
     */
    public static void putItineraryId(Intent intent, long itineraryId) {
        intent.putExtra(EXTRA_ITINERARY_ID, itineraryId);
    }

    /**
     * Falls back to -1 when the intent has no extra under the key.
     */
    public long getStartItineraryId() {
        return getIntent().getLongExtra(EXTRA_ITINERARY_ID, -1);
    }

    /** Window features a screen needs; they must be requested before the content is set. */
    protected void requestWindowFeatures() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs ahead of super.onCreate, so a subclass's requests come before anything the
        // superclass sets up. DaggerAppCompatActivity injects inside its own onCreate, so an
        // override here must not rely on the injected fields.
        requestWindowFeatures();
        super.onCreate(savedInstanceState);
        // Read after super.onCreate. A recreated screen keeps its intent, so the id is the same
        // after recreation.
        itineraryId = getStartItineraryId();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A recreated screen's restored fragments may have registered it already while starting.
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus throws when a subscriber that is already registered registers again, which
            // is why the check above guards this call.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // From here until the next onStart the screen is unregistered, so events posted while it
        // is stopped are not delivered to it and no dialog opens on a hidden screen.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void dismissNotification(long id) {
        // The long id is narrowed to int, keeping only its low 32 bits. For example, 4294967297
        // cancels notification 1.
        NotificationManagerCompat.from(this).cancel((int) id);
    }

    protected void showNotificationDialog(String text) {
        // The positive button has no listener, so pressing OK only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.notification_dialog_title)
                .setMessage(text)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, as building a dialog requires, even when the
     * event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessagingNotificationReceived(MessageDialogEvent event) {
        showNotificationDialog(event.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationReceived(NotificationDialogEvent event) {
        showNotificationDialog(event.getNotificationText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayNotificationReceived(OverlayNotificationDialogEvent event) {
        showNotificationDialog(event.getNotificationText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSingleNotificationReceived(SingleNotificationDialogEvent event) {
        // Unlike the handlers above, the text comes from the event's view model content rather
        // than from a text getter.
        showNotificationDialog(event.getNotificationVM().getContent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightReminderReceived(FlightsReminderDialogEvent event) {
        // The flight events wrap their payload in getData(), and the text is read from that
        // payload.
        showNotificationDialog(event.getData().getNotificationText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightUpdateNotificationReceived(FlightUpdateNotificationDialogEvent event) {
        showNotificationDialog(event.getData().getNotificationText());
    }
}
