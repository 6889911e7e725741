/*
 * Builds LoginViewModel objects for injection. The factory keeps one provider for a scheduler
 * source and one for a LoginManager. Each get() call asks both providers for a value and passes
 * them through newInstance to the view model constructor, so every call yields a new view model.
 */
package app.login.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.LoginManager;
import galsatia.pgs.com.galsatia.features.login.LoginViewModel;

public final class LoginViewModelFactory implements Factory<LoginViewModel> {
    /**
     * Both providers are read in get() rather than in the constructor, so each view model receives
     * whatever the providers return at that moment.
     */
    public final Provider<SchedulerProvider> schedulerProviderProvider;
    public final Provider<LoginManager> loginManagerProvider;

    public LoginViewModelFactory(Provider<SchedulerProvider> schedulerProviderProvider, Provider<LoginManager> loginManagerProvider) {
        this.schedulerProviderProvider = schedulerProviderProvider;
        this.loginManagerProvider = loginManagerProvider;
    }

    public static LoginViewModelFactory create(Provider<SchedulerProvider> schedulerProviderProvider, Provider<LoginManager> loginManagerProvider) {
        return new LoginViewModelFactory(schedulerProviderProvider, loginManagerProvider);
    }

    /**
     * Builds the view model directly from dependencies the caller already holds, bypassing the
     * stored providers.
     */
    public static LoginViewModel newInstance(SchedulerProvider appSchedulerProvider, LoginManager loginManager) {
        return new LoginViewModel(appSchedulerProvider, loginManager);
    }

    @Override
    public LoginViewModel get() {
        return newInstance(schedulerProviderProvider.get(), loginManagerProvider.get());
    }
}
