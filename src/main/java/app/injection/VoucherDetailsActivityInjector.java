/*
 * Declares the dagger.android injector for VoucherDetailsActivity, with a nested public factory
 * type that creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherDetailsActivity;

public interface VoucherDetailsActivityInjector extends AndroidInjector<VoucherDetailsActivity> {

    public interface Builder extends AndroidInjector.Factory<VoucherDetailsActivity> {}

}
