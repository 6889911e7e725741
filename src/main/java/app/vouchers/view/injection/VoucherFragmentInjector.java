/*
 * Fills two fields of a VoucherFragment, a DownloadTaskManager and an ItineraryHolder, by direct
 * assignment. Both setters are generic over the fragment's ViewBinding type VB, so they accept a
 * fragment of any binding type, and their order does not matter.
 */
package app.vouchers.view.injection;

import androidx.viewbinding.ViewBinding;

import app.inject.prefs.DownloadTaskManager;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.vouchers.view.VoucherFragment;

/**
 * Injection class to manually inject fields into {@link VoucherFragment}.
 */
public final class VoucherFragmentInjector {
    public static <VB extends ViewBinding> void injectDownloadTaskManager(VoucherFragment<VB> instance, DownloadTaskManager downloadTaskManager) {
        instance.downloadTaskManager = downloadTaskManager;
    }

    public static <VB extends ViewBinding> void injectItineraryHolder(VoucherFragment<VB> instance, ItineraryHolder itineraryHolder) {
        instance.itineraryHolder = itineraryHolder;
    }
}
