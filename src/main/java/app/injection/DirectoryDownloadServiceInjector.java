/*
 * Declares the dagger.android injector for DirectoryDownloadService, with a nested factory type
 * that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.directory.service.DirectoryDownloadService;

public interface DirectoryDownloadServiceInjector extends AndroidInjector<DirectoryDownloadService> {

    interface Builder extends AndroidInjector.Factory<DirectoryDownloadService> {}

}
