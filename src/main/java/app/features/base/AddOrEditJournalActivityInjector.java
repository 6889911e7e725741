/*
 * Static helper that writes a JournalViewModel factory straight into an AddOrEditJournalActivity
 * field, so the activity can build its view model later.
 */
package app.features.base;

import app.journal.viewmodel.JournalViewModel;
import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity;

public final class AddOrEditJournalActivityInjector {

    public static void injectViewModelFactory(AddOrEditJournalActivity activity, ViewModelFactory<JournalViewModel> viewModelFactory) {
        activity.viewModelFactory = viewModelFactory;
    }

}
