/*
 * Declares the AndroidInjector for VoucherVideoFragment, together with the nested Builder factory
 * that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherVideoFragment;

public interface VoucherVideoFragmentInjector extends AndroidInjector<VoucherVideoFragment> {
    interface Builder extends AndroidInjector.Factory<VoucherVideoFragment> {
    }
}
