/*
 * Declares the AndroidInjector for MessagesActivity, with the nested Builder as the factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;

public interface MessagesActivityInjector extends AndroidInjector<MessagesActivity> {
    interface Builder extends AndroidInjector.Factory<MessagesActivity> {

    }
}
