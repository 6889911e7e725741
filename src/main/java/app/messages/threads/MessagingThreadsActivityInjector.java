/*
 * Hands a MessagingThreadsActivity a factory for MessagesViewModel, the same view model type the
 * messages screen uses. The factory is assigned to the activity's viewModelInjectionFactory field.
 */
package app.messages.threads;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel;
import galsatia.pgs.com.galsatia.features.messages.threads.MessagingThreadsActivity;

public final class MessagingThreadsActivityInjector {

    public static void injectMessagesViewModel(MessagingThreadsActivity messagingThreadsActivity, ViewModelFactory<MessagesViewModel> viewModelFactory) {
        messagingThreadsActivity.viewModelInjectionFactory = viewModelFactory;
    }
}
