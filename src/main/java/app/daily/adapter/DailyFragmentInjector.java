/*
 * Writes three values straight into fields of a DailyFragment: a DownloadTaskManager, an
 * OfflineMapPaths and a LocalBroadcastManager. Each has its own static method, nothing is checked,
 * and the calls may run in any order.
 */
package app.daily.adapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.inject.prefs.DownloadTaskManager;
import app.storage.files.OfflineMapPaths;

import galsatia.pgs.com.galsatia.features.daily.view.DailyFragment;

public final class DailyFragmentInjector {

    public static void injectDownloadTaskManager(DailyFragment dailyFragment, DownloadTaskManager downloadTaskManager) {
        dailyFragment.downloadTaskManager = downloadTaskManager;
    }

    /**
     * The OfflineMapPaths value lands in the field named internalFileUtils, so look for it under
     * that name in the fragment.
     */
    public static void injectInternalFileUtils(DailyFragment dailyFragment, OfflineMapPaths offlineMapPaths) {
        dailyFragment.internalFileUtils = offlineMapPaths;
    }

    /**
     * The parameter type is LocalBroadcastManager, taken as it stands; the fragment field must accept that same
     * type.
     */
    public static void injectLocalBroadcastManager(DailyFragment dailyFragment, LocalBroadcastManager localBroadcastManager) {
        dailyFragment.localBroadcastManager = localBroadcastManager;
    }
}
