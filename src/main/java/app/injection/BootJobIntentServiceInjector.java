/*
 * Declares the dagger.android injector for BootJobIntentService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.notifications.broadcasts.BootJobIntentService;

public interface BootJobIntentServiceInjector extends AndroidInjector<BootJobIntentService> {

    interface Builder extends AndroidInjector.Factory<BootJobIntentService> {}

}
