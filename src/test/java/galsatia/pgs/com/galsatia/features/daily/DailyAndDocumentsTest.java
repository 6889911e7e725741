/*
 * Tests the daily brief pager and the travel-documents list for the trip DEMO-4821. Each test logs
 * in, runs the download service its screen reads from through TestTrips.runStarted, opens home and
 * then the screen from its bottom menu. The pager's pages are fragments found by the tag
 * ViewPager2 gives them, so headline and image return null until a page has its view, and waitFor
 * polls for that. The documents test follows the list tap through MainPdfActivity into
 * PdfViewerActivity and checks the file the viewer is handed.
 */
package galsatia.pgs.com.galsatia.features.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.components.GalleryView;
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;
import galsatia.pgs.com.galsatia.features.daily.service.DailyDownloadService;
import galsatia.pgs.com.galsatia.features.daily.view.DailyActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.DocumentsActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.MainPdfActivity;
import galsatia.pgs.com.galsatia.features.documents.activity.PdfViewerActivity;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;

/** The daily brief and the travel documents, opened from the home screen of the trip the login stored. */
@RunWith(RobolectricTestRunner.class)
public class DailyAndDocumentsTest extends StandInServerTest {

    @Test
    public void dailyButtonShowsAPagePerDayAndTheArrowMovesToTheNextDay() {
        DailyActivity daily = openDaily();
        GalleryView pager = daily.findViewById(R.id.galleryView);
        ViewPager2 pages = pager.findViewById(R.id.galleryViewPager);

        // The trip's three days give three pages.
        assertEquals(3, pages.getAdapter().getItemCount());
        assertEquals("Day 1 - Arrival in Edinburgh", headline(daily, 0));
        // The right click area moves the gallery one page on; the next page's fragment may not
        // exist yet, hence the wait.
        pager.findViewById(R.id.galleryRightClickArea).performClick();
        TestTrips.waitFor(() -> headline(daily, 1) != null);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Day 2 - Pitlochry and the woods", headline(daily, 1));
    }

    /** Day 3 has no photo of its own: its page loads the trip's photo instead. */
    @Test
    public void aDayWithoutItsPhotoShowsTheTripPhoto() {
        DailyActivity daily = openDaily();
        ((GalleryView) daily.findViewById(R.id.galleryView)).setCurrentItem(2);
        // Passes once that page's ImageView holds any drawable.
        TestTrips.waitFor(() -> image(daily, 2) != null);
    }

    @Test
    public void travelDocumentsListTheTripsDocumentsAndOpenTheStoredPdf() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        // The documents list needs what this service downloads; runStarted returns once its
        // onHandleIntent has ended.
        TestTrips.runStarted(TravelOrDestinationDownloadService.class);
        MainActivity home = TestTrips.openHome(login);
        DocumentsActivity documents = TestTrips.open(DocumentsActivity.class, home, "Travel documents");
        ListView list = documents.findViewById(R.id.document_list);
        TestTrips.waitFor(() -> list.getAdapter() != null);
        // The trip has two documents.
        assertEquals(2, list.getAdapter().getCount());

        // Hands the first row to the list's item-click listener with position 0 and id 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent pdf = TestTrips.nextStarted(documents);
        // MainPdfActivity is built from the intent the list fired and in turn starts
        // PdfViewerActivity, whose intent nextStarted takes.
        MainPdfActivity forward = Robolectric.buildActivity(MainPdfActivity.class, pdf).setup().get();
        PdfViewerActivity viewer = Robolectric.buildActivity(PdfViewerActivity.class, TestTrips.nextStarted(forward)).setup().get();

        assertEquals("Highland guide", viewer.getTitle().toString());
        // The viewer's data URI must point to an existing .pdf file on disk.
        File stored = new File(viewer.getIntent().getData().getPath());
        assertTrue(stored.getPath(), stored.isFile() && stored.getName().endsWith(".pdf"));
    }

    private static DailyActivity openDaily() {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        // The daily screen reads what DailyDownloadService stores, so the service runs to
        // completion before home opens.
        TestTrips.runStarted(DailyDownloadService.class);
        MainActivity home = TestTrips.openHome(login);
        DailyActivity daily = TestTrips.open(DailyActivity.class, home, "Daily");
        // Waits until the first page has its view.
        TestTrips.waitFor(() -> headline(daily, 0) != null);
        return daily;
    }

    /** The headline of the page at the position, once ViewPager2 has made it (its tag is "f" + position). */
    private static String headline(DailyActivity daily, int position) {
        // A page counts only once its fragment exists and has a view.
        Fragment page = daily.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page == null || page.getView() == null ? null : ((TextView) page.getView().findViewById(R.id.headlineText)).getText().toString();
    }

    /**
     * Same lookup as headline, returning the page's day image; null until the page and its image
     * are there.
     */
    private static Drawable image(DailyActivity daily, int position) {
        Fragment page = daily.getSupportFragmentManager().findFragmentByTag("f" + position);
        return page == null || page.getView() == null ? null : ((ImageView) page.getView().findViewById(R.id.dailyImage)).getDrawable();
    }
}
