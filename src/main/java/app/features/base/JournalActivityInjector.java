/*
 * Static setters that write a PreferencesStore tracker and a JournalViewModel factory into a
 * JournalActivity's fields.
 */
package app.features.base;

import app.cache.itinerary.PreferencesStore;
import app.journal.viewmodel.JournalViewModel;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;

public final class JournalActivityInjector {

    /**
     * Plain assignment: it replaces any earlier tracker and stores null if given null.
     */
    public static void injectTracker(JournalActivity journalActivity, PreferencesStore tracker) {
        journalActivity.tracker = tracker;
    }

    /**
     * Independent of injectTracker, so the two may run in either order.
     */
    public static void injectViewModelFactory(JournalActivity journalActivity, ViewModelFactory<JournalViewModel> viewModelFactory) {
        journalActivity.viewModelFactory = viewModelFactory;
    }

}
