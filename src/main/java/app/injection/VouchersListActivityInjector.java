/*
 * Declares the dagger.android injector for VouchersListActivity, with a nested public factory that
 * creates it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VouchersListActivity;

public interface VouchersListActivityInjector extends AndroidInjector<VouchersListActivity> {

    public interface Builder extends AndroidInjector.Factory<VouchersListActivity> {}

}
