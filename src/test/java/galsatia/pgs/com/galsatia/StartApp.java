/*
 * Drives the app from its launcher to the home screen under Robolectric and saves every screen it
 * passes. start builds each screen from the intent the one before it fired, fills the login fields
 * through type, and hands over to TestTrips for home and any menu screen; settle and save run
 * between the steps. settle keeps the main looper turning through TestTrips.waitFor and calls
 * runStartedServices on every pass. runStartedServices moves the application's started-service
 * queue into requested and launches at most one worker per service class through TestTrips.handle.
 * requested and workers are static, so a request whose service is still busy waits for a later
 * pass.
 */
package galsatia.pgs.com.galsatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.start.StartActivity;

/**
 * The start command, not a test: does the host's part for the app under Robolectric. With the
 * stand-in server running it starts the launcher, types the sample trip's operator code and
 * passcode into the login screens, runs the services the app starts as the system would, and saves
 * a picture and the view tree of each screen it passes under target/screens; -Dscreen=<label>
 * also opens the screen home's bottom-menu button or drawer item with that label starts.
 * Run with: mvn -q test -Dtest=StartApp [-Dscreen=Weather]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xxhdpi")
public class StartApp extends StandInServerTest {

    /** Services asked for and not yet run, and the worker each running service has. */
    private static final List<Intent> requested = new ArrayList<>();
    /**
     * Keyed by the service's class name, so two requests of one service never run at once; dead
     * threads are pruned before each scheduling pass.
     */
    private static final Map<String, Thread> workers = new HashMap<>();

    @Test
    public void start() throws Exception {
        // setup() takes the launcher through create to resume; nextStarted below then waits until
        // it has fired its next intent.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        save(start, "1-start");
        // The login is built from the very intent the launcher fired, so whatever extras the
        // launcher put on it reach LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, TestTrips.nextStarted(start)).setup().get();

        // The second call's wait on the passcode field is what holds the run until the first
        // submit has brought that field up.
        type(login, "2-login", R.id.login_user_id_edit_text, "DEMO", R.id.login_next_button);
        type(login, "3-passcode", R.id.login_passcode_edit_text, "4821", R.id.login_passcode_submit_button);
        // openHome records its controller in TestTrips, which openOver needs later to pause and
        // stop home.
        MainActivity home = TestTrips.openHome(login);
        // The entrance slides the home screen's parts in over its first five seconds.
        settle();
        save(home, "4-home");

        // Without -Dscreen the run ends at the home picture.
        String screen = System.getProperty("screen");
        if (screen != null) {
            // tap returns the intent the tapped item fired, not a screen.
            Intent opened = tap(home, screen);
            // The class comes from the intent's component name, so any screen either menu starts
            // can be opened without naming it here.
            Activity shown = TestTrips.openOver(home, Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened);
            settle();
            // Each run of non-word characters becomes one dash, e.g. "Travel documents" is saved
            // as 5-Travel-documents.png and .txt.
            save(shown, "5-" + screen.replaceAll("\\W+", "-"));
        }
    }

    /** Taps home's bottom-menu button with the label, or else its drawer item; returns the screen it starts. */
    private static Intent tap(MainActivity home, String label) {
        try {
            // tapMenu reports a missing label by throwing AssertionError, not by returning null,
            // so the catch is the only way to reach the drawer.
            return TestTrips.tapMenu(home, label);
        } catch (AssertionError noMenuButton) {
            // If the drawer has no such item either, its AssertionError ends the run.
            return TestTrips.tapDrawer(home, label);
        }
    }

    /**
     * Runs the main looper on for six seconds of the device's clock and two real ones, so that entrances end and images load
     * on the app's own threads, and until every service the app has asked to start meanwhile has run.
     */
    private static void settle() {
        // Both deadlines must pass: waitFor advances device time 100 ms per pass, so about 60
        // passes are needed, while wall time moves with its 20 ms sleeps and the real work.
        long end = System.currentTimeMillis() + 2000, deviceEnd = SystemClock.uptimeMillis() + 6000;
        // runStartedServices comes first in the && so it runs on every pass, launching services
        // even while the deadlines are still ahead; the whole wait still fails after waitFor's 20
        // seconds.
        TestTrips.waitFor(() -> !runStartedServices() && System.currentTimeMillis() > end && SystemClock.uptimeMillis() > deviceEnd);
    }

    /**
     * Does the system's part for the services the app starts: each IntentService's request runs on a worker thread of its
     * own, one request of a service at a time, and those that services start run in turn. Answers whether any is still to run.
     */
    private static boolean runStartedServices() {
        // getNextStartedService takes each intent off the shadow application's queue, so every
        // request enters requested exactly once.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            requested.add(intent);
        }
        // A finished worker frees its service for the next queued request of it.
        workers.values().removeIf(worker -> !worker.isAlive());
        // Requests are scanned in the order they were made; one whose service is busy stays in the
        // list for a later pass.
        for (Iterator<Intent> next = requested.iterator(); next.hasNext(); ) {
            Intent intent = next.next();
            String service = intent.getComponent().getClassName();
            // The new worker goes into workers inside this loop, so a second request of the same
            // service in the same pass is held back as well.
            if (!workers.containsKey(service)) {
                next.remove();
                try {
                    // handle starts the thread before it returns, so onHandleIntent may already be
                    // running when the worker is recorded.
                    workers.put(service, TestTrips.handle(Class.forName(service).asSubclass(IntentService.class), intent));
                } catch (ClassNotFoundException e) {
                    // A service name with no class on the test classpath ends the run.
                    throw new AssertionError(e);
                }
            }
        }
        // Workers just launched are still alive, so after launching one settle always takes at
        // least one more pass; a service a worker starts later is only seen on that next pass.
        return !workers.isEmpty() || !requested.isEmpty();
    }

    /** Saves the screen once the field shows, then types the text into it and taps the button. */
    private static void type(Activity screen, String name, int field, String text, int button) throws Exception {
        // Checks both that the view exists and that it and its ancestors are visible and attached.
        TestTrips.waitFor(() -> screen.findViewById(field) != null && screen.findViewById(field).isShown());
        // The picture is taken before typing, so it shows the field empty.
        save(screen, name);
        ((EditText) screen.findViewById(field)).setText(text);
        // performClick runs the button's listener at once; whatever that starts on other threads
        // is left for the next wait.
        screen.findViewById(button).performClick();
    }

    /** The screen's window drawn into target/screens/name.png, and its view tree in name.txt. */
    private static void save(Activity screen, String name) throws Exception {
        // Runs the main-thread tasks already due so that layout and posted work land before the
        // draw; the clock is not moved.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        // Sized from the laid-out decor view, e.g. 393dp at xxhdpi's 3x is 1179 pixels wide;
        // createBitmap throws if either side is zero.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        // createDirectories also succeeds when the directory exists, and both writes below replace
        // a file of the same name.
        Path dir = Files.createDirectories(Paths.get("target", "screens"));
        try (OutputStream out = Files.newOutputStream(dir.resolve(name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(dir.resolve(name + ".txt"), tree(decor, "").getBytes(StandardCharsets.UTF_8));
    }

    /** A line a view: its class, id, place on the screen and text, children indented below it. */
    private static String tree(View view, String indent) {
        int[] at = new int[2];
        // Screen coordinates, so each line shows where the view is drawn rather than its offset in
        // its parent.
        view.getLocationOnScreen(at);
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Ids the code generates (View.generateViewId) have no package byte and no name.
        if (view.getId() != View.NO_ID && view.getId() >>> 24 != 0) {
            // Only ids that passed the check are looked up, since getResourceEntryName throws for
            // an id with no resource behind it.
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        // Written as [x,y WxH], e.g. [0,0 1179x2553] for a decor view filling the screen.
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        // isShown is false when the view or any ancestor is not visible or the view is not
        // attached.
        if (!view.isShown()) {
            line.append(" hidden");
        }
        if (view instanceof TextView) {
            // EditText and Button are TextViews, so typed text and button labels appear too; the
            // text is written as it is, quotes and newlines unescaped.
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        line.append('\n');
        // Children follow depth-first, two spaces deeper per level, hidden ones included.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                line.append(tree(((ViewGroup) view).getChildAt(i), indent + "  "));
            }
        }
        return line.toString();
    }
}
