/*
 * Builds DailyActivityDetailsViewModel instances from five providers: a scheduler, an activity
 * repository, an itinerary holder, a download service starter and a broadcast manager. create
 * stores them in a new factory. get reads each provider once and passes the values to newInstance,
 * which calls the view model constructor with the same five arguments in the same order.
 */
package app.daily.factory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.ActivityRepository;
import app.inject.services.DownloadServiceStarter;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.dailyactivities.model.DailyActivityDetailsViewModel;

public final class DailyActivityDetailsViewModelFactory implements Factory<DailyActivityDetailsViewModel> {
   /**
    * contextProvider yields the SchedulerProvider and, below, navigatorProvider yields the
    * DownloadServiceStarter, so go by type, not by name, when wiring these.
    */
   public final Provider<SchedulerProvider> contextProvider;
   public final Provider<ActivityRepository> repositoryProvider;
   public final Provider<ItineraryHolder> holderProvider;
   public final Provider<DownloadServiceStarter> navigatorProvider;
   /**
    * Provides the LocalBroadcastManager value that newInstance passes on as localBroadcastManager.
    */
   public final Provider<LocalBroadcastManager> eventProvider;

   /**
    * No argument is checked for null here; a null provider only fails later, when get calls it.
    */
   public DailyActivityDetailsViewModelFactory(Provider<SchedulerProvider> contextProvider, Provider<ActivityRepository> repositoryProvider, Provider<ItineraryHolder> holderProvider, Provider<DownloadServiceStarter> navigatorProvider, Provider<LocalBroadcastManager> eventProvider) {
      this.contextProvider = contextProvider;
      this.repositoryProvider = repositoryProvider;
      this.holderProvider = holderProvider;
      this.navigatorProvider = navigatorProvider;
      this.eventProvider = eventProvider;
   }

   public static DailyActivityDetailsViewModelFactory create(Provider<SchedulerProvider> contextProvider, Provider<ActivityRepository> repositoryProvider, Provider<ItineraryHolder> holderProvider, Provider<DownloadServiceStarter> navigatorProvider, Provider<LocalBroadcastManager> eventProvider) {
      return new DailyActivityDetailsViewModelFactory(contextProvider, repositoryProvider, holderProvider, navigatorProvider, eventProvider);
   }

   /**
    * The order here is scheduler, repository, holder, starter, then LocalBroadcastManager, and get relies on it.
    */
   public static DailyActivityDetailsViewModel newInstance(SchedulerProvider schedulerProvider, ActivityRepository activityRepository, ItineraryHolder itineraryHolder, DownloadServiceStarter downloadServiceStarter, LocalBroadcastManager localBroadcastManager) { return new DailyActivityDetailsViewModel(schedulerProvider, activityRepository, itineraryHolder, downloadServiceStarter, localBroadcastManager); }

   /**
    * Every call builds a new view model because newInstance always uses new. The five dependencies
    * may still be shared if their providers return the same object.
    */
   @Override
   public DailyActivityDetailsViewModel get() {
      return newInstance(this.contextProvider.get(), this.repositoryProvider.get(), this.holderProvider.get(), this.navigatorProvider.get(), this.eventProvider.get());
   }
}
