/*
 * Builds VouchersListViewModel objects for dependency injection from providers for
 * SchedulerProvider, VoucherRepository and GalsatiaRepository. The constructor and create() only
 * store the providers. Nothing is resolved until get(), which reads all three and passes them
 * through newInstance to the view model constructor.
 */
package app.vouchers.factory;

import dagger.internal.Factory;

import javax.inject.Provider;

import app.buttons.VoucherRepository;
import app.util.SchedulerProvider;

import galsatia.pgs.com.galsatia.components.repository.GalsatiaRepository;
import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VouchersListViewModel;

public final class VouchersListViewModelFactory implements Factory<VouchersListViewModel> {
    public final Provider<SchedulerProvider> appContextProvider;

    /**
     * Yields the VoucherRepository, which the view model receives as its second argument.
     */
    public final Provider<VoucherRepository> userSessionProvider;

    public final Provider<GalsatiaRepository> repositoryProvider;

    public VouchersListViewModelFactory(Provider<SchedulerProvider> appContextProvider,
                                        Provider<VoucherRepository> userSessionProvider, Provider<GalsatiaRepository> repositoryProvider) {
        this.appContextProvider = appContextProvider;
        this.userSessionProvider = userSessionProvider;
        this.repositoryProvider = repositoryProvider;
    }

    public static VouchersListViewModelFactory create(
            Provider<SchedulerProvider> appContextProvider,
            Provider<VoucherRepository> userSessionProvider,
            Provider<GalsatiaRepository> repositoryProvider) {
        return new VouchersListViewModelFactory(appContextProvider, userSessionProvider, repositoryProvider);
    }

    /**
     * Can be used directly with ready objects when no providers are at hand.
     */
    public static VouchersListViewModel newInstance(SchedulerProvider appContext,
                                                    VoucherRepository userSession,
                                                    GalsatiaRepository repository) {
        return new VouchersListViewModel(appContext, userSession, repository);
    }

    @Override
    public VouchersListViewModel get() {
        // Each call resolves the providers again, left to right, and returns a distinct view model
        // instance.
        return newInstance(appContextProvider.get(), userSessionProvider.get(), repositoryProvider.get());
    }
}
