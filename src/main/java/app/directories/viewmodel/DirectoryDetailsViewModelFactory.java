/*
 * Builds DirectoryDetailsViewModel instances from five providers: a scheduler, a
 * DirectoryRepository, an itinerary holder, a download service starter and a
 * LocalBroadcastManager. The constructor and create only store the providers. Nothing is resolved
 * until get, which reads each provider once in field order and passes the five values to
 * newInstance. newInstance is static, so it can also be called directly with plain values and no
 * providers.
 */
package app.directories.viewmodel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.DirectoryRepository;
import app.inject.services.DownloadServiceStarter;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.directory.model.DirectoryDetailsViewModel;

/**
 * Builds dependency-injected instances of {@link DirectoryDetailsViewModel}.
 */
public final class DirectoryDetailsViewModelFactory implements Factory<DirectoryDetailsViewModel> {
   /**
    * contextProvider yields the SchedulerProvider and groupProvider the DirectoryRepository;
    * navigatorProvider below yields the DownloadServiceStarter.
    */
   public final Provider<SchedulerProvider> contextProvider;
   public final Provider<DirectoryRepository> groupProvider;
   public final Provider<ItineraryHolder> holderProvider;
   public final Provider<DownloadServiceStarter> navigatorProvider;
   /**
    * Provides the LocalBroadcastManager value that newInstance receives as its fifth argument, named
    * searchHistory there.
    */
   public final Provider<LocalBroadcastManager> eventProvider;

   /**
    * The five providers are kept exactly as given; a null one is not caught here and only fails
    * when get calls it.
    */
   public DirectoryDetailsViewModelFactory(Provider<SchedulerProvider> contextProvider, Provider<DirectoryRepository> groupProvider,
                                           Provider<ItineraryHolder> holderProvider, Provider<DownloadServiceStarter> navigatorProvider,
                                           Provider<LocalBroadcastManager> eventProvider) {
      this.contextProvider = contextProvider;
      this.groupProvider = groupProvider;
      this.holderProvider = holderProvider;
      this.navigatorProvider = navigatorProvider;
      this.eventProvider = eventProvider;
   }

   /**
    * create does the same as calling the constructor and adds no caching or checks.
    */
   public static DirectoryDetailsViewModelFactory create(Provider<SchedulerProvider> contextProvider,
                                                         Provider<DirectoryRepository> groupProvider,
                                                         Provider<ItineraryHolder> holderProvider,
                                                         Provider<DownloadServiceStarter> navigatorProvider,
                                                         Provider<LocalBroadcastManager> eventProvider) {
      return new DirectoryDetailsViewModelFactory(contextProvider, groupProvider, holderProvider, navigatorProvider, eventProvider);
   }

   /**
    * Parameter order must stay scheduler, repository, holder, starter, LocalBroadcastManager to match both get
    * and the view model constructor.
    */
   public static DirectoryDetailsViewModel newInstance(SchedulerProvider schedulerProvider,
                                                       DirectoryRepository directoryRepository,
                                                       ItineraryHolder itineraryHolder,
                                                       DownloadServiceStarter downloadServiceStarter,
                                                       LocalBroadcastManager searchHistory) {
      return new DirectoryDetailsViewModel(schedulerProvider, directoryRepository, itineraryHolder, downloadServiceStarter, searchHistory);
   }

   /**
    * A new view model comes back on every call, since newInstance always uses new; the providers
    * decide whether the dependencies inside are shared.
    */
   @Override
   public DirectoryDetailsViewModel get() {
      // All five argument types differ, so a mix-up in this argument order is caught at compile
      // time rather than passing the wrong object.
      return newInstance(this.contextProvider.get(), this.groupProvider.get(), this.holderProvider.get(), this.navigatorProvider.get(), this.eventProvider.get());
   }
}
