/*
 * Declares the dagger.android injector for DirectoryListActivity, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryListActivity;

public interface DirectoryListActivityInjector extends AndroidInjector<DirectoryListActivity> {

    interface Builder extends AndroidInjector.Factory<DirectoryListActivity> {}

}
