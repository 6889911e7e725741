/*
 * Stores a ViewModelFactory for VoucherDetailsViewModel on a VoucherDetailsActivity by direct
 * assignment. That field holds no factory until this runs, and a second call overwrites it.
 */
package app.vouchers.view.injection;

import app.util.ViewModelFactory;

import galsatia.pgs.com.galsatia.features.directories.vouchers.model.VoucherDetailsViewModel;
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity;

/**
 * Injection class to manually inject fields into {@link VoucherDetailsActivity}.
 */
public final class VoucherDetailsActivityInjector {
    public static void injectViewModelFactory(VoucherDetailsActivity instance, ViewModelFactory<VoucherDetailsViewModel> viewModelInjectionFactory) {
        instance.viewModelInjectionFactory = viewModelInjectionFactory;
    }
}
