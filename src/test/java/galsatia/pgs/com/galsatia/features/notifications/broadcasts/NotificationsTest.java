/*
 * Exercises the app's reaction to push data messages, to the alarm for a trip notification and to
 * a boot, after logging in to trip "DEMO-4821". Pushes are delivered by calling the FCM listener
 * service directly, off the main thread. The alarm and boot paths fire a real broadcast and wait
 * until a receiver has enqueued a job. They then pass that broadcast to the job service's
 * onHandleWork themselves. Results are read from Robolectric shadows of the notification manager,
 * alarm manager and dialogs, and from the local database.
 */
package galsatia.pgs.com.galsatia.features.notifications.broadcasts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.galsatia.apps.redmountain.R;
import app.util.ForegroundTracker;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService;
import galsatia.pgs.com.galsatia.model.Itinerary;

/** Push messages, the trip's timed notification and the reboot, for the trip the login stored. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest extends StandInServerTest {

    /**
     * Every system service, broadcast and started activity below is looked up through this test's
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The tracker is a static singleton the application registers once; each test has an application of its own.
        ForegroundTracker.instance = null;
        ForegroundTracker.init(app);
    }

    @Test
    public void messagingPushInTheBackgroundPostsANotificationThatOpensTheConversation() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        MainActivity home = TestTrips.openHome(login);
        // The home screen's push registration gives the trip the login id pushes name.
        String loginId = TestTrips.registeredTrip(login, "DEMO-4821").getLoginId();
        // The push is sent with the home screen paused and stopped, the state in which a
        // notification is expected.
        toBackground(home);

        // The keys pair up: type MESSAGING, uuid as the login id, an entry id, and the text the
        // notification must show.
        push("type", "MESSAGING", "uuid", loginId, "entryId", "e-1", "notificationText", "The bus leaves at 09:00.");

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("The bus leaves at 09:00.", shadowOf(posted.get(0)).getContentText().toString());
        // Sending the content intent can start more than one activity. The loop drains them all
        // and keeps the last MessagesActivity among them.
        posted.get(0).contentIntent.send(app, 0, null, null, null);
        Intent opened = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(MessagesActivity.class.getName())) {
                opened = next;
            }
        }
        assertNotNull(opened);
        MessagesActivity conversation = Robolectric.buildActivity(MessagesActivity.class, opened).setup().get();
        TestTrips.waitFor(() -> TestTrips.shownText(conversation.findViewById(R.id.messages_recycler)).contains("The bus leaves at 09:00."));
    }

    @Test
    public void updatePushRefreshesTheTripFromTheServer() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        long tripId = trip(login).getId();
        // The operator renames a traveller on the server.
        HttpURLConnection rename = (HttpURLConnection) new URL(server.baseUrl() + "v3/api/itineraries/DEMO-4821/clients").openConnection();
        // A JSON PUT to the trip's clients endpoint gives client 32 the friendly name "Sammy". A
        // 200 response shows the server took it.
        rename.setRequestMethod("PUT");
        rename.setDoOutput(true);
        rename.setRequestProperty("Content-Type", "application/json");
        rename.getOutputStream().write("{\"client\":{\"id\":32,\"friendlyName\":\"Sammy\"}}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, rename.getResponseCode());

        // The UPDATE push names the trip by local id and reference. The refresh service it starts
        // is then run, and the wait ends once the client stored as "Sam Morgan" carries the new
        // name.
        push("type", "UPDATE", "galsatiaId", String.valueOf(tripId), "referenceNumber", "DEMO-4821", "notificationText", "Your trip was updated.");
        TestTrips.runStarted(ItineraryRefreshService.class);

        TestTrips.waitFor(() -> "Sammy".equals(friendlyName(login, tripId, "Sam Morgan")));
    }

    @Test
    public void timedNotificationIsScheduledAndShowsItsTextWithThePlaceholdersFilled() {
        TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        // The latest dialog is remembered first, so the wait below can tell that a new dialog
        // appeared.
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = notificationAlarm(alarms);
        // The expected time is tomorrow's date at 07:30 taken as UTC, converted to epoch seconds
        // and multiplied by 1000 to compare with getTriggerAtMs.
        long tomorrowAt0730 = LocalDate.now(ZoneOffset.UTC).plusDays(1).atTime(7, 30).toEpochSecond(ZoneOffset.UTC) * 1000;
        assertEquals(tomorrowAt0730, alarm.getTriggerAtMs());

        // Firing the alarm sends its broadcast. enqueuedWork waits for job 10003 and returns that
        // broadcast, which is handed to onHandleWork as the job's work.
        shadowOf(alarms).fireAlarm(alarm);
        Intent fired = enqueuedWork(10003);
        NotificationJobIntentService job = Robolectric.buildService(NotificationJobIntentService.class).create().get();
        TestTrips.offMainThread(() -> job.onHandleWork(fired));

        TestTrips.waitFor(() -> ShadowDialog.getLatestDialog() != shownBefore);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Alex, your train to Pitlochry leaves Waverley at 09:33.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void afterABootTheTripsAlarmIsScheduledAgain() {
        TestTrips.logIn("DEMO", "4821");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm before = notificationAlarm(alarms);
        // A reboot clears every alarm.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Each alarm is cancelled through its own PendingIntent, leaving none scheduled.
            alarms.cancel(alarm.operation);
        }
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // The boot broadcast leads to job 10001. Running it must schedule the same alarm again:
        // same trigger time and same notification id. The different defaults, -1 and -2, keep two
        // missing extras from matching.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = enqueuedWork(10001);
        BootJobIntentService job = Robolectric.buildService(BootJobIntentService.class).create().get();
        TestTrips.offMainThread(() -> job.onHandleWork(boot));

        ShadowAlarmManager.ScheduledAlarm after = notificationAlarm(alarms);
        assertEquals(before.getTriggerAtMs(), after.getTriggerAtMs());
        assertEquals(shadowOf(before.operation).getSavedIntent().getLongExtra("EXTRA_NOTIFICATION_ID", -1),
                shadowOf(after.operation).getSavedIntent().getLongExtra("EXTRA_NOTIFICATION_ID", -2));
    }

    @Test
    public void pushOfAnUnknownTypeIsIgnored() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        TestTrips.openHome(login);
        Dialog shownBefore = ShadowDialog.getLatestDialog();
        // Started services are cleared first, so any service the push starts would be returned by
        // getNextStartedService.
        shadowOf(app).clearStartedServices();

        push("type", "SURVEY", "galsatiaId", String.valueOf(trip(login).getId()), "notificationText", "Rate your trip");

        // An unknown type must leave no new dialog, no notification and no started service.
        assertEquals(shownBefore, ShadowDialog.getLatestDialog());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** The one alarm the app set for a notification of the trip. */
    private static ShadowAlarmManager.ScheduledAlarm notificationAlarm(AlarmManager alarms) {
        // Counts alarms whose PendingIntent carries EXTRA_NOTIFICATION_ID. It fails on a second
        // such alarm and when there are none.
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().hasExtra("EXTRA_NOTIFICATION_ID")) {
                assertNull(found);
                found = alarm;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static Itinerary trip(LoginActivity login) {
        // blockingGet waits for the database query, and getValue unwraps the trip.
        return login.localDatabase.getItineraryDao().getItineraryByRefNumber("DEMO-4821").blockingGet().getValue();
    }

    private static String friendlyName(LoginActivity login, long tripId, String fullname) {
        // findClientByName declares SQLException. Wrapping it in AssertionError turns it into a
        // test failure, so callers need no throws clause.
        try {
            return login.localDatabase.getClientDao().findClientByName(tripId, fullname).getFriendlyName();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** Delivers a data message the way FCM does. */
    private static void push(String... keysAndValues) {
        // Arguments alternate key then value, so the count must be even. An odd count makes the
        // last key read past the end of the array.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The service is created through Robolectric so it has a context. "x" is only the
        // recipient the builder requires.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        TestTrips.offMainThread(() -> service.onMessageReceived(new RemoteMessage.Builder("x").setData(data).build()));
    }

    /** The user leaves the app: its screen is paused and stopped. */
    private static void toBackground(Activity screen) {
        // Pause then stop, the order Android uses when the user leaves. The wait confirms the
        // tracker has seen the app go to the background.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(screen);
        TestTrips.waitFor(() -> !ForegroundTracker.getInstance().isForeground());
    }

    /** Waits for the receiver to enqueue the job; returns the broadcast it got, which the system hands to the job service as its work. */
    private Intent enqueuedWork(int jobId) {
        // A pending job with this id shows the receiver has run. The most recent broadcast sent is
        // taken as the one it received.
        TestTrips.waitFor(() -> app.getSystemService(JobScheduler.class).getPendingJob(jobId) != null);
        return shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
    }
}
