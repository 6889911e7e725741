/*
 * Tests the trip journal through its screens: log in, open home, and open the journal from the
 * menu. A note is written in the add-note row, saved, and sent with SyncJournalService. Each
 * result is checked both in the list and in the server's copy, read over HTTP. The helpers share
 * fixed adapter positions: row 1 is the add-note row and row 2 is the newest note, since the list
 * holds two rows before any note. Services started earlier are cleared before each save or delete,
 * so the following runStarted sees only the sync that change started.
 */
package galsatia.pgs.com.galsatia.features.journals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galsatia.apps.redmountain.R;
import features.journals.adapter.JournalsPagerAdapter;
import galsatia.pgs.com.galsatia.StandInServerTest;
import galsatia.pgs.com.galsatia.TestTrips;
import galsatia.pgs.com.galsatia.features.home.view.MainActivity;
import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService;
import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity;
import galsatia.pgs.com.galsatia.features.journals.view.activity.ImagePreviewActivity;
import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;
import galsatia.pgs.com.galsatia.features.journals.view.custom.AddNoteView;
import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment;

/** The journal of the trip the login stored, opened from the home screen, synced with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest extends StandInServerTest {

    @Test
    public void journalOpensOnTodayAndListsTheDaysNotesFromTheServer() throws Exception {
        MainActivity home = TestTrips.openHome(TestTrips.logIn("DEMO", "4821"));
        // The note is added through one journal screen. A second screen opened from home below
        // must then load it from the server.
        addNote(openJournal(home), "Castle in the rain", true);

        JournalActivity journal = openJournal(home);
        // A freshly opened journal shows page 0, which this test treats as today.
        assertEquals(0, ((ViewPager) journal.findViewById(R.id.viewPager)).getCurrentItem());
        // Runs the sync the new screen started, which brings the stored note back.
        TestTrips.runStarted(SyncJournalService.class);
        RecyclerView notes = notes(journal, 0);
        // Text and photo arrive separately, so the test waits for both: the text row and a loaded
        // drawable in the photo view.
        TestTrips.waitFor(() -> TestTrips.shownText(notes).contains("Castle in the rain") && photo(notes).getDrawable() != null);
        assertTrue(TestTrips.shownText(notes).contains("Day 1"));
        // The pager creates its neighbouring page on its own schedule. Its view must exist before
        // its text can be read.
        TestTrips.waitFor(() -> pages(journal).getFragment(1) != null && pages(journal).getFragment(1).getView() != null);
        // The note belongs to the first day only and must not show on page 1.
        assertFalse(TestTrips.shownText(notes(journal, 1)).contains("Castle in the rain"));
    }

    @Test
    public void aNoteWithTextAndAPickedPhotoIsStoredAndPostedToTheServer() throws Exception {
        JournalActivity journal = openJournal(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")));
        addNote(journal, "Royal Mile at dusk", true);
        assertTrue(TestTrips.shownText(notes(journal, 0)).contains("Royal Mile at dusk"));
        String held = serverNotes();
        // The server's JSON must carry the text as content and a value ending in /photo for the
        // picked image.
        assertTrue(held, held.contains("\"content\":\"Royal Mile at dusk\"") && held.contains("/photo\""));
    }

    @Test
    public void editingANoteChangesItsTextHereAndOnTheServer() throws Exception {
        JournalActivity journal = openJournal(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")));
        addNote(journal, "Fish and chips", false);

        // Option 2 starts the editor for a result, which the next line takes.
        chooseNoteOption(journal, 2);
        Intent editing = shadowOf(journal).getNextStartedActivityForResult().intent;
        // The editor is built by hand from that intent, because Robolectric only records it.
        AddOrEditJournalActivity editor = Robolectric.buildActivity(AddOrEditJournalActivity.class, editing).setup().get();
        AddNoteView form = editor.findViewById(R.id.editJournalAddNoteView);
        // The editor fills its form asynchronously. Typing before the old text appears could be
        // overwritten.
        TestTrips.waitFor(() -> "Fish and chips".equals(form.getNoteText()));
        form.setNoteText("Haggis and neeps");
        form.findViewById(R.id.sendButton).performClick();
        TestTrips.waitFor(editor::isFinishing);
        // RESULT_OK is what the journal acts on when the result is delivered below.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Forgets services started so far, so runStarted below runs the sync started after the
        // edit.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Hands the editor's result back to the journal, as the system would on return.
        shadowOf(journal).receiveResult(editing, Activity.RESULT_OK, null);
        TestTrips.waitFor(() -> TestTrips.shownText(notes(journal, 0)).contains("Haggis and neeps"));
        TestTrips.runStarted(SyncJournalService.class);
        TestTrips.waitFor(() -> serverNotes().contains("\"content\":\"Haggis and neeps\""));
        // The edit replaces the note on the server rather than adding a second one.
        assertFalse(serverNotes().contains("Fish and chips"));
    }

    @Test
    public void removingANoteDeletesItOnTheServer() throws Exception {
        JournalActivity journal = openJournal(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")));
        addNote(journal, "Lost my hat", false);

        // Cleared before the delete, so runStarted below picks the sync the removal starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Option 0 removes the note, with no screen in between.
        chooseNoteOption(journal, 0);
        TestTrips.waitFor(() -> !TestTrips.shownText(notes(journal, 0)).contains("Lost my hat"));
        TestTrips.runStarted(SyncJournalService.class);
        TestTrips.waitFor(() -> !serverNotes().contains("Lost my hat"));
    }

    @Test
    public void aHalfWrittenNoteIsKeptWhenTheScreenIsRecreated() {
        // The controller is kept so the same screen can be recreated below.
        ActivityController<JournalActivity> controller = Robolectric.buildActivity(JournalActivity.class,
                TestTrips.tapMenu(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")), "Journal")).setup();
        // Typed only, not sent, so the text lives only in the add-note row.
        addRow(notes(controller.get(), 0)).getNoteEt().setText("Dinner at the");

        // recreate saves instance state, destroys the screen, and builds a new one from that
        // state.
        controller.recreate();
        // The pager gives back the pages it restored itself; the shown day is the resumed one.
        Supplier<Fragment> today = () -> controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(page -> page instanceof JournalsFragment && page.isResumed() && page.getView() != null).findFirst().orElse(null);
        // Waits for the restored page to resume with a view before looking inside it.
        TestTrips.waitFor(() -> today.get() != null);
        RecyclerView notes = today.get().getView().findViewById(R.id.journalFragmentRecyclerView);
        // The add-note row of the recreated page must hold the unsent text.
        assertEquals("Dinner at the", addRow(notes).getNoteText());
    }

    @Test
    public void anEmptyNoteIsRefused() {
        JournalActivity journal = openJournal(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")));
        RecyclerView notes = notes(journal, 0);
        // Sending with no text and no photo.
        addRow(notes).findViewById(R.id.sendButton).performClick();
        // Lets queued main-thread work run, so the toast has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(journal.getString(R.string.toast_empty_send), ShadowToast.getTextOfLatestToast());
        // The two rows that exist before any note: nothing was added.
        assertEquals(2, notes.getAdapter().getItemCount());
    }

    @Test
    public void tappingANotesPhotoOpensItFullScreen() throws Exception {
        JournalActivity journal = openJournal(TestTrips.openHome(TestTrips.logIn("DEMO", "4821")));
        addNote(journal, "Arthur's Seat", true);

        photo(notes(journal, 0)).performClick();
        // The photo tap starts the preview, which is built from that recorded intent.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, TestTrips.nextStarted(journal)).setup().get();
        ImageView image = preview.findViewById(R.id.imageView);
        // The loading text hides once the image has loaded, so both are waited for.
        TestTrips.waitFor(() -> image.getDrawable() != null && preview.findViewById(R.id.loadingText).getVisibility() == View.GONE);
    }

    private static JournalActivity openJournal(MainActivity home) {
        JournalActivity journal = TestTrips.open(JournalActivity.class, home, "Journal");
        // The pager creates its fragments after the screen starts. Page 0 needs a view before
        // notes(journal, 0) can read it.
        TestTrips.waitFor(() -> pages(journal) != null && pages(journal).getFragment(0) != null && pages(journal).getFragment(0).getView() != null);
        return journal;
    }

    /** Writes the note in the first day's add-note row, picks day1.png from the gallery if asked, saves it and runs the sync it starts. */
    private static void addNote(JournalActivity journal, String text, boolean withPhoto) throws Exception {
        RecyclerView notes = notes(journal, 0);
        if (withPhoto) {
            // The photo button opens a list dialog, and choose(1) picks its gallery entry, which
            // starts the picker for a result.
            addRow(notes).findViewById(R.id.photoButton).performClick();
            choose(1);
            File picked = new File(journal.getCacheDir(), "day1.png");
            // Copies the test image into the app's cache, so the file Uri handed back below points
            // at a file the app can read.
            Files.copy(Paths.get("stubs/data/files/day1.png"), picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Intent pick = shadowOf(journal).getNextStartedActivityForResult().intent;
            // The picker must be a GET_CONTENT request.
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // Returns the file as the gallery would, by its Uri.
            shadowOf(journal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // The add-note row shows the picked image once it has taken it.
            TestTrips.waitFor(() -> addRow(notes).findViewById(R.id.photoTakenImage).getVisibility() == View.VISIBLE);
        }
        addRow(notes).getNoteEt().setText(text);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Counted before sending. The save shows as exactly one more row.
        int count = notes.getAdapter().getItemCount();
        addRow(notes).findViewById(R.id.sendButton).performClick();
        TestTrips.waitFor(() -> notes.getAdapter().getItemCount() == count + 1);
        TestTrips.runStarted(SyncJournalService.class);
        SwipeRefreshLayout refresh = ((View) notes.getParent()).findViewById(R.id.journalFragmentSwipeToRefresh);
        // Waits until the server holds the note and the page has stopped refreshing, so later
        // steps don't overlap the sync's reload.
        TestTrips.waitFor(() -> serverNotes().contains(text) && !refresh.isRefreshing());
    }

    /** Taps the first note's menu and picks the option at the index. */
    private static void chooseNoteOption(JournalActivity journal, int option) {
        RecyclerView notes = notes(journal, 0);
        // The first note's row may not be laid out yet right after the save.
        TestTrips.waitFor(() -> notes.findViewHolderForAdapterPosition(2) != null);
        notes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.journalItemEditIconContainer).performClick();
        choose(option);
    }

    /** Picks the item at the index in the list dialog the screen shows. */
    private static void choose(int index) {
        // Runs pending main-thread work so the dialog opened by the tap is the latest shown.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Uses the index as both the position and the id of the clicked item.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        // Lets the item's handling run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JournalsPagerAdapter pages(JournalActivity journal) {
        return (JournalsPagerAdapter) ((ViewPager) journal.findViewById(R.id.viewPager)).getAdapter();
    }

    private static RecyclerView notes(JournalActivity journal, int page) {
        // Throws if the page or its view is not there yet. Callers reach this only after waiting,
        // as openJournal does for page 0.
        return pages(journal).getFragment(page).getView().findViewById(R.id.journalFragmentRecyclerView);
    }

    private static AddNoteView addRow(RecyclerView notes) {
        // Waits for the add-note row's view holder, which exists only once the list is laid out.
        TestTrips.waitFor(() -> notes.findViewHolderForAdapterPosition(1) != null);
        return (AddNoteView) notes.findViewHolderForAdapterPosition(1).itemView;
    }

    private static ImageView photo(RecyclerView notes) {
        // Waits for the first note's row, which appears after the note is added.
        TestTrips.waitFor(() -> notes.findViewHolderForAdapterPosition(2) != null);
        return notes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.journalItemPhotoView);
    }

    /** What the stand-in server holds in the trip's journal. */
    private static String serverNotes() {
        // Fetched fresh on each call, so repeated calls inside waitFor see the server's latest
        // journal.
        try (InputStream in = new URL(server.baseUrl() + "v3/api/itineraries/DEMO-4821/journal").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Rethrown unchecked, so the lambdas that call this need no throws clause, and a
            // failed request fails the test.
            throw new AssertionError(e);
        }
    }
}
