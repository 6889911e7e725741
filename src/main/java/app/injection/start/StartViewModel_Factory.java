/*
 * Builds StartViewModel instances through Dagger's Factory interface: get() asks both providers
 * for a value, left to right, and passes the results to the static get, which calls the
 * StartViewModel constructor.
 */
package app.injection.start;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.ItineraryLogger;
import app.util.SchedulerProvider;

public final class StartViewModel_Factory implements Factory<StartViewModel> {

    public final Provider<SchedulerProvider> sessionProvider;
    public final Provider<ItineraryLogger> settingsProvider;

    public StartViewModel_Factory(Provider<SchedulerProvider> observableServiceProvider, Provider<ItineraryLogger> prefsProvider) {
        this.sessionProvider = observableServiceProvider;
        this.settingsProvider = prefsProvider;
    }

    @Override
    public StartViewModel get() {
        return get(sessionProvider.get(), settingsProvider.get());
    }

    public static StartViewModel_Factory create(Provider<SchedulerProvider> sessionProvider, Provider<ItineraryLogger> prefsProvider) {
        return new StartViewModel_Factory(sessionProvider, prefsProvider);
    }

    /**
     * Lets callers that already hold both dependencies skip the providers. Each call returns a new
     * StartViewModel, with the SchedulerProvider as the first argument and the ItineraryLogger as
     * the second.
     */
    public static StartViewModel get(SchedulerProvider sessionProvider, ItineraryLogger prefsProvider) {
        return new StartViewModel(sessionProvider, prefsProvider);
    }
}
