/*
 * Declares the dagger.android injector for DirectoryImageFragment, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryImageFragment;

public interface DirectoryImageFragmentInjector extends AndroidInjector<DirectoryImageFragment> {

    interface Builder extends AndroidInjector.Factory<DirectoryImageFragment> {}

}
