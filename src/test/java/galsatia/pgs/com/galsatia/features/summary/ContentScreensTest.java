package galsatia.pgs.com.galsatia.features.summary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.gallery.adapter.GalleryAdapter;
import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.components.GalleryView;
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryActivity;
import galsatia.pgs.com.galsatia.features.gallery.view.GalleryGridActivity;
import galsatia.pgs.com.galsatia.features.hotelinfo.HotelInfoActivity;
import galsatia.pgs.com.galsatia.features.itineraryfeatures.FeaturesActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import io.reactivex.schedulers.Schedulers;

/** The gallery, hotel info with its features list, and the summary of the trip the login stored, opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest extends StandInServerTest {

    /**
     * Passes only if the gallery gets the sample trip's three pictures and the grid's second cell
     * opens the pager on that same picture.
     */
    @Test
    public void galleryShowsTheDaysPicturesAndTheGridOpensThePagerAtTheTappedOne() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        // Runs the daily download service that the login started, so its work is done before the
        // gallery opens; under Robolectric a started service does not run by itself.
        TestTrips.runStarted(DailyDownloadService.class);
        GalleryActivity gallery = TestTrips.open(GalleryActivity.class, TestTrips.openHome(login), "Gallery");
        ViewPager2 pages = gallery.findViewById(R.id.galleryViewPager);
        // The count is waited for, not asserted at once, since the adapter fills after the
        // activity is set up.
        TestTrips.waitFor(() -> pages.getAdapter().getItemCount() == 3);
        assertEquals("Arrival in Edinburgh", ((GalleryAdapter) pages.getAdapter()).getPicture(0).getHeadline());
        // A screen without a label must not raise a toast; null means no toast has been shown at
        // all so far in this test.
        assertNull("no error for a screen without a label", ShadowToast.getTextOfLatestToast());
        // ViewPager2 holds its pages in a RecyclerView as its first child, so the view holder of
        // the shown page is reached through that child.
        RecyclerView shown = (RecyclerView) pages.getChildAt(0);
        // Waits until the first page is bound and its image has a drawable, so the test checks the
        // loaded picture and not just the item count.
        TestTrips.waitFor(() -> shown.findViewHolderForAdapterPosition(0) != null
                && ((ImageView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.galleryImage)).getDrawable() != null);
        assertEquals("Arrival in Edinburgh", ((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.galleryDescription)).getText().toString());

        gallery.findViewById(R.id.galleryGridButton).performClick();
        // The grid button starts the grid through an intent; the grid is built here from the
        // gallery's last started intent and taken through its whole start lifecycle.
        GalleryGridActivity grid = Robolectric.buildActivity(GalleryGridActivity.class, TestTrips.nextStarted(gallery)).setup().get();
        RecyclerView cells = grid.findViewById(R.id.galleryGrid);
        TestTrips.waitFor(() -> cells.getAdapter().getItemCount() == 3);
        // Row 1 is the second picture, because positions start at 0.
        TestTrips.tapRow(cells, 1);
        GalleryActivity opened = Robolectric.buildActivity(GalleryActivity.class, TestTrips.nextStarted(grid)).setup().get();
        GalleryView pager = opened.findViewById(R.id.galleryView);
        // The pager reaches position 1 only if the tapped position was carried through the intent
        // into the new gallery.
        TestTrips.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals("Pitlochry and the woods", ((GalleryAdapter) ((ViewPager2) opened.findViewById(R.id.galleryViewPager)).getAdapter()).getPicture(1).getHeadline());
    }

    /**
     * Checks the operator's details on the hotel info screen, then follows the "See all" row into
     * the features list, which is grouped by section.
     */
    @Test
    public void hotelInfoShowsTheOperatorAndAFeatureOpensTheFeaturesList() {
        HotelInfoActivity hotel = TestTrips.open(HotelInfoActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Hotel info");
        // The address is the sign that the operator data has been bound; the other texts are then
        // read once from the same snapshot.
        TestTrips.waitFor(() -> TestTrips.shownText(hotel.getWindow().getDecorView()).contains("1 Example Street, Edinburgh"));
        String shown = TestTrips.shownText(hotel.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Small-group walking holidays.") && shown.contains("+44 131 000 0000") && shown.contains("example.org"));
        // The activity title is set to the operator's name.
        assertEquals("Demo Walking Co.", hotel.getTitle().toString());
        RecyclerView features = hotel.findViewById(R.id.hotelInfoFeatures);
        assertEquals(2, features.getAdapter().getItemCount()); // the one main feature and "See all"

        // Row 1 is the "See all" row counted above.
        TestTrips.tapRow(features, 1);
        FeaturesActivity list = Robolectric.buildActivity(FeaturesActivity.class, TestTrips.nextStarted(hotel)).setup().get();
        RecyclerView sections = list.findViewById(R.id.features_recycler_view);
        // The expected text has a section name right before its feature, one per line.
        TestTrips.waitFor(() -> TestTrips.shownText(sections).contains("Wellness\nSpa\n"));
        // Two sections, each matched by its heading and its feature.
        assertEquals(2, sections.getAdapter().getItemCount());
        assertTrue(TestTrips.shownText(sections).contains("Walking\nDrying room\n"));
    }

    /** The operator renames the featured feature: after the trip's refresh, the features list shows the new name. */
    @Test
    public void aRenamedFeatureShowsAfterTheTripsRefresh() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        assertEquals(200, TestTrips.post(server.baseUrl() + "_stub/trip/DEMO-4821", TestTrips.sampleTrip().replace("\"Spa\"", "\"Sauna\"")));
        // blockingFirst holds the test until the itinerary has been fetched on an io thread and
        // emitted, so the new name is stored before the hotel screen opens.
        login.itineraryObservables.getItinerary("DEMO-4821", true, null).subscribeOn(Schedulers.io()).blockingFirst();

        HotelInfoActivity hotel = TestTrips.open(HotelInfoActivity.class, TestTrips.openHome(login), "Hotel info");
        TestTrips.tapRow(hotel.findViewById(R.id.hotelInfoFeatures), 1);
        FeaturesActivity list = Robolectric.buildActivity(FeaturesActivity.class, TestTrips.nextStarted(hotel)).setup().get();
        // Passes only if the features list reads the refreshed name rather than the one stored at
        // login.
        TestTrips.waitFor(() -> TestTrips.shownText(list.findViewById(R.id.features_recycler_view)).contains("Wellness\nSauna\n"));
    }

    /**
     * Checks that the summary lists one row per day and that tapping a row opens the daily pager
     * on that day.
     */
    @Test
    public void summaryListsTheDaysAndADayOpensItsBrief() {
        SummaryActivity summary = TestTrips.open(SummaryActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Summary");
        RecyclerView days = summary.findViewById(R.id.summary_days);
        // Three rows, one for each day of the sample trip.
        TestTrips.waitFor(() -> days.getAdapter().getItemCount() == 3);
        TestTrips.waitFor(() -> TestTrips.shownText(days).contains("Day 1\nArrival in Edinburgh\n"));

        // The second row, index 1, stands for day 2.
        TestTrips.tapRow(days, 1);
        DailyActivity daily = Robolectric.buildActivity(DailyActivity.class, TestTrips.nextStarted(summary)).setup().get();
        // Waits until the page for position 1 has its view, since headline returns null until
        // then.
        TestTrips.waitFor(() -> headline(daily, 1) != null);
        // The daily pager is positioned on the tapped day, counted from zero.
        assertEquals(1, ((GalleryView) daily.findViewById(R.id.galleryView)).getCurrentItem());
        assertEquals("Day 2 - Pitlochry and the woods", headline(daily, 1));
    }

    /** The headline of the daily page at the position, once ViewPager2 has made it (its tag is "f" + position). */
    private static String headline(DailyActivity daily, int position) {
        // findFragmentByTag returns null while ViewPager2 has not yet made that page.
        Fragment page = daily.getSupportFragmentManager().findFragmentByTag("f" + position);
        // Returning null both for a missing fragment and for a fragment without its view lets
        // callers poll this inside waitFor.
        return page == null || page.getView() == null ? null : ((TextView) page.getView().findViewById(R.id.headlineText)).getText().toString();
    }
}
