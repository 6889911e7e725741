/*
 * Builds DirectorySearchViewModel instances from three providers: a SchedulerProvider, a
 * DirectoryRepository and a GalsatiaRepository. get reads each provider once and passes the values
 * to newInstance, which calls the view model constructor. create simply calls the constructor.
 */
package app.directories.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.DirectoryRepository;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;

/**
 * Builds dependency-injected instances of {@link DirectorySearchViewModel}.
 */
public final class DirectoryViewModelFactory implements Factory<DirectorySearchViewModel> {
    /**
     * contextProvider yields the SchedulerProvider; repositoryProvider here holds the
     * DirectoryRepository.
     */
    public final Provider<SchedulerProvider> contextProvider;
    public final Provider<DirectoryRepository> repositoryProvider;
    /**
     * Holds the GalsatiaRepository even though the name says group.
     */
    public final Provider<GalsatiaRepository> groupProvider;

    /**
     * Stores the three providers without checking them; a null provider surfaces only when get
     * calls it.
     */
    public DirectoryViewModelFactory(Provider<SchedulerProvider> contextProvider, Provider<DirectoryRepository> repositoryProvider, Provider<GalsatiaRepository> groupProvider) {
        this.contextProvider = contextProvider;
        this.repositoryProvider = repositoryProvider;
        this.groupProvider = groupProvider;
    }

    public static DirectoryViewModelFactory create(Provider<SchedulerProvider> contextProvider, Provider<DirectoryRepository> repositoryProvider, Provider<GalsatiaRepository> groupProvider) {
        return new DirectoryViewModelFactory(contextProvider, repositoryProvider, groupProvider);
    }

    /**
     * The DirectoryRepository comes before the GalsatiaRepository, the order
     * DirectorySearchViewModel expects.
     */
    public static DirectorySearchViewModel newInstance(SchedulerProvider schedulerProvider, DirectoryRepository directoryRepository, GalsatiaRepository galsatiaRepository) {
        return new DirectorySearchViewModel(schedulerProvider, directoryRepository, galsatiaRepository);
    }

    /**
     * A new DirectorySearchViewModel is made on every call, whatever the providers return.
     */
    @Override
    public DirectorySearchViewModel get() {
        return newInstance(this.contextProvider.get(), this.repositoryProvider.get(), this.groupProvider.get());
    }
}
