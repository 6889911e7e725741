package galsatia.pgs.com.galsatia.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.galsatia.apps.redmountain.R;
import com.pgssoft.carousel.CarouselLayoutManager;
import app.menu.buttons.BottomMenuItem;
import galsatia.pgs.com.galsatia.model.assets.FileAsset;
import app.menu.buttons.ButtonState;
import app.ui.adapter.BottomMenuAdapter;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.components.services.downloaders.TravelOrDestinationDownloadService;
import galsatia.pgs.com.galsatia.components.services.refresh.ItineraryRefreshService;
import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.summary.SummaryActivity;

/** The home screen of the trip the login stored: its day label, its buttons and the client picker. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandInServerTest {

    /** The trip starts today, so the timer shows its first day. */
    @Test
    public void homeShowsTheDayAndOneButtonPerMenuButtonOfTheTrip() throws Exception {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        TextView day = home.findViewById(R.id.timer_label);
        TestTrips.waitFor(() -> "Day 1".contentEquals(day.getText()));

        List<String> expected = new ArrayList<>();
        for (JsonElement button : JsonParser.parseReader(new FileReader("stubs/data/trips/DEMO-4821.json")).getAsJsonObject().getAsJsonArray("menu")) {
            expected.add(button.getAsJsonObject().get("label").getAsString());
        }
        List<String> shown = new ArrayList<>();
        for (BottomMenuItem item : menu(home).getItems()) {
            shown.add(item.getLabel());
        }
        assertEquals(expected, shown);
    }

    /**
     * The entrance slides the title and the bottom menu in and leaves them on the screen; a screen
     * opened from the menu stops home, and Back brings home back resumed with its menu.
     */
    @Test
    public void homeRestsOnTheScreenAfterItsEntranceAndComesBackFromAnOpenedScreen() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        TestTrips.waitFor(() -> home.findViewById(R.id.submitView).getTranslationX() == 0f && home.findViewById(R.id.bottom_menu).getTranslationX() == 0f);

        SummaryActivity summary = TestTrips.open(SummaryActivity.class, home, "Summary");
        assertEquals(Lifecycle.State.CREATED, home.getLifecycle().getCurrentState());
        TestTrips.pressBack(summary, home);

        assertEquals(Lifecycle.State.RESUMED, home.getLifecycle().getCurrentState());
        assertTrue(TestTrips.shownText(home.findViewById(R.id.bottomMenuRecycler)).startsWith("Daily"));
    }

    /** The operator renames the destination: the drawer's refresh fetches the trip and home shows the new title. */
    @Test
    public void theDrawersRefreshShowsTheTripsChangedTitle() throws Exception {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        TextView title = home.findViewById(R.id.submitView);
        TestTrips.waitFor(() -> title.getText().toString().startsWith("Scottish Highlands Walking"));
        assertEquals(200, TestTrips.post(server.baseUrl() + "_stub/trip/DEMO-4821", TestTrips.sampleTrip().replace("\"Scottish Highlands\"", "\"Isle of Skye\"")));

        ListView drawer = home.findViewById(R.id.left_drawer);
        int refresh = 0;
        while (drawer.getAdapter().getItemId(refresh) != R.string.menu_refresh) refresh++;
        drawer.performItemClick(drawer.getAdapter().getView(refresh, null, drawer), refresh, R.string.menu_refresh);
        TestTrips.runStarted(ItineraryRefreshService.class);

        TestTrips.waitFor(() -> title.getText().toString().startsWith("Isle of Skye Walking"));
    }

    /** The travel documents button shows its download in progress until the documents are stored. */
    @Test
    public void theDocumentsButtonFollowsItsDownloadToDone() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        // The stand-in answers one request at a time under its own lock: holding it keeps the download waiting for its file.
        synchronized (server) {
            TestTrips.handleStarted(TravelOrDestinationDownloadService.class);
            TestTrips.waitFor(() -> button(home, "Travel documents").getState() instanceof ButtonState.InProgress);
        }
        TestTrips.waitFor(() -> button(home, "Travel documents").getState() == ButtonState.Disabled.INSTANCE);
    }

    /** The hotel has a picture and a video; the picture is gone from the server. The button shows the failed download, though the video after it arrives. */
    @Test
    public void aDirectoryDownloadWithAFailedFileEndsFailedThoughALaterFileArrives() throws Exception {
        LoginActivity login = TestTrips.logIn("DEMO", "4821");
        FileAsset video = new FileAsset(0, server.baseUrl() + "files/cover.png", "VIDEO", "");
        login.localDatabase.getFileAssetDao().create(video);
        login.localDatabase.getDirectoryDao().linkFileAsset(801, video.getId());
        login.localDatabase.getFileAssetDao().updateRaw("UPDATE file_assets SET url = ? WHERE url LIKE ?", server.baseUrl() + "files/missing.png", "%directory-hotel.png");
        MainActivity home = TestTrips.openHome(login);
        TestTrips.runStarted(DirectoryDownloadService.class);
        TestTrips.waitFor(() -> !login.localDatabase.getFileAssetDao().queryForId(video.getId()).getLocalPath().isEmpty());
        TestTrips.waitFor(() -> button(home, "Hotel information").getState() == ButtonState.Enabled.INSTANCE);
    }

    /** Sam has no friendly name yet: choosing Sam asks for one, which is sent to the server. */
    @Test
    public void choosingAClientAndNamingItReachesTheServer() throws Exception {
        TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        TestTrips.waitFor(() -> shownDialogWith(R.id.clientsListView) != null);
        AlertDialog clients = shownDialogWith(R.id.clientsListView);
        ListView list = clients.findViewById(R.id.clientsListView);
        int sam = TestTrips.shownText(list.getAdapter().getView(0, null, list)).contains("Sam") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(sam, null, list), sam, sam);
        clients.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestTrips.waitFor(() -> shownDialogWith(R.id.editTextFriendlyName) != null);
        AlertDialog name = shownDialogWith(R.id.editTextFriendlyName);
        ((EditText) name.findViewById(R.id.editTextFriendlyName)).setText("Sammy");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestTrips.waitFor(() -> {
            try {
                return TestTrips.serverState(server.baseUrl()).get("friendlyNames").toString().contains("Sammy");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * DEMO-7350 nests two day trips in its locations: its home's carousel lists them and the trip
     * itself. A downward fling pulls the card off the screen and shows the carousel behind it, and
     * a tap on the trip in the middle opens that trip's home, which lists the same trips; there
     * Back puts the pulled-down card back and hides the carousel.
     */
    @Test
    public void carouselShowsTheNestedTripsAFlingShowsItATapOpensOneBackHidesIt() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "7350"));
        RecyclerView carousel = home.findViewById(R.id.carousel_recycler_view);
        TestTrips.waitFor(() -> carousel.getChildCount() == 3);
        assertListsTheThreeTrips(carousel);

        pullDown(home);
        View centre = carousel.findViewHolderForAdapterPosition(((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition()).itemView;
        assertTrue(TestTrips.shownText(centre).contains("Loch Ness"));
        centre.performClick();
        MainActivity nested = TestTrips.openOver(home, MainActivity.class, TestTrips.nextStarted(home));
        RecyclerView nestedCarousel = nested.findViewById(R.id.carousel_recycler_view);
        TestTrips.waitFor(() -> nestedCarousel.getChildCount() == 3);
        assertEquals(7004, nested.getStartItineraryId());
        assertEquals(View.GONE, nested.findViewById(R.id.timerView).getVisibility());
        assertListsTheThreeTrips(nestedCarousel);

        View card = pullDown(nested);
        nested.onBackPressed();
        // The card slides back up on an animation of its own, which may end after the carousel's.
        TestTrips.waitFor(() -> nestedCarousel.getTranslationY() == 0f && nested.findViewById(R.id.carousel_background_alpha).getVisibility() == View.GONE
                && card.getY() == card.getTop());
        assertFalse(nested.isFinishing());
    }

    /** The carousel's items name the two nested trips and the parent; their day labels tick in on a timer, so only the names are compared. */
    private static void assertListsTheThreeTrips(RecyclerView carousel) {
        String shown = TestTrips.shownText(carousel);
        assertTrue(shown, shown.contains("Cairngorms") && shown.contains("Loch Ness") && shown.contains("Highland extras"));
    }

    /** A quick downward swipe over the screen, as a finger makes it once the card has come in; returns the card once it is off the screen and the carousel shows. */
    private static View pullDown(MainActivity home) {
        // The card moves down to its margin a second after the screen opens.
        View card = home.findViewById(R.id.drawer_layout);
        TestTrips.waitFor(() -> card.getTop() == home.getResources().getDimensionPixelSize(R.dimen.home_main_card_margin));
        long start = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 160, 50, 0));
        for (int i = 1; i <= 3; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, 160, 50 + 100 * i, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(start, start + 30, MotionEvent.ACTION_UP, 160, 350, 0));

        RecyclerView carousel = home.findViewById(R.id.carousel_recycler_view);
        float down = home.getResources().getDimension(R.dimen.home_carousel_translate_y);
        TestTrips.waitFor(() -> carousel.getTranslationY() == down && card.getY() == card.getBottom());
        assertEquals(View.VISIBLE, home.findViewById(R.id.carousel_background_alpha).getVisibility());
        View item = carousel.getChildAt(0);
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        assertTrue("the carousel's trips show above the card", item.getHeight() > 0 && at[1] + item.getHeight() <= card.getY());
        return card;
    }

    /** The dialog on screen that holds the view. */
    private static AlertDialog shownDialogWith(int view) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && dialog.findViewById(view) != null) return (AlertDialog) dialog;
        }
        return null;
    }

    private static BottomMenuItem.BottomMenuButton button(MainActivity home, String label) {
        for (BottomMenuItem item : menu(home).getItems()) {
            if (item.getLabel().equals(label)) return (BottomMenuItem.BottomMenuButton) item;
        }
        throw new AssertionError("No button " + label);
    }

    private static BottomMenuAdapter menu(MainActivity home) {
        return (BottomMenuAdapter) ((RecyclerView) home.findViewById(R.id.bottomMenuRecycler)).getAdapter();
    }
}
