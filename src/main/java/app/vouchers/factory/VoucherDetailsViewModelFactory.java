/*
 * Builds VoucherDetailsViewModel objects for dependency injection from five providers. The
 * constructor and create() only store the providers. get() resolves each provider and hands the
 * results to newInstance, which passes them to the view model constructor in the declared order.
 * No value is cached, so each get() call yields a new view model.
 */
package app.vouchers.factory;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.VoucherRepository;
import app.inject.services.DownloadServiceStarter;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel;

public final class VoucherDetailsViewModelFactory implements Factory<VoucherDetailsViewModel> {
    public final Provider<SchedulerProvider> appContextProvider;

    /**
     * Yields the VoucherRepository, which the view model constructor receives as its second
     * argument.
     */
    public final Provider<VoucherRepository> userSessionProvider;

    public final Provider<ItineraryHolder> itineraryHolderProvider;

    /**
     * Yields the DownloadServiceStarter, which is passed fourth.
     */
    public final Provider<DownloadServiceStarter> settingsStoreProvider;

    /**
     * Yields the LocalBroadcastManager, which is passed last.
     */
    public final Provider<LocalBroadcastManager> tripStoreProvider;

    public VoucherDetailsViewModelFactory(Provider<SchedulerProvider> appContextProvider,
                                          Provider<VoucherRepository> userSessionProvider, Provider<ItineraryHolder> itineraryHolderProvider,
                                          Provider<DownloadServiceStarter> settingsStoreProvider,
                                          Provider<LocalBroadcastManager> tripStoreProvider) {
        this.appContextProvider = appContextProvider;
        this.userSessionProvider = userSessionProvider;
        this.itineraryHolderProvider = itineraryHolderProvider;
        this.settingsStoreProvider = settingsStoreProvider;
        this.tripStoreProvider = tripStoreProvider;
    }

    public static VoucherDetailsViewModelFactory create(
            Provider<SchedulerProvider> appContextProvider,
            Provider<VoucherRepository> userSessionProvider,
            Provider<ItineraryHolder> itineraryHolderProvider,
            Provider<DownloadServiceStarter> settingsStoreProvider,
            Provider<LocalBroadcastManager> tripStoreProvider) {
        return new VoucherDetailsViewModelFactory(appContextProvider, userSessionProvider, itineraryHolderProvider, settingsStoreProvider, tripStoreProvider);
    }

    public static VoucherDetailsViewModel newInstance(
            SchedulerProvider appContext,
            VoucherRepository userSession,
            ItineraryHolder itineraryHolder,
            DownloadServiceStarter settingsStore,
            LocalBroadcastManager tripStore) {
        // The view model constructor takes these five arguments by position, so this order must
        // stay as it is: scheduler, voucher repository, itinerary holder, download service
        // starter, broadcast manager.
        return new VoucherDetailsViewModel(appContext, userSession, itineraryHolder, settingsStore, tripStore);
    }

    @Override
    public VoucherDetailsViewModel get() {
        // Resolves all five providers left to right on every call.
        return newInstance(appContextProvider.get(), userSessionProvider.get(), itineraryHolderProvider.get(), settingsStoreProvider.get(), tripStoreProvider.get());
    }
}
