/*
 * Declares the dagger.android injector for DirectorySearchActivity, with a nested factory type
 * that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectorySearchActivity;

public interface DirectorySearchActivityInjector extends AndroidInjector<DirectorySearchActivity> {

    interface Builder extends AndroidInjector.Factory<DirectorySearchActivity> {}

}
