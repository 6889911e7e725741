/*
 * Declares the AndroidInjector for JournalActivity, with the nested Builder as the factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.activity.JournalActivity;

public interface JournalActivityInjector extends AndroidInjector<JournalActivity> {
    interface Builder extends AndroidInjector.Factory<JournalActivity> {

    }
}
