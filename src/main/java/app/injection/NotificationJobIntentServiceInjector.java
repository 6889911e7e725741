/*
 * Declares the dagger.android injector for NotificationJobIntentService, with a nested factory
 * type that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.notifications.broadcasts.NotificationJobIntentService;

public interface NotificationJobIntentServiceInjector extends AndroidInjector<NotificationJobIntentService> {

    interface Builder extends AndroidInjector.Factory<NotificationJobIntentService> {}

}
