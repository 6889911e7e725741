/*
 * Builds DirectoryListViewModel instances from a SchedulerProvider, a GalsatiaRepository and a
 * DirectoryRepository held as providers. create and the constructor only store them. get pulls one
 * value from each and passes them, in that order, to newInstance, which calls the view model
 * constructor.
 */
package app.directories.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.DirectoryRepository;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryListViewModel;

/**
 * Builds dependency-injected instances of {@link DirectoryListViewModel}.
 */
public final class DirectoryListViewModelFactory implements Factory<DirectoryListViewModel> {
   /**
    * Here repositoryProvider holds the GalsatiaRepository and groupProvider the DirectoryRepository,
    * the reverse of DirectoryViewModelFactory.
    */
   public final Provider<SchedulerProvider> contextProvider;
   public final Provider<GalsatiaRepository> repositoryProvider;
   public final Provider<DirectoryRepository> groupProvider;

   /**
    * Providers are stored as given with no null checks, so a missing binding only shows up as a
    * failure when get runs.
    */
   public DirectoryListViewModelFactory(Provider<SchedulerProvider> contextProvider, Provider<GalsatiaRepository> repositoryProvider, Provider<DirectoryRepository> groupProvider) {
      this.contextProvider = contextProvider;
      this.repositoryProvider = repositoryProvider;
      this.groupProvider = groupProvider;
   }

   public static DirectoryListViewModelFactory create(Provider<SchedulerProvider> contextProvider, Provider<GalsatiaRepository> repositoryProvider, Provider<DirectoryRepository> groupProvider) {
      return new DirectoryListViewModelFactory(contextProvider, repositoryProvider, groupProvider);
   }

   /**
    * The GalsatiaRepository comes before the DirectoryRepository, the reverse of
    * DirectorySearchViewModel's order.
    */
   public static DirectoryListViewModel newInstance(SchedulerProvider schedulerProvider,
                                                    GalsatiaRepository galsatiaRepository,
                                                    DirectoryRepository directoryRepository) {
      return new DirectoryListViewModel(schedulerProvider, galsatiaRepository, directoryRepository);
   }

   /**
    * Each call returns a new view model. Because the two repository types differ, a swapped
    * argument here would fail to compile rather than silently mix them up.
    */
   @Override
   public DirectoryListViewModel get() {
      return newInstance(this.contextProvider.get(), this.repositoryProvider.get(), this.groupProvider.get());
   }
}
