/*
 * Tests the message DAO against an empty in-memory Room database, built anew before each test and
 * closed after it. One test checks that the count Flowable emits again when a message is inserted.
 * The other checks that deleting by one itinerary value leaves another's message in place.
 */
package galsatia.pgs.com.galsatia.components.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.room.Room;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.dao.MessageDao;
import app.db.entity.DbMessage;
import galsatia.pgs.com.galsatia.model.MessageType;
import io.reactivex.observers.BaseTestConsumer.TestWaitStrategy;
import io.reactivex.subscribers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalsatiaDatabaseTest {

    private GalsatiaDatabase database;

    @Before
    public void setUp() {
        // allowMainThreadQueries lets the tests call the DAO synchronously on the test thread.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GalsatiaDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void tearDown() {
        database.close();
    }

    @Test
    public void unreadCountFlowableEmitsAgainAfterAnInsert() throws InterruptedException {
        MessageDao dao = database.getMessageDao();
        TestSubscriber<Integer> counts = dao.countAllMessages().test();

        // Polls every 10 ms for up to 5000 ms. Room's Flowable emits the current count, here 0, as
        // soon as it is subscribed.
        counts.awaitCount(1, TestWaitStrategy.SLEEP_10MS, 5000);
        counts.assertValuesOnly(0);

        // The insert makes Room's table observer emit again, this time with the count 1.
        dao.insertMessage(new DbMessage(0, "b-1", 7, null, "hello", MessageType.RECEIVED, 1000L, false));

        counts.awaitCount(2, TestWaitStrategy.SLEEP_10MS, 5000);
        // Exactly the two counts, with no error and no completion, since the Flowable keeps
        // observing the table.
        counts.assertValuesOnly(0, 1);
        counts.dispose();
        // Disposing the TestSubscriber cancels its subscription, which isCancelled reports.
        assertTrue(counts.isCancelled());
    }

    @Test
    public void deleteAllMessagesRemovesOnlyThatTripsMessages() {
        MessageDao dao = database.getMessageDao();
        // The two messages differ in their second and third arguments. Deleting by 7 must leave
        // the message built with 8.
        dao.insertMessage(new DbMessage(0, "b-1", 7, null, "hello", MessageType.RECEIVED, 1000L, false));
        dao.insertMessage(new DbMessage(0, "b-2", 8, null, "other trip", MessageType.RECEIVED, 1000L, false));

        // blockingAwait waits for the Completable, so the counts below see the finished delete.
        dao.deleteAllMessages(7).blockingAwait();

        assertEquals(0, dao.getMessagesForItinerary(7).size());
        assertEquals(1, dao.getMessagesForItinerary(8).size());
    }
}
