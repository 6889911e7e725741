/*
 * Builds DailyActivitiesListViewModel instances from three injected providers: a
 * SchedulerProvider, an ActivityRepository and a GalsatiaRepository. create wraps the providers in
 * a new factory. get pulls one value from each provider and hands them to newInstance, which calls
 * the view model constructor with the same three arguments in the same order.
 */
package app.daily.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.ActivityRepository;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivitiesListViewModel;

public final class DailyActivitiesListViewModelFactory implements Factory<DailyActivitiesListViewModel> {
   /**
    * Despite its name, this provider supplies the SchedulerProvider, the first constructor
    * argument.
    */
   public final Provider<SchedulerProvider> contextProvider;
   public final Provider<ActivityRepository> repositoryProvider;
   public final Provider<GalsatiaRepository> galsatiaRepositoryProvider;

   public DailyActivitiesListViewModelFactory(Provider<SchedulerProvider> contextProvider, Provider<ActivityRepository> repositoryProvider, Provider<GalsatiaRepository> galsatiaRepositoryProvider) {
      this.contextProvider = contextProvider;
      this.repositoryProvider = repositoryProvider;
      this.galsatiaRepositoryProvider = galsatiaRepositoryProvider;
   }

   public static DailyActivitiesListViewModelFactory create(Provider<SchedulerProvider> contextProvider, Provider<ActivityRepository> repositoryProvider, Provider<GalsatiaRepository> galsatiaRepositoryProvider) {
      return new DailyActivitiesListViewModelFactory(contextProvider, repositoryProvider, galsatiaRepositoryProvider);
   }

   public static DailyActivitiesListViewModel newInstance(SchedulerProvider schedulerProvider, ActivityRepository activityRepository, GalsatiaRepository galsatiaRepository) {
      return new DailyActivitiesListViewModel(schedulerProvider, activityRepository, galsatiaRepository);
   }

   /**
    * Each call asks every provider once, left to right in field order, and always builds a new
    * view model. Whether the dependencies inside are shared depends on what the providers return.
    */
   @Override
   public DailyActivitiesListViewModel get() {
      return newInstance(this.contextProvider.get(), this.repositoryProvider.get(), this.galsatiaRepositoryProvider.get());
   }
}
