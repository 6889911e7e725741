/*
 * Declares the AndroidInjector that injects a DirectoryVideoFragment, along with the nested
 * Builder factory that creates that injector.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryVideoFragment;

public interface DirectoryVideoFragmentInjector extends AndroidInjector<DirectoryVideoFragment> {
    interface Builder extends AndroidInjector.Factory<DirectoryVideoFragment> {
    }
}
