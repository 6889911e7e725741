/*
 * Declares the AndroidInjector for VoucherTextFragment, together with the nested Builder factory
 * that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherTextFragment;

public interface VoucherTextFragmentInjector extends AndroidInjector<VoucherTextFragment> {
    interface Builder extends AndroidInjector.Factory<VoucherTextFragment> {
    }
}
