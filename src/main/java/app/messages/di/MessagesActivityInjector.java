/*
 * Hands a MessagesActivity its view model factory. The target field is named viewModelFactory, not
 * viewModelInjectionFactory as in the map and login injectors.
 */
package app.messages.di;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.messages.MessagesActivity;
import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel;

public final class MessagesActivityInjector {

    public static void injectMessagesViewModel(MessagesActivity messagesActivity, ViewModelFactory<MessagesViewModel> viewModelFactory) {
        messagesActivity.viewModelFactory = viewModelFactory;
    }
}
