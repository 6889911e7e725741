/*
 * Declares the dagger.android injector for SyncJournalService, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.journals.service.SyncJournalService;

public interface SyncJournalServiceInjector extends AndroidInjector<SyncJournalService> {

    interface Builder extends AndroidInjector.Factory<SyncJournalService> {}

}
