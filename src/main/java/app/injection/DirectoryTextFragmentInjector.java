/*
 * Declares the dagger.android injector for DirectoryTextFragment, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryTextFragment;

public interface DirectoryTextFragmentInjector extends AndroidInjector<DirectoryTextFragment> {

    interface Builder extends AndroidInjector.Factory<DirectoryTextFragment> {}

}
