/*
 * Exposes the app's package id and the device model name, either separately or together as a pair.
 */
package app.util

import com.galsatia.apps.redmountain.BuildConfig

class AppInfo {
    val packageName: String
        get() = BuildConfig.APPLICATION_ID

    val deviceName: String
        get() = deviceModel

    val packageAndDevice: Pair<String, String>
        get() = packageName to deviceName
}
