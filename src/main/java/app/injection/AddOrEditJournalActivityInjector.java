/*
 * Declares the dagger.android injector for AddOrEditJournalActivity, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.activity.AddOrEditJournalActivity;

public interface AddOrEditJournalActivityInjector extends AndroidInjector<AddOrEditJournalActivity> {

    interface Builder extends AndroidInjector.Factory<AddOrEditJournalActivity> {}

}
