/*
 * Declares the dagger.android injector for JournalDownloadService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.service.JournalDownloadService;

public interface JournalDownloadServiceInjector extends AndroidInjector<JournalDownloadService> {

    interface Builder extends AndroidInjector.Factory<JournalDownloadService> {}

}
