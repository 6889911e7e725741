/*
 * Logs in as DEMO/4821 through TestTrips, opens home, and reaches each directory screen by its
 * menu label. Lists and details load asynchronously, so each check waits before asserting. Details
 * screens are built by hand from the intent their list started. One test moves the Joda default
 * time zone and restores it in a finally block, so later tests run in the original zone.
 */
package galsatia.pgs.com.galsatia.features.directories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;


import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.dao.DailyActivityDao;
import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivitiesListActivity;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.view.DailyActivityDetailsActivity;
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectorySearchActivity;
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity;
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;

/** The directory, the daily activities and the vouchers of the trip the login stored, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DirectoriesTest extends StandInServerTest {

    @Test
    public void directoryListsItsEntryAndDetailsShowItsTextAndImage() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        // Runs the download service the login started, so the entry's files are stored before the
        // details screen looks for its image.
        TestTrips.runStarted(DirectoryDownloadService.class);
        DirectoryListActivity list = TestTrips.open(DirectoryListActivity.class, TestTrips.openHome(login), "Hotel information");
        RecyclerView entries = list.findViewById(R.id.directoryList);
        // The list fills asynchronously. Waiting for any row first means the exact count of 1 is
        // checked on a loaded list.
        TestTrips.waitFor(() -> entries.getAdapter().getItemCount() > 0);
        assertEquals(1, entries.getAdapter().getItemCount());

        TestTrips.tapRow(entries, 0);
        // Robolectric records the started intent without launching it, so the details screen is
        // built from the intent the tap produced.
        DirectoryDetailsActivity details = Robolectric.buildActivity(DirectoryDetailsActivity.class, TestTrips.nextStarted(list)).setup().get();
        TestTrips.waitFor(() -> TestTrips.shownText(details.getWindow().getDecorView()).contains("Check-in from 15:00")
                && details.findViewById(R.id.directory_item_background) != null
                && ((ImageView) details.findViewById(R.id.directory_item_background)).getDrawable() != null);
        assertEquals("Hotel information", details.getTitle().toString());
    }

    @Test
    public void searchFindsTheEntryByAWordOfItsTextAndAShortQueryShowsNone() {
        DirectoryListActivity list = TestTrips.open(DirectoryListActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Hotel information");
        // The shadow sends the search item to the screen's menu handling as if it were tapped.
        shadowOf(list).clickMenuItem(R.id.action_search);
        DirectorySearchActivity search = Robolectric.buildActivity(DirectorySearchActivity.class, TestTrips.nextStarted(list)).setup().get();
        EditText query = search.findViewById(R.id.directorySearchCriteriaText);
        RecyclerView results = search.findViewById(R.id.directorySearchResultList);

        query.setText("Breakfast");
        TestTrips.waitFor(() -> results.getAdapter().getItemCount() > 0);
        assertEquals(1, results.getAdapter().getItemCount());

        query.setText("Sauna");
        // A word found in no entry empties the list.
        TestTrips.waitFor(() -> results.getAdapter().getItemCount() == 0);

        query.setText("Breakfast");
        // Going back to the full word brings back the single result, so the next step starts from
        // a filled list.
        TestTrips.waitFor(() -> results.getAdapter().getItemCount() == 1);
        query.setText("Bre");
        // Asserted right after setText, without waiting: the three-letter query must empty the
        // list synchronously.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    @Test
    public void activitiesListShowsTodaysActivityAndOpensItsDetails() {
        DailyActivitiesListActivity list = TestTrips.open(DailyActivitiesListActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Daily activities");
        TestTrips.waitFor(() -> list.findViewById(R.id.dailyActivitiesList) != null);
        RecyclerView activities = list.findViewById(R.id.dailyActivitiesList);
        TestTrips.waitFor(() -> TestTrips.shownText(activities).contains("Guided evening walk"));

        // Taps the second row. Its details must show the meeting text below.
        TestTrips.tapRow(activities, 1);
        DailyActivityDetailsActivity details = Robolectric.buildActivity(DailyActivityDetailsActivity.class, TestTrips.nextStarted(list)).setup().get();
        TestTrips.waitFor(() -> TestTrips.shownText(details.getWindow().getDecorView()).contains("Meet at reception at 18:30"));
    }

    @Test
    public void aMondayOnlyActivityIsFoundOnMondayWestOfGreenwich() throws Exception {
        // Keeps the JVM's Joda default zone so the finally block can put it back for other tests.
        DateTimeZone deviceZone = DateTimeZone.getDefault();
        // In December New York is at UTC-5, so local midnight is 05:00 UTC.
        DateTimeZone.setDefault(DateTimeZone.forID("America/New_York"));
        try {
            LoginActivity login = TestTrips.logIn("DEMO", "4821");
            // Looks up the stored trip's database id by its reference, so the day query below
            // targets that trip.
            long tripId = login.localDatabase.getItineraryDao().getItineraryByRefNumber("DEMO-4821").blockingGet().getValue().getId();
            DailyActivityDao activities = login.localDatabase.getDailyActivityDao();
            // Waits for the login's sync to store the activities. Otherwise the update below would
            // change no rows.
            TestTrips.waitFor(() -> !activities.getActivitiesByItinerary(tripId).isEmpty());
            // Sets the restriction to 1 on every row. The test's name treats that value as Monday
            // only.
            activities.updateRaw("UPDATE daily_activities SET weekdaysRestriction = 1");
            // 14 December 2026 is a Monday. With the default zone set above, 09:00 local is 14:00
            // UTC on the same date.
            long mondayMorning = new DateTime(2026, 12, 14, 9, 0).getMillis();
            assertEquals(1, activities.getActivitiesOnDay(tripId, mondayMorning).size());
        } finally {
            // Restored even when an assertion fails, so the zone change does not leak into later
            // tests.
            DateTimeZone.setDefault(deviceZone);
        }
    }

    @Test
    public void vouchersListShowsTheVoucherAndItsDetails() {
        VouchersListActivity list = TestTrips.open(VouchersListActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Vouchers");
        RecyclerView vouchers = list.findViewById(R.id.vouchersList);
        // Waits for the list to show the voucher's name before tapping its first row.
        TestTrips.waitFor(() -> TestTrips.shownText(vouchers).contains("Distillery tour"));

        TestTrips.tapRow(vouchers, 0);
        VoucherDetailsActivity details = Robolectric.buildActivity(VoucherDetailsActivity.class, TestTrips.nextStarted(list)).setup().get();
        TestTrips.waitFor(() -> TestTrips.shownText(details.getWindow().getDecorView()).contains("One free tour per traveller"));
        assertNotNull(details.getTitle());
        // The title must contain the voucher's name, not just be set.
        assertTrue(details.getTitle().toString().contains("Distillery tour"));
    }
}
