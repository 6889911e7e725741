/*
 * Gives the Robolectric tests a device per test and the steps a user and the system take on it.
 * prepareDevice clears the static state the app and this class keep (database singletons,
 * EventBus, WorkManager, the shown screens) and reports a Wi-Fi network with internet. Screens
 * opened with openHome and openOver put their ActivityController in shown, which openOver and
 * pressBack use to drive the lifecycle of the screen below; a screen built any other way can't be
 * that lower screen. Every wait goes through waitFor, which turns the main looper in 100 ms steps
 * for up to 20 seconds while the app's own threads work. The service helpers take intents off the
 * application's started-service queue and run IntentServices on plain threads.
 */
package galsatia.pgs.com.galsatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.buttons.LookupResult;
import app.database.DatabaseManager;
import app.injection.GsonFactory;
import app.injection.NetworkModule;
import app.menu.buttons.BottomMenuItem;
import app.ui.adapter.BottomMenuAdapter;
import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.login.LoginViewModel;
import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService;
import galsatia.pgs.com.galsatia.model.Itinerary;
import io.reactivex.schedulers.Schedulers;

/** Set-up shared by the tests that store a trip the way the app does. */
public final class TestTrips {

    /** The screens a test has started through this class, for the lifecycle steps a device takes them through. */
    private static final Map<Activity, ActivityController<?>> shown = new HashMap<>();

    /**
     * No instances; every member is static.
     */
    private TestTrips() {
    }

    /**
     * Robolectric runs no androidx.startup provider, which starts WorkManager on a device. A device
     * also always has an ANDROID_ID (the app's User-Agent uses it); Robolectric starts without one.
     */
    public static void prepareDevice() {
        // Drops controllers left from an earlier test, so openOver and pressBack only find this
        // test's screens.
        shown.clear();
        // The app keeps its ORMLite database in static singletons; each test starts on its own device.
        DatabaseManager.Companion.setInstance(null);
        OpenHelperManager.setHelper(null);
        // So does EventBus, whose default instance holds its main-thread poster; one left by an earlier
        // test can still count a delivery as pending that the reset main looper dropped.
        try {
            // The field is private, so it is cleared by reflection; EventBus.getDefault() then
            // builds a fresh instance on its next call.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field can't be found or set, the test fails at once instead of running on the
            // kept bus.
            throw new AssertionError(e);
        }
        // A device runs the app in the process named after it; Robolectric names none, and WorkManager
        // then takes it for a secondary process and runs no work at all.
        ShadowApplication.setProcessName(RuntimeEnvironment.getApplication().getApplicationInfo().processName);
        // Each test has its own Application, whose AppComponent injects the workers; a WorkManager
        // kept from an earlier test would hand its workers that test's Application and databases.
        Configuration work = new Configuration.Builder().build();
        // setDelegate makes WorkManager.getInstance return this instance, built on this test's
        // Application with a default configuration and its task executor.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), work, new WorkManagerTaskExecutor(work.getTaskExecutor())));
        // A fixed 16-hex-digit value, the form ANDROID_ID has on a device, so every run sends the
        // same one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // On a device the system tells the registered network callbacks about the network that is up; Robolectric doesn't.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // newInstance gives capabilities with nothing set; internet and Wi-Fi are added so checks
        // for a usable connection pass.
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(internet).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // Set on the active network so that getNetworkCapabilities(getActiveNetwork()) answers
        // with them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        // Only callbacks already registered at this point are told; one registered later gets no
        // onAvailable from here.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
    }

    /** The login screen, injected by the app; its BaseActivity fields give the app's sync engine and DAOs. */
    public static LoginActivity openLogin() {
        // Not put in shown, so this screen can't be the one below in openOver.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** The small trip in the test resources under the given codes, its images served from baseUrl. */
    public static ItineraryResponse smallTrip(String baseUrl, String operatorCode, String referenceCode) throws Exception {
        // The resource is read through a file URI, so it must lie unpacked on the test classpath,
        // not inside a jar.
        String json = new String(Files.readAllBytes(Paths.get(TestTrips.class.getResource("/itinerary-two-days.json").toURI())), StandardCharsets.UTF_8)
                .replace("{base}", baseUrl)
                .replace("\"TEST\"", "\"" + operatorCode + "\"")
                .replace("\"TWO-DAYS\"", "\"" + referenceCode + "\"");
        // Parsed with the Gson the app's NetworkModule provides, so the same type adapters apply
        // as for a network response.
        return GsonFactory.provideGson(new NetworkModule()).fromJson(json, ItineraryResponse.class);
    }

    /** Stores the response through the sync engine the login uses, off the main thread as the app does. */
    public static LookupResult store(LoginActivity activity, ItineraryResponse response) {
        // Blocks the calling thread until lookupOrSave emits its first LookupResult on an io
        // thread; an error there is rethrown from blockingFirst.
        return activity.itineraryObservables.lookupOrSave(response, null, false).subscribeOn(Schedulers.io()).blockingFirst();
    }

    /** Enters the operator code and passcode as the login screen's fragments do; returns once the trip is stored. */
    public static LoginActivity logIn(String operatorCode, String passcode) {
        // Builds a fresh login screen, which is not recorded for openOver.
        return logIn(openLogin(), operatorCode, passcode);
    }

    /** As logIn, on a login screen the app opened. */
    public static LoginActivity logIn(LoginActivity login, String operatorCode, String passcode) {
        // Keyed to the login activity, so this is the same instance any of its fragments gets from
        // the activity's store.
        LoginViewModel viewModel = new ViewModelProvider(login, login.viewModelInjectionFactory).get(LoginViewModel.class);
        viewModel.fetchOperatorType(operatorCode);
        waitFor(() -> viewModel.getOperatorData() != null);
        // The passcode lookup only starts once the operator data has arrived.
        viewModel.lookupReferenceNumber(passcode, true);
        // Ends on either outcome, so a failed lookup shows its own error instead of a timeout.
        waitFor(() -> viewModel.getItinerary() != null || viewModel.getErrorState().getValue() != null);
        if (viewModel.getErrorState().getValue() != null) {
            // peekContent reads the error without consuming it; the exception it carries becomes
            // the assertion's cause.
            throw new AssertionError("login failed", viewModel.getErrorState().getValue().peekContent().getException());
        }
        return login;
    }

    /** The home screen the login opens, once its bottom menu is shown. */
    public static MainActivity openHome(LoginActivity login) {
        // nextStarted waits until the login has fired its intent, and setup() takes home through
        // create to resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
        shown.put(controller.get(), controller);
        RecyclerView bottomMenu = controller.get().findViewById(R.id.bottomMenuRecycler);
        // An empty menu keeps the wait going until waitFor's 20-second limit fails the test.
        waitFor(() -> bottomMenu.getAdapter().getItemCount() > 0);
        return controller.get();
    }

    /** The screen the home screen's bottom-menu button with the label opens, started over home. */
    public static <T extends Activity> T open(Class<T> screen, MainActivity home, String menuLabel) {
        // home must have been opened with openHome so that openOver finds its controller.
        return openOver(home, screen, tapMenu(home, menuLabel));
    }

    /** Starts the screen over the one below as a device does: the one below pauses, the new one starts and resumes, then the one below stops. */
    public static <T extends Activity> T openOver(Activity below, Class<T> screen, Intent intent) {
        // below must have been opened by openHome or openOver; shown holds no controller for any
        // other screen.
        ActivityController<?> belowController = shown.get(below);
        belowController.pause();
        // The new screen is fully set up between the pause and the stop, so code in the lower
        // screen's onStop runs with the new one already resumed.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        belowController.stop();
        // Recorded so the new screen can itself be opened over or backed out of.
        shown.put(controller.get(), controller);
        return controller.get();
    }

    /** Back on a screen opened with openOver: it finishes, the one below restarts and resumes, then the finished one stops and is destroyed. */
    public static void pressBack(Activity screen, Activity below) {
        // The screen's own back handling must finish it; if it only consumes back internally, the
        // assertion fails.
        screen.onBackPressed();
        assertTrue("Back finishes the screen", screen.isFinishing());
        // Removed from shown, so a second pressBack on the same screen finds no controller.
        ActivityController<?> controller = shown.remove(screen);
        controller.pause();
        // restart() runs onRestart and onStart, after which resume brings the lower screen to the
        // front.
        shown.get(below).restart().resume();
        controller.stop().destroy();
    }

    /** Taps the home screen's bottom-menu button with the label and returns the screen it starts. */
    public static Intent tapMenu(MainActivity home, String label) {
        RecyclerView bottomMenu = home.findViewById(R.id.bottomMenuRecycler);
        // Items come from the adapter's list, not from drawn rows, so a button off screen can
        // still be tapped; the first with an equal label wins.
        for (BottomMenuItem item : ((BottomMenuAdapter) bottomMenu.getAdapter()).getItems()) {
            if (label.equals(item.getLabel())) {
                // The item's click lambda is called directly; no view gets a touch.
                item.getOnClick().invoke();
                // The item must start a screen, or nextStarted's wait times out.
                return nextStarted(home);
            }
        }
        throw new AssertionError("no menu button " + label);
    }

    /** Taps home's drawer item that shows the label and returns the screen it starts. */
    public static Intent tapDrawer(MainActivity home, String label) {
        ListView drawer = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row is built fresh by the adapter with no view to reuse, so rows that aren't
            // drawn are checked too.
            View item = drawer.getAdapter().getView(i, null, drawer);
            TextView title = item.findViewById(R.id.drawer_item_title);
            // contentEquals compares with whatever CharSequence the title holds, spanned text
            // included; rows without a title view are skipped.
            if (title != null && label.contentEquals(title.getText())) {
                // performItemClick calls the list's item-click listener with the row, its position
                // and its id, as a real tap would.
                drawer.performItemClick(item, i, drawer.getAdapter().getItemId(i));
                return nextStarted(home);
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    /** The next screen the activity starts, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued while waiting; get then takes it off, so each started
        // intent is returned once.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for the app's request to start the service and runs it on a worker thread, as the system would; others asked for before it are dropped. */
    public static void runStarted(Class<? extends IntentService> service) {
        // The wait ends when the thread ends for any reason, including an exception thrown on it.
        Thread worker = handleStarted(service);
        waitFor(() -> !worker.isAlive());
    }

    /** As runStarted, without waiting for the service to finish. */
    public static Thread handleStarted(Class<? extends IntentService> service) {
        // A one-element array lets the lambda hand the matching intent out, since a lambda can't
        // assign a local.
        Intent[] request = new Intent[1];
        waitFor(() -> {
            // Intents ahead of the match are taken and lost; those queued after it stay for later
            // calls.
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(service.getName())) {
                    request[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // request[0] is set here, because waitFor only returns once the lambda has returned true.
        return handle(service, request[0]);
    }

    /** Creates the service and runs its onHandleIntent for the request on a worker thread, as the system runs an IntentService. */
    public static Thread handle(Class<? extends IntentService> service, Intent request) {
        // create() runs onCreate but no onStartCommand, so the request is handled only on the
        // worker below.
        IntentService started = Robolectric.buildIntentService(service, request).create().get();
        Thread worker = new Thread(() -> {
            try {
                // onHandleIntent is protected, so it is looked up on IntentService and opened by
                // reflection; invoke then runs the subclass's override.
                Method handleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                handleIntent.setAccessible(true);
                handleIntent.invoke(started, request);
            } catch (ReflectiveOperationException e) {
                // An exception from onHandleIntent arrives wrapped in InvocationTargetException, a
                // ReflectiveOperationException, and ends the worker as an AssertionError.
                throw new AssertionError(e);
            }
        });
        worker.start();
        return worker;
    }

    /** Runs the work on a thread of its own, as the system runs services, pushes and jobs, and waits for it. */
    public static void offMainThread(Runnable work) {
        // The main looper keeps turning during the wait, so work that posts to the main thread and
        // waits on it still finishes.
        Thread worker = new Thread(work);
        worker.start();
        waitFor(() -> !worker.isAlive());
    }

    /** Taps the list's row at the position once the list shows it. */
    public static void tapRow(RecyclerView list, int position) {
        // Null until the RecyclerView has laid out a row for that position.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Every text the view and the views inside it show, a line each. */
    public static String shownText(View view) {
        StringBuilder text = new StringBuilder();
        // Only shown TextViews add text; a hidden ViewGroup is still walked, but the TextViews in
        // it fail isShown and add nothing.
        if (view instanceof TextView && view.isShown()) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(shownText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Hands the messaging service a new push token as FCM does, on a worker thread (FCM itself can't be reached here). */
    public static void registerPushToken(String token) {
        // setupService creates the service; the token then arrives on another thread while the
        // main looper keeps turning.
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);
        offMainThread(() -> service.onNewToken(token));
    }

    /** The stored trip, once the home screen's own push registration has given it its login id. */
    public static Itinerary registeredTrip(LoginActivity login, String reference) {
        // Reads the row again on every pass, since the login id is written by the app's own
        // registration after the trip is stored.
        waitFor(() -> login.localDatabase.getItineraryDao().getItineraryByRefNumber(reference).blockingGet().getValue().getLoginId() != null);
        return login.localDatabase.getItineraryDao().getItineraryByRefNumber(reference).blockingGet().getValue();
    }

    /** Everything the stand-in server holds so far. */
    public static JsonObject serverState(String baseUrl) throws Exception {
        // The path is appended as text, so baseUrl must end with a slash.
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "_stub/state").openConnection();
        // The body is read as UTF-8 and must be a JSON object.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The sample trip's file as the stand-in serves it, for a test to change and post back at _stub/trip as the operator would. */
    public static String sampleTrip() throws IOException {
        // Read relative to the working directory, not the classpath.
        return new String(Files.readAllBytes(Paths.get("stubs/data/trips/DEMO-4821.json")), StandardCharsets.UTF_8);
    }

    /** Posts JSON to the stand-in server as an outside party (the operator) would; returns the status. */
    public static int post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and returns error statuses as numbers rather than
        // throwing.
        return c.getResponseCode();
    }

    /** Runs the main looper until the condition holds; the app's work runs on RxJava's io threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of wall time, checked before each pass, so a condition that never holds
        // fails with "timed out".
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass advances the main looper's clock by 100 ms, running what falls due, then
            // sleeps 20 ms of real time; 60 passes thus cover six device seconds in a bit over one
            // real second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the wait instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }
}
