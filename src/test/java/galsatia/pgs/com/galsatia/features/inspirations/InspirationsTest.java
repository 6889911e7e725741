/*
 * Tests the inspirations screen, a pager of sections where each section is an `OverlayFragment`
 * with its own inner pager of pages, plus a names bar that jumps between sections. The helpers
 * find the current section as the resumed `OverlayFragment`, the current page as that section's
 * resumed child with a view, and its shown text, returning empty values until they exist so
 * polling can keep going. `swipeLeft` fakes a finger gesture, then advances the pager's scroll by
 * hand. Other tests cover opening as the main screen, a missing reference number, and the worker
 * storing the section images.
 */
package galsatia.pgs.com.galsatia.features.inspirations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity;
import galsatia.pgs.com.galsatia.features.inspirations.view.fragment.OverlayFragment;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.model.assets.Asset;

/** The sample trip's inspiration, stored by the login's sync and opened from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InspirationsTest extends StandInServerTest {

    @Test
    public void openedAsTheMainScreenShowsTheFirstSectionsFirstPage() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        // The menu button's intent is used only for its reference number, which is then passed to
        // `openAsMain`.
        String reference = TestTrips.tapMenu(home, "Inspirations").getStringExtra("ref_number");
        InspirationsActivity.Launcher.openAsMain(home, reference, false);
        // `openAsMain` only records an intent, so the screen is built from it over home.
        InspirationsActivity screen = TestTrips.openOver(home, InspirationsActivity.class, TestTrips.nextStarted(home));

        TestTrips.waitFor(() -> currentPageText(screen).contains("Five days around Loch Ness"));
        // Opened this way, the screen has the navigation drawer.
        assertNotNull(screen.findViewById(R.id.navDrawer));
        RecyclerView names = screen.findViewById(R.id.overlayNamesBar);
        TestTrips.waitFor(() -> TestTrips.shownText(names).contains("Castles"));
        assertTrue(TestTrips.shownText(names).contains("Lochs and glens"));
    }

    @Test
    public void swipingMovesThroughTheInnerPagesAndOnToTheNextSection() {
        InspirationsActivity screen = openFromHome();
        TestTrips.waitFor(() -> currentPageText(screen).contains("Five days around Loch Ness"));

        // The first swipe stays inside the first section, moving to its second inner page.
        swipeLeft(currentSection(screen).getViewPager());
        TestTrips.waitFor(() -> currentPageText(screen).contains("A day in Glen Coe"));

        // From the last inner page, a further swipe moves the outer pager on to section 1.
        swipeLeft(currentSection(screen).getViewPager());
        TestTrips.waitFor(() -> currentPageText(screen).contains("Castle trail, Aberdeenshire"));
        assertEquals(1, screen.getViewPager().getCurrentItem());
    }

    @Test
    public void namesBarSelectsASection() {
        InspirationsActivity screen = openFromHome();
        TestTrips.waitFor(() -> currentPageText(screen).contains("Five days around Loch Ness"));

        // Tapping row 1 of the names bar selects outer section 1 and shows its first page; row 0
        // then goes back.
        TestTrips.tapRow(screen.getOverlayNamesBar(), 1);
        TestTrips.waitFor(() -> currentPageText(screen).contains("Castle trail, Aberdeenshire"));
        assertEquals(1, screen.getViewPager().getCurrentItem());

        TestTrips.tapRow(screen.getOverlayNamesBar(), 0);
        TestTrips.waitFor(() -> currentPageText(screen).contains("Five days around Loch Ness"));
    }

    @Test
    public void startedWithoutAReferenceNumberClosesWithoutCrashing() {
        Intent intent = TestTrips.tapMenu(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Inspirations");
        // Without the reference the screen must finish during `setup()`.
        intent.removeExtra("ref_number");
        ActivityController<InspirationsActivity> controller = Robolectric.buildActivity(InspirationsActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        // The remaining lifecycle is driven to the end to show that teardown also works without
        // the reference.
        controller.pause().stop().destroy();
    }

    @Test
    public void workerDownloadsTheImagesAndStoresTheirPaths() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        TestTrips.waitFor(() -> {
            // Done when exactly three images are stored and every one has a local path.
            List<Asset> images = login.localDatabase.getAssetDao().queryForEq("type", "OVERLAY_IMG");
            return images.size() == 3 && images.stream().allMatch(a -> a.getLocalPath() != null);
        });
        for (Asset image : login.localDatabase.getAssetDao().queryForEq("type", "OVERLAY_IMG")) {
            // The file name is the URL's last path segment, so ".../img/a.png" gives "a.png",
            // found under the stub files.
            String name = image.getUrl().substring(image.getUrl().lastIndexOf('/') + 1);
            // The stored file must match the server's file byte for byte; the name is the failure
            // message.
            assertArrayEquals(name, Files.readAllBytes(Paths.get("stubs/data/files", name)), Files.readAllBytes(Paths.get(image.getLocalPath())));
        }

        InspirationsActivity screen = TestTrips.open(InspirationsActivity.class, TestTrips.openHome(login), "Inspirations");
        // The page is checked for null before `requireView`, which would otherwise throw while the
        // section loads.
        TestTrips.waitFor(() -> currentPage(screen) != null
                && ((ImageView) currentPage(screen).requireView().findViewById(R.id.backgroundImage)).getDrawable() != null);
    }

    private static InspirationsActivity openFromHome() {
        return TestTrips.open(InspirationsActivity.class, TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Inspirations");
    }

    /** The section the pager shows: its adapter resumes only the current page. */
    private static OverlayFragment currentSection(InspirationsActivity screen) {
        for (Fragment section : screen.getSupportFragmentManager().getFragments()) {
            if (section instanceof OverlayFragment && section.isResumed()) {
                return (OverlayFragment) section;
            }
        }
        return null;
    }

    private static Fragment currentPage(InspirationsActivity screen) {
        // Null until a section is resumed; otherwise the first child page that is both resumed and
        // has a view.
        OverlayFragment section = currentSection(screen);
        if (section != null) {
            for (Fragment page : section.getChildFragmentManager().getFragments()) {
                if (page.isResumed() && page.getView() != null) {
                    return page;
                }
            }
        }
        return null;
    }

    private static String currentPageText(InspirationsActivity screen) {
        Fragment page = currentPage(screen);
        // An empty string when no page is ready lets `contains` fail and the wait poll again,
        // instead of throwing.
        return page == null ? "" : TestTrips.shownText(page.requireView());
    }

    /** A finger moving from right to left across the pager. */
    private static void swipeLeft(View pager) {
        // With zero width every coordinate below would be zero and no swipe would happen.
        assertFalse("pager not laid out", pager.getWidth() == 0);
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // From 90% to 5% of the width in ten equal steps 10 ms apart: a 1000 px pager goes 900,
        // 815, ... 50, then lifts at 110 ms.
        float from = pager.getWidth() * 0.9f;
        float to = pager.getWidth() * 0.05f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, to, y, 0));
        // Robolectric draws no frames; on a device each frame moves the pager's scroll on until it settles on the page.
        TestTrips.waitFor(() -> {
            pager.computeScroll();
            // A scroll that is a whole multiple of the width means the pager rests on a page
            // boundary.
            return pager.getScrollX() % pager.getWidth() == 0;
        });
        pager.computeScroll(); // the frame after the scroll ends settles the pager on the page
    }
}
