/*
 * Declares the dagger.android injector for RemoveTokensJobIntentService, with a nested factory
 * type that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.RemoveTokensJobIntentService;

public interface RemoveTokensJobIntentServiceInjector extends AndroidInjector<RemoveTokensJobIntentService> {

    interface Builder extends AndroidInjector.Factory<RemoveTokensJobIntentService> {}

}
