/*
 * Stores a ViewModelFactory for VouchersListViewModel on a VouchersListActivity with one direct
 * assignment and no check. A null factory is stored as it is, and a later call replaces the stored
 * factory.
 */
package app.vouchers.view.injection;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VouchersListViewModel;
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity;

/**
 * Injection class to manually inject fields into {@link VouchersListActivity}.
 */
public final class VouchersListActivityInjector {
    public static void injectViewModelFactory(VouchersListActivity instance, ViewModelFactory<VouchersListViewModel> viewModelInjectionFactory) {
        instance.viewModelInjectionFactory = viewModelInjectionFactory;
    }
}
