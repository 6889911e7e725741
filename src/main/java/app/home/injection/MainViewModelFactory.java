/*
 * Builds MainViewModel objects for dependency injection from three providers: SchedulerProvider,
 * MainRepository and GalsatiaRepository. The constructor and create() only keep the providers.
 * get() resolves all three and passes them to newInstance, which calls the view model constructor
 * in that same order.
 */
package app.home.injection;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository;
import galsatia.pgs.com.galsatia.features.home.view.MainViewModel;

public final class MainViewModelFactory implements Factory<MainViewModel> {
    public final Provider<SchedulerProvider> appContextProvider;

    /**
     * MainRepository and GalsatiaRepository are separate dependencies. Both are passed to the view
     * model.
     */
    public final Provider<MainRepository> mainRepositoryProvider;

    public final Provider<GalsatiaRepository> repositoryProvider;

    public MainViewModelFactory(Provider<SchedulerProvider> appContextProvider,
                                Provider<MainRepository> mainRepositoryProvider, Provider<GalsatiaRepository> repositoryProvider) {
        this.appContextProvider = appContextProvider;
        this.mainRepositoryProvider = mainRepositoryProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static MainViewModelFactory create(
            Provider<SchedulerProvider> appContextProvider,
            Provider<MainRepository> mainRepositoryProvider,
            Provider<GalsatiaRepository> repositoryProvider) {
        return new MainViewModelFactory(appContextProvider, mainRepositoryProvider, repositoryProvider);
    }

    /**
     * Can be called directly with ready objects, without going through the providers. The argument
     * order must match the MainViewModel constructor: scheduler first, then MainRepository, then
     * GalsatiaRepository.
     */
    public static MainViewModel newInstance(SchedulerProvider appContext,
                                            MainRepository mainRepository,
                                            GalsatiaRepository repository) {
        return new MainViewModel(appContext, mainRepository, repository);
    }

    @Override
    public MainViewModel get() {
        // Builds a fresh view model on every call and reads the three providers left to right.
        return newInstance(appContextProvider.get(), mainRepositoryProvider.get(), repositoryProvider.get());
    }
}
