/*
 * Both tests rely on Robolectric running the manifest's application class, so a failure in its
 * startup fails them before any assertion runs.
 */
package galsatia.pgs.com.galsatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseManager;
import app.di.setters.MainApplication;
import app.injection.AppComponent;
import galsatia.pgs.com.galsatia.helpers.ItineraryHelper;

/** The application named in the manifest starts with its component, channels and injected helpers. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithItsComponentAndNotificationChannels() {
        // The cast holds only while the manifest names App as the application.
        App app = (App) RuntimeEnvironment.getApplication();

        // The instance kept by MainApplication must be the very object Robolectric created.
        assertSame(app, MainApplication.Companion.getInstance());
        assertTrue(app.getAppComponent() instanceof AppComponent);
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        // These are fixed counts: adding or removing a group or channel at startup means changing
        // both numbers.
        assertEquals(2, notificationManager.getNotificationChannelGroups().size());
        assertEquals(9, notificationManager.getNotificationChannels().size());
    }

    @Test
    public void itineraryHelperIsInjectedFromTheComponent() {
        // getOrCreate returns the shared manager; the non-null fields below show that the helper
        // was injected from the component.
        ItineraryHelper helper = DatabaseManager.Companion.getOrCreate(RuntimeEnvironment.getApplication()).getDatabaseHelper();

        assertNotNull(helper.galsatiaApiRequest);
        assertNotNull(helper.firebaseManager);
        assertNotNull(helper.itineraryHolder);
        assertNotNull(helper.itineraryImporter);
    }
}
