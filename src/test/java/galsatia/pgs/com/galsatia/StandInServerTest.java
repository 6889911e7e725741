/*
 * Shares one trip-guide server, reading its data from the stubs/data directory, across all tests
 * of a subclass. The server starts before the class's first test and stops after its last. Every
 * test starts on a prepared device and puts the sample trip back afterwards.
 */
package galsatia.pgs.com.galsatia;

import java.nio.file.Paths;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import stubs.server.TripGuideServer;

/** A test class against the stand-in trip-guide server; each of its tests starts on a fresh device. */
public abstract class StandInServerTest {

    protected static TripGuideServer server;

    /** The server address is set before Robolectric creates the application and its component. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = TripGuideServer.start(0, Paths.get("stubs/data"));
        System.setProperty("tripguide.baseUrl", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // Clearing the property first keeps a later test class from picking up the address of this
        // stopped server.
        System.clearProperty("tripguide.baseUrl");
        server.stop();
    }

    @Before
    public void prepareDevice() {
        TestTrips.prepareDevice();
    }

    /** A test that changed the sample trip at the stand-in leaves it as its file has it. */
    @After
    public void restoreSampleTrip() throws Exception {
        // Runs after every test, even one that left the trip unchanged.
        TestTrips.post(server.baseUrl() + "_stub/trip/DEMO-4821", TestTrips.sampleTrip());
    }
}
