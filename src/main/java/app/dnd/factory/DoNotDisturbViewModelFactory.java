package app.dnd.factory;

import h.c.c;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.dnd.model.DoNotDisturbViewModel;

/**
 * Builds a DoNotDisturbViewModel on every get() from a scheduler and a repository provider. No
 * instance is held between calls.
 */
public final class DoNotDisturbViewModelFactory implements c<DoNotDisturbViewModel> {
    public final j.a.a<SchedulerProvider> appContextProvider;

    public final j.a.a<GalsatiaRepository> repositoryProvider;

    public DoNotDisturbViewModelFactory(j.a.a<SchedulerProvider> appContextProvider,
                                        j.a.a<GalsatiaRepository> repositoryProvider) {
        this.appContextProvider = appContextProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static DoNotDisturbViewModelFactory create(
            j.a.a<SchedulerProvider> appContextProvider,
            j.a.a<GalsatiaRepository> repositoryProvider) {
        // The order is the scheduler provider, then the repository provider, matching the
        // constructor.
        return new DoNotDisturbViewModelFactory(appContextProvider, repositoryProvider);
    }

    public static DoNotDisturbViewModel newInstance(SchedulerProvider appContext,
                                                    GalsatiaRepository repository) {
        // Change this together with get() if the view model's constructor changes.
        return new DoNotDisturbViewModel(appContext, repository);
    }

    @Override
    public DoNotDisturbViewModel get() {
        return newInstance(appContextProvider.get(), repositoryProvider.get());
    }
}
