/*
 * Writes a DownloadTaskManager and an ItineraryHolder into a DirectoryFragment of any view binding
 * type VB. Each field has its own static method, nothing is checked, and the calls may run in any
 * order.
 */
package app.directory.view.inject;

import androidx.viewbinding.ViewBinding;

import app.inject.prefs.DownloadTaskManager;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.features.directories.directory.view.DirectoryFragment;

public final class DirectoryFragmentInjector {

    /**
     * The method name says events, but it sets downloadTaskManager.
     */
    public static <VB extends ViewBinding> void injectFragmentEvents(DirectoryFragment<VB> directoryFragment, DownloadTaskManager downloadTaskManager) {
        directoryFragment.downloadTaskManager = downloadTaskManager;
    }

    public static <VB extends ViewBinding> void injectFragmentHolder(DirectoryFragment<VB> directoryFragment, ItineraryHolder itineraryHolder) {
        directoryFragment.itineraryHolder = itineraryHolder;
    }
}
