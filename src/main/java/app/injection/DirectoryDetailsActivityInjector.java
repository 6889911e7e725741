/*
 * Declares the dagger.android injector for DirectoryDetailsActivity, with a nested factory type
 * that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryDetailsActivity;

public interface DirectoryDetailsActivityInjector extends AndroidInjector<DirectoryDetailsActivity> {

    interface Builder extends AndroidInjector.Factory<DirectoryDetailsActivity> {}

}
