/*
 * Declares the dagger.android injector for MyFcmListenerService, with a nested factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.notifications.fcm.MyFcmListenerService;

public interface MyFcmListenerServiceInjector extends AndroidInjector<MyFcmListenerService> {

    interface Builder extends AndroidInjector.Factory<MyFcmListenerService> {}

}
