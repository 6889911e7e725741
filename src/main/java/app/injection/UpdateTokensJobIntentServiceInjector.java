/*
 * Declares the AndroidInjector for UpdateTokensJobIntentService, along with the nested Builder
 * factory that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.components.services.UpdateTokensJobIntentService;

public interface UpdateTokensJobIntentServiceInjector extends AndroidInjector<UpdateTokensJobIntentService> {
    interface Builder extends AndroidInjector.Factory<UpdateTokensJobIntentService> {

    }
}
