/*
 * Declares the AndroidInjector for MessagingThreadsActivity, together with the nested Builder
 * factory that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity;

public interface MessagingThreadsActivityInjector extends AndroidInjector<MessagingThreadsActivity> {
    interface Builder extends AndroidInjector.Factory<MessagingThreadsActivity> {

    }
}
