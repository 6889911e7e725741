/*
 * Builds SavedTripsViewModel instances from seven providers through Dagger's Factory interface.
 * The constructor only stores the providers; nothing is resolved until get(), which calls each
 * provider once, in field order, and passes the seven results to newInstance. newInstance forwards
 * them unchanged to the SavedTripsViewModel constructor, so every get() call yields a new view
 * model, while whether the dependencies are shared depends on the providers. create is a static
 * shortcut to the constructor and takes its parameters in the same order.
 */
package app.injection.trips;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.inject.prefs.DownloadTaskManager;
import app.inject.services.DownloadServiceStarter;
import app.itinerary.sync.InspirationObservables;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.components.services.ReferenceHistoryService;
import galsatia.pgs.com.galsatia.features.trips.SavedTripsViewModel;
import galsatia.pgs.com.galsatia.rx.observables.ItineraryObservables;

public final class SavedTripsViewModel_Factory implements Factory<SavedTripsViewModel> {

    /**
     * The field order matches the parameter order of the constructor, create and newInstance. All
     * seven types differ, so the compiler rejects arguments passed in the wrong order.
     */
    public final Provider<SchedulerProvider> sessionProvider;
    public final Provider<GalsatiaRepository> repositoryProvider;
    public final Provider<ReferenceHistoryService> historyProvider;
    public final Provider<ItineraryObservables> observablesProvider;
    public final Provider<DownloadServiceStarter> serviceStarterProvider;
    public final Provider<DownloadTaskManager> downloadTaskManagerProvider;
    public final Provider<InspirationObservables> inspirationObservablesProvider;

    public SavedTripsViewModel_Factory(Provider<SchedulerProvider> sessionProvider,
        Provider<GalsatiaRepository> repositoryProvider,
        Provider<ReferenceHistoryService> historyProvider,
        Provider<ItineraryObservables> observablesProvider,
        Provider<DownloadServiceStarter> serviceStarterProvider,
        Provider<DownloadTaskManager> downloadTaskManagerProvider,
        Provider<InspirationObservables> inspirationObservablesProvider) {
        this.sessionProvider = sessionProvider;
        this.repositoryProvider = repositoryProvider;
        this.historyProvider = historyProvider;
        this.observablesProvider = observablesProvider;
        this.serviceStarterProvider = serviceStarterProvider;
        this.downloadTaskManagerProvider = downloadTaskManagerProvider;
        this.inspirationObservablesProvider = inspirationObservablesProvider;
    }

    @Override
    public SavedTripsViewModel get() {
        // Java evaluates the seven provider calls left to right, so the SchedulerProvider is
        // obtained first and the InspirationObservables last. If any provider throws, the later
        // ones are never called and no view model is created.
        return newInstance(
            sessionProvider.get(),
            repositoryProvider.get(),
            historyProvider.get(),
            observablesProvider.get(),
            serviceStarterProvider.get(),
            downloadTaskManagerProvider.get(),
            inspirationObservablesProvider.get());
    }

    public static SavedTripsViewModel_Factory create(Provider<SchedulerProvider> sessionProvider,
        Provider<GalsatiaRepository> repositoryProvider,
        Provider<ReferenceHistoryService> historyProvider,
        Provider<ItineraryObservables> observablesProvider,
        Provider<DownloadServiceStarter> serviceStarterProvider,
        Provider<DownloadTaskManager> downloadTaskManagerProvider,
        Provider<InspirationObservables> inspirationObservablesProvider){
        return new SavedTripsViewModel_Factory(
            sessionProvider,
            repositoryProvider,
            historyProvider,
            observablesProvider,
            serviceStarterProvider,
            downloadTaskManagerProvider,
            inspirationObservablesProvider);
    }

    /**
     * Lets a caller that already holds all seven dependencies build the view model directly. No
     * argument is checked here, so nulls reach the SavedTripsViewModel constructor unchanged.
     */
    public static SavedTripsViewModel newInstance(SchedulerProvider sessionProvider,
        GalsatiaRepository repositoryProvider,
        ReferenceHistoryService historyProvider,
        ItineraryObservables observablesProvider,
        DownloadServiceStarter serviceStarterProvider,
        DownloadTaskManager downloadTaskManagerProvider,
        InspirationObservables inspirationObservablesProvider){
        return new SavedTripsViewModel(
            sessionProvider,
            repositoryProvider,
            historyProvider,
            observablesProvider,
            serviceStarterProvider,
            downloadTaskManagerProvider,
            inspirationObservablesProvider);
    }
}
