/*
 * Builds DoNotDisturbViewModel objects for dependency injection from two providers, one for
 * SchedulerProvider and one for GalsatiaRepository. The constructor and create() only store the
 * providers, and nothing is resolved until get() runs.
 */
package app.dnd.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.dnd.model.DoNotDisturbViewModel;

public final class DoNotDisturbViewModelFactory implements Factory<DoNotDisturbViewModel> {
    public final Provider<SchedulerProvider> appContextProvider;

    public final Provider<GalsatiaRepository> repositoryProvider;

    public DoNotDisturbViewModelFactory(Provider<SchedulerProvider> appContextProvider,
                                        Provider<GalsatiaRepository> repositoryProvider) {
        this.appContextProvider = appContextProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static DoNotDisturbViewModelFactory create(
            Provider<SchedulerProvider> appContextProvider,
            Provider<GalsatiaRepository> repositoryProvider) {
        return new DoNotDisturbViewModelFactory(appContextProvider, repositoryProvider);
    }

    public static DoNotDisturbViewModel newInstance(SchedulerProvider appContext,
                                                    GalsatiaRepository repository) {
        return new DoNotDisturbViewModel(appContext, repository);
    }

    @Override
    public DoNotDisturbViewModel get() {
        // Each call resolves both providers again and builds a new view model, so two calls give
        // two distinct instances. Java evaluates the arguments left to right, so the scheduler
        // provider is read first.
        return newInstance(appContextProvider.get(), repositoryProvider.get());
    }
}
