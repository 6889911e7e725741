/*
 * Declares the AndroidInjector for VoucherImageFragment, together with the nested Builder factory
 * that produces it.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherImageFragment;

public interface VoucherImageFragmentInjector extends AndroidInjector<VoucherImageFragment> {
    interface Builder extends AndroidInjector.Factory<VoucherImageFragment> {
    }
}
