/*
 * Declares the dagger.android injector for InspirationWorker, with a nested factory that creates
 * it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.downloaders.InspirationWorker;

public interface InspirationWorkerInjector extends AndroidInjector<InspirationWorker> {

    interface Builder extends AndroidInjector.Factory<InspirationWorker> {}

}
