/*
 * Supplies SummaryViewModel objects through Dagger's Factory interface. get() pulls a
 * SchedulerProvider and a GalsatiaRepository from the stored providers and hands them to
 * newInstance, so each call constructs a new view model.
 */
package app.injection.summary;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.summary.SummaryViewModel;

public final class SummaryViewModel_Factory implements Factory<SummaryViewModel> {

    public final Provider<SchedulerProvider> viewModelProvider;
    public final Provider<GalsatiaRepository> repositoryProvider;

    /**
     * The providers are stored as given and are not called until get(). A null provider therefore
     * fails only later, with a NullPointerException inside get().
     */
    public SummaryViewModel_Factory(Provider<SchedulerProvider> sessionProvider, Provider<GalsatiaRepository> repositoryProvider) {
        this.viewModelProvider = sessionProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public SummaryViewModel get() {
        return newInstance(viewModelProvider.get(), repositoryProvider.get());
    }

    public static SummaryViewModel_Factory create(Provider<SchedulerProvider> sessionProvider,
        Provider<GalsatiaRepository> repositoryProvider){
        return new SummaryViewModel_Factory(sessionProvider, repositoryProvider);
    }

    public static SummaryViewModel newInstance(SchedulerProvider sessionProvider,
        GalsatiaRepository repositoryProvider){
        return new SummaryViewModel(sessionProvider, repositoryProvider);
    }
}
