/*
 * Declares the AndroidInjector for VouchersDownloadService, along with the nested Builder factory
 * that creates that injector.
 */
package app.injection;

import dagger.android.AndroidInjector;

import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService;

public interface VouchersDownloadServiceInjector extends AndroidInjector<VouchersDownloadService> {
    interface Builder extends AndroidInjector.Factory<VouchersDownloadService> {

    }
}
