/*
 * Tests messaging for a logged-in trip. openConversation goes through the start and login screens,
 * lets the home screen register the device, and checks the server saw that registration. It then
 * posts an operator reply into the trip's thread and opens the conversation screen. One test sends
 * a traveller message and checks both the list and the server's stored messages. The other goes to
 * the thread list and back.
 */
package galsatia.pgs.com.galsatia.features.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galsatia.apps.redmountain.BuildConfig;
import com.galsatia.apps.redmountain.R;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.login.LoginActivity;
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity;
import galsatia.pgs.com.galsatia.features.start.StartActivity;
import galsatia.pgs.com.galsatia.model.Itinerary;

/** The conversation with the operator and the list of trips with messages, for the trip the login stored. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends StandInServerTest {

    @Test
    public void conversationShowsTheOperatorsAnswerAndSendsTheTravellersMessage() throws Exception {
        MessagesActivity messages = openConversation();
        RecyclerView list = messages.findViewById(R.id.messages_recycler);
        TestTrips.waitFor(() -> TestTrips.shownText(list).contains("Breakfast is from 07:00."));
        // A date separator, then the answer.
        assertEquals(2, list.getAdapter().getItemCount());

        // This first click happens while the input is still empty. The single "user-message"
        // counted below shows it sent nothing.
        messages.findViewById(R.id.message_send).performClick();
        EditText input = messages.findViewById(R.id.message_input);
        input.setText("Is there a drying room?");
        messages.findViewById(R.id.message_send).performClick();

        TestTrips.waitFor(() -> TestTrips.shownText(list).contains("Is there a drying room?"));
        // There are three items: the separator, the operator's answer and the sent message, so the
        // new message shares the existing date separator.
        assertEquals(3, list.getAdapter().getItemCount());
        String held = TestTrips.serverState(server.baseUrl()).getAsJsonObject("messages").toString();
        assertTrue(held, held.contains("Is there a drying room?"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one equals the number
        // of occurrences even at the string's end. For example, "a user-message" splits into 2
        // pieces, giving 1.
        assertEquals(1, held.split("user-message", -1).length - 1);
    }

    @Test
    public void threadsListShowsTheTripAndTakesBackToItsConversation() throws Exception {
        MessagesActivity messages = openConversation();
        TestTrips.waitFor(() -> TestTrips.shownText(messages.findViewById(R.id.messages_recycler)).contains("Breakfast is from 07:00."));
        // clickMenuItem fires the options item as if the user chose it, and the intent it starts
        // is then built into the threads screen.
        shadowOf(messages).clickMenuItem(R.id.action_threads);
        MessagingThreadsActivity threads = Robolectric.buildActivity(MessagingThreadsActivity.class, TestTrips.nextStarted(messages)).setup().get();
        RecyclerView trips = threads.findViewById(R.id.message_threads_recycler);
        TestTrips.waitFor(() -> trips.getAdapter().getItemCount() == 1);

        TestTrips.tapRow(trips, 0);
        // Tapping the only trip must finish the threads screen, which is how the test sees the way
        // back to the conversation.
        TestTrips.waitFor(threads::isFinishing);
    }

    /**
     * The traveller starts the app and logs in; the home screen registers the device for the trip,
     * which gives the trip the login id its message thread is kept under. The operator has
     * answered in that thread; the home screen's button opens the conversation.
     */
    private static MessagesActivity openConversation() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The login screen is built from the intent the start screen started, so it gets the same
        // extras it would in the app.
        LoginActivity login = TestTrips.logIn(Robolectric.buildActivity(LoginActivity.class, TestTrips.nextStarted(start)).setup().get(), "DEMO", "4821");
        MainActivity home = TestTrips.openHome(login);
        // registeredTrip returns the stored trip after registration. Its gtm value must be the
        // device token the server recorded.
        Itinerary trip = TestTrips.registeredTrip(login, "DEMO-4821");
        JsonObject device = TestTrips.serverState(server.baseUrl()).getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("DEMO-4821", device.get("referenceNumber").getAsString());
        assertEquals(trip.getGtm(), device.get("deviceToken").getAsString());

        // The reply path joins operator code, passcode, application id and the trip's login id.
        // 201 is HTTP Created, and the conversation then shows the reply.
        assertEquals(201, TestTrips.post(server.baseUrl() + "_stub/reply/DEMO/4821/" + BuildConfig.APPLICATION_ID + "/" + trip.getLoginId(),
                "{\"message\":\"Breakfast is from 07:00.\"}"));
        return TestTrips.open(MessagesActivity.class, home, "Messaging");
    }
}
