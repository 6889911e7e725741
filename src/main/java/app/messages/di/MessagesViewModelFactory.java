/*
 * Builds MessagesViewModel objects for injection from three stored providers: a scheduler source,
 * a GalsatiaRepository and a MainRepository. On each get() call the factory pulls one value from
 * every provider and forwards all three to newInstance. newInstance invokes the view model
 * constructor, so every call produces a separate view model.
 */
package app.messages.di;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.components.repository.main.MainRepository;
import galsatia.pgs.com.galsatia.features.messages.MessagesViewModel;

public final class MessagesViewModelFactory implements Factory<MessagesViewModel> {
    public final Provider<SchedulerProvider> schedulerProviderProvider;
    public final Provider<GalsatiaRepository> repositoryProvider;
    /**
     * Both repositories are supplied through separate providers, so the view model receives two
     * independent repository dependencies.
     */
    public final Provider<MainRepository> mainRepositoryProvider;

    public MessagesViewModelFactory(Provider<SchedulerProvider> schedulerProviderProvider, Provider<GalsatiaRepository> repositoryProvider, Provider<MainRepository> mainRepositoryProvider) {
        this.schedulerProviderProvider = schedulerProviderProvider;
        this.repositoryProvider = repositoryProvider;
        this.mainRepositoryProvider = mainRepositoryProvider;
    }

    /**
     * The create method only wraps the constructor and keeps the same argument order as the
     * constructor.
     */
    public static MessagesViewModelFactory create(Provider<SchedulerProvider> schedulerProviderProvider, Provider<GalsatiaRepository> repositoryProvider, Provider<MainRepository> mainRepositoryProvider) {
        return new MessagesViewModelFactory(schedulerProviderProvider, repositoryProvider, mainRepositoryProvider);
    }

    /**
     * Direct construction path; the order of the scheduler, then GalsatiaRepository, then
     * MainRepository must follow the constructor.
     */
    public static MessagesViewModel newInstance(SchedulerProvider appSchedulerProvider, GalsatiaRepository repository, MainRepository mainRepository) {
        return new MessagesViewModel(appSchedulerProvider, repository, mainRepository);
    }

    @Override
    public MessagesViewModel get() {
        // The providers are called in the argument order that newInstance expects. Swapping the
        // two repository calls would not compile, because their types differ.
        return newInstance(schedulerProviderProvider.get(), repositoryProvider.get(), mainRepositoryProvider.get());
    }
}
