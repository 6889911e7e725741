/*
 * Covers screens reached from the home screen: settings, the app's HTML pages, documents in a web
 * view, saved trips and do-not-disturb. Most tests log in to trip "DEMO-4821" and open the home
 * screen first. The saved-trips tests first seed the login's reference history, so a second trip
 * or an inspiration appears in the list. The do-not-disturb tests fix the Joda clock, and
 * releaseClock restores system time after every test so a fixed time never carries into the next.
 * Server state is read back as JSON to see what the app sent.
 */
package galsatia.pgs.com.galsatia.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import java.io.InputStream;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.components.webview.WebViewActivity;
import galsatia.pgs.com.galsatia.features.dnd.view.DoNotDisturbActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity;
import galsatia.pgs.com.galsatia.features.faq.FaqTermsAboutActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.settings.view.SettingsActivity;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsActivity;

/** Settings, do-not-disturb, the app's pages, the in-app web view and saved trips, reached from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndPagesTest extends StandInServerTest {

    @After
    public void releaseClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void aSwitchedOffNotificationSettingIsKeptWhenTheScreenIsReopened() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        // tapDrawer returns the intent the drawer item started. The same intent opens settings a
        // second time below.
        Intent settingsIntent = TestTrips.tapDrawer(home, home.getString(R.string.menu_settings));
        SettingsActivity settings = openSettings(settingsIntent);
        CompoundButton notifications = settings.findViewById(R.id.settings_notification_card_switch);
        // The notification switch starts on for a freshly logged-in trip.
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // A new settings screen built from the same intent must read back the value the click
        // stored.
        CompoundButton reopened = openSettings(settingsIntent).findViewById(R.id.settings_notification_card_switch);
        assertFalse(reopened.isChecked());
    }

    @Test
    public void eachPageOfTheDrawerOpensItsAsset() throws Exception {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        int[] labels = {R.string.menu_about_us, R.string.menu_faq, R.string.menu_terms, R.string.menu_privacy_policy};
        String[] pages = {"about", "faq", "terms", "privacy_policy"};
        for (int i = 0; i < labels.length; i++) {
            FaqTermsAboutActivity page = TestTrips.openOver(home, FaqTermsAboutActivity.class, TestTrips.tapDrawer(home, home.getString(labels[i])));
            String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webviewHolder)).getLastLoadedUrl();
            assertEquals("file:///android_asset/html/" + pages[i] + ".html", url);
            try (InputStream asset = page.getAssets().open("html/" + pages[i] + ".html")) {
                assertTrue(asset.read() > 0);
            }
            // Going back returns to the home screen, where the next drawer item is tapped.
            TestTrips.pressBack(page, home);
        }
    }

    @Test
    public void aWebPageDocumentOpensInTheWebViewFromTheStandIn() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        DocumentsActivity documents = TestTrips.open(DocumentsActivity.class, home, "Travel documents");
        ListView list = documents.findViewById(R.id.document_list);
        TestTrips.waitFor(() -> list.getAdapter() != null);

        // The row view is built from the adapter for position 1, because performItemClick needs a
        // view. Position and id are both 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, TestTrips.nextStarted(documents)).setup().get();
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webviewHolder)).getLastLoadedUrl();
        // The document's page is loaded from the test server's files path, not from the app's
        // assets.
        assertEquals(server.baseUrl() + "files/packing-list.html", url);
    }

    @Test
    public void savedTripsListBothStoredTripsAndRemovingOneKeepsTheOther() throws Exception {
        LoginActivity first = TestTrips.openLogin();
        // store writes the small trip into the database without a login. moveToLastRecent then
        // records its reference as a trip; the inspiration test passes true instead.
        TestTrips.store(first, TestTrips.smallTrip(server.baseUrl(), "TEST", "TWO-DAYS"));
        // As the login records a trip it has stored.
        first.referenceHistoryService.moveToLastRecent("TEST-TWO-DAYS", false);
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        MainActivity home = TestTrips.openHome(login);
        SavedTripsActivity trips = TestTrips.openOver(home, SavedTripsActivity.class, TestTrips.tapDrawer(home, home.getString(R.string.menu_view_all)));
        RecyclerView list = trips.findViewById(R.id.recycler_view);
        TestTrips.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Rows can come in either order, so the row not showing "Scottish Highlands" is deleted:
        // if row 0 shows it, the other row is 1.
        int other = TestTrips.shownText(rowAt(list, 0)).contains("Scottish Highlands") ? 1 : 0;
        rowAt(list, other).findViewById(R.id.delete_btn).performClick();
        TestTrips.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(TestTrips.shownText(list).contains("Scottish Highlands"));
        // Deleting the row also removes the trip from the local database, not only from the list.
        assertEquals(0, login.localDatabase.getItineraryDao().queryForEq("refNumber", "TEST-TWO-DAYS").size());
    }

    /** Removing the current trip hands back the inspiration opened before it, not a trip. */
    @Test
    public void removingTheCurrentTripReturnsToTheInspirationOpenedBeforeIt() throws Exception {
        LoginActivity first = TestTrips.openLogin();
        // As opening an inspiration records its reference.
        first.referenceHistoryService.moveToLastRecent("DEMO-IDEAS", true);
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        SavedTripsActivity trips = TestTrips.openOver(home, SavedTripsActivity.class, TestTrips.tapDrawer(home, home.getString(R.string.menu_view_all)));
        RecyclerView list = trips.findViewById(R.id.recycler_view);
        TestTrips.waitFor(() -> TestTrips.shownText(list).contains("Scottish Highlands"));

        int current = TestTrips.shownText(rowAt(list, 0)).contains("Scottish Highlands") ? 0 : 1;
        rowAt(list, current).findViewById(R.id.delete_btn).performClick();
        // Deleting the current trip finishes the saved-trips screen with a result intent instead
        // of leaving it open.
        TestTrips.waitFor(trips::isFinishing);
        Intent result = shadowOf(trips).getResultIntent();
        assertTrue(LoginActivity.LoginIntents.isInspiration(result));
        assertEquals("DEMO-IDEAS", LoginActivity.LoginIntents.getInspirationRefCode(result));
    }

    @Test
    public void doNotDisturbIsSentForARoomAndCancelledAtTheStandIn() throws Exception {
        // The clock is fixed at 10:00 today. Hour 2 on the picker then ends at 12:00, well before
        // the 22:00 cut-off, so sending is allowed.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(10, 0, 0, 0).getMillis());
        DoNotDisturbActivity dnd = openDoNotDisturb();
        ((TimePicker) dnd.findViewById(R.id.dnd_time_picker)).setHour(2);
        ((EditText) dnd.findViewById(R.id.dnd_room_number_edit)).setText("214");
        dnd.findViewById(R.id.dnd_button_send).performClick();

        TestTrips.waitFor(() -> dnd.findViewById(R.id.dnd_status_container).getVisibility() == View.VISIBLE);
        JsonObject held = TestTrips.serverState(server.baseUrl());
        assertEquals("214", held.getAsJsonObject("doNotDisturb").getAsJsonObject("DEMO-4821").get("roomNumber").getAsString());
        // The request must carry the same device token the registration sent.
        assertEquals(held.getAsJsonArray("devices").get(0).getAsJsonObject().get("deviceToken"), held.getAsJsonObject("doNotDisturb").getAsJsonObject("DEMO-4821").get("deviceToken"));

        dnd.findViewById(R.id.dnd_button_cancel).performClick();
        TestTrips.waitFor(() -> dnd.findViewById(R.id.dnd_status_container).getVisibility() == View.GONE);
        // Cancelling hides the status again and removes the trip's entry on the server.
        assertFalse(TestTrips.serverState(server.baseUrl()).getAsJsonObject("doNotDisturb").has("DEMO-4821"));
    }

    /** The trip's cut-off is 22:00: at 21:30 two hours would run past it. */
    @Test
    public void doNotDisturbPastTheCutOffIsRefusedWithTheScreensMessage() throws Exception {
        // 21:30 plus two hours is 23:30, past 22:00. The label must show the screen's string
        // formatted with 22 and 0, and the send button must be disabled.
        DateTimeUtils.setCurrentMillisFixed(new DateTime().withTime(21, 30, 0, 0).getMillis());
        DoNotDisturbActivity dnd = openDoNotDisturb();
        ((TimePicker) dnd.findViewById(R.id.dnd_time_picker)).setHour(2);

        assertEquals(View.VISIBLE, dnd.findViewById(R.id.dnd_validation_label).getVisibility());
        assertEquals(dnd.getString(R.string.dnd_validation_label, 22, 0), TestTrips.shownText(dnd.findViewById(R.id.dnd_validation_label)).trim());
        assertFalse(dnd.findViewById(R.id.dnd_button_send).isEnabled());
    }

    private static DoNotDisturbActivity openDoNotDisturb() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        MainActivity home = TestTrips.openHome(login);
        // Requests carry the device's push token, which the home screen's registration stores with the trip.
        TestTrips.registeredTrip(login, "DEMO-4821");
        DoNotDisturbActivity dnd = TestTrips.open(DoNotDisturbActivity.class, home, "Do not disturb");
        // The trip's cut-off time is loaded before a duration is picked.
        TestTrips.waitFor(() -> dnd.findViewById(R.id.dnd_room_number_edit).isShown());
        return dnd;
    }

    private static SettingsActivity openSettings(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // A ViewModelProvider on the activity with its own factory gets the activity's instance.
        // Waiting for its trip data means the switch already shows the stored value.
        SettingsViewModel model = new ViewModelProvider(settings, settings.viewModelInjectionFactory).get(SettingsViewModel.class);
        TestTrips.waitFor(() -> model.getItineraryData().getValue() != null);
        return settings;
    }

    private static View rowAt(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null until the row is laid out, so the wait comes
        // first.
        TestTrips.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
