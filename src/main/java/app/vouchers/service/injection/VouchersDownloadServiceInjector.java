package app.vouchers.service.injection;

import app.buttons.VoucherRepository;

import galsatia.pgs.com.galsatia.features.directories.vouchers.service.VouchersDownloadService;

/**
 * Injection class to manually inject fields into {@link VouchersDownloadService}.
 */
public final class VouchersDownloadServiceInjector {
    /**
     * Writes the field directly, so it must run before the service reads assetRepo.
     */
    public static void injectAssetRepository(VouchersDownloadService instance, VoucherRepository assetRepository) {
        instance.assetRepo = assetRepository;
    }
}
