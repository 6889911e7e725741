/*
 * Declares the AndroidInjector for JournalsFragment, with the nested Builder as the factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.view.fragment.JournalsFragment;

public interface JournalsFragmentInjector extends AndroidInjector<JournalsFragment> {
    interface Builder extends AndroidInjector.Factory<JournalsFragment> {
    }
}
