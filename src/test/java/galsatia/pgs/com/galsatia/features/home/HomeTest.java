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

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.galsatia.apps.redmountain.R;
import app.menu.buttons.BottomMenuItem;
import app.ui.adapter.BottomMenuAdapter;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;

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
     * itself. A downward fling pulls the card off the screen and shows the carousel behind it;
     * Back puts the card back and hides the carousel.
     */
    @Test
    public void carouselShowsTheNestedTripsAndAFlingShowsAndBackHidesIt() {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "7350"));
        RecyclerView carousel = home.findViewById(R.id.carousel_recycler_view);
        View background = home.findViewById(R.id.carousel_background_alpha);
        View card = home.findViewById(R.id.drawer_layout);
        TestTrips.waitFor(() -> carousel.getChildCount() == 3);
        String shown = TestTrips.shownText(carousel);
        assertTrue(shown, shown.contains("Cairngorms") && shown.contains("Loch Ness") && shown.contains("Highland extras"));

        fling(home, 50, 350);
        float down = home.getResources().getDimension(R.dimen.home_carousel_translate_y);
        TestTrips.waitFor(() -> carousel.getTranslationY() == down && card.getY() == card.getBottom());
        assertEquals(View.VISIBLE, background.getVisibility());
        int[] item = new int[2];
        carousel.getChildAt(0).getLocationOnScreen(item);
        assertTrue("the carousel's items show above the card", carousel.getChildAt(0).getHeight() > 0 && item[1] + carousel.getChildAt(0).getHeight() <= card.getY());

        home.onBackPressed();
        TestTrips.waitFor(() -> carousel.getTranslationY() == 0f && background.getVisibility() == View.GONE);
        assertEquals(card.getTop(), card.getY(), 0f);
        assertFalse(home.isFinishing());
    }

    /** A quick vertical swipe over the screen, from y0 to y1, as a finger makes it. */
    private static void fling(MainActivity home, float y0, float y1) {
        long start = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 160, y0, 0));
        for (int i = 1; i <= 3; i++) {
            home.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, 160, y0 + (y1 - y0) * i / 3, 0));
        }
        home.dispatchTouchEvent(MotionEvent.obtain(start, start + 30, MotionEvent.ACTION_UP, 160, y1, 0));
    }

    /** The dialog on screen that holds the view (Play services may show one of its own). */
    private static AlertDialog shownDialogWith(int view) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && dialog.findViewById(view) != null) return (AlertDialog) dialog;
        }
        return null;
    }

    private static BottomMenuAdapter menu(MainActivity home) {
        return (BottomMenuAdapter) ((RecyclerView) home.findViewById(R.id.bottomMenuRecycler)).getAdapter();
    }
}
