package app.vouchers.factory;

import h.c.c;

import app.buttons.VoucherRepository;
import app.inject.services.DownloadServiceStarter;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel;

/**
 * Builds a new VoucherDetailsViewModel on each get() call from five providers. It keeps no
 * instance itself, so any sharing of the view model has to come from whoever holds this factory.
 */
public final class VoucherDetailsViewModelFactory implements c<VoucherDetailsViewModel> {
    /**
     * The field names do not match the provided types, for example SchedulerProvider behind
     * appContextProvider. The constructor argument order is what counts.
     */
    public final j.a.a<SchedulerProvider> appContextProvider;

    public final j.a.a<VoucherRepository> userSessionProvider;

    public final j.a.a<ItineraryHolder> itineraryHolderProvider;

    public final j.a.a<DownloadServiceStarter> settingsStoreProvider;

    public final j.a.a<f.s.a.a> tripStoreProvider;

    public VoucherDetailsViewModelFactory(j.a.a<SchedulerProvider> appContextProvider,
                                          j.a.a<VoucherRepository> userSessionProvider, j.a.a<ItineraryHolder> itineraryHolderProvider,
                                          j.a.a<DownloadServiceStarter> settingsStoreProvider,
                                          j.a.a<f.s.a.a> tripStoreProvider) {
        this.appContextProvider = appContextProvider;
        this.userSessionProvider = userSessionProvider;
        this.itineraryHolderProvider = itineraryHolderProvider;
        this.settingsStoreProvider = settingsStoreProvider;
        this.tripStoreProvider = tripStoreProvider;
    }

    public static VoucherDetailsViewModelFactory create(
            j.a.a<SchedulerProvider> appContextProvider,
            j.a.a<VoucherRepository> userSessionProvider,
            j.a.a<ItineraryHolder> itineraryHolderProvider,
            j.a.a<DownloadServiceStarter> settingsStoreProvider,
            j.a.a<f.s.a.a> tripStoreProvider) {
        // The arguments go through in the same order the constructor takes them. Swapping two
        // providers of the same erased type would still compile.
        return new VoucherDetailsViewModelFactory(appContextProvider, userSessionProvider, itineraryHolderProvider, settingsStoreProvider, tripStoreProvider);
    }

    public static VoucherDetailsViewModel newInstance(
            SchedulerProvider appContext,
            VoucherRepository userSession,
            ItineraryHolder itineraryHolder,
            DownloadServiceStarter settingsStore,
            f.s.a.a tripStore) {
        // This is the one place where the view model's constructor order is fixed. A new
        // dependency has to be added here, in get(), and in create.
        return new VoucherDetailsViewModel(appContext, userSession, itineraryHolder, settingsStore, tripStore);
    }

    @Override
    public VoucherDetailsViewModel get() {
        // Every provider is read again on each call. Unscoped bindings therefore give a fresh
        // dependency to every view model.
        return newInstance(appContextProvider.get(), userSessionProvider.get(), itineraryHolderProvider.get(), settingsStoreProvider.get(), tripStoreProvider.get());
    }
}
