/*
 * Checks location grants through ContextCompat; on Android 10 and later a grant of foreground
 * location alone counts as missing.
 */
package app.permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** Runtime permission checks. */
object PermissionUtils {

    /** True when fine location is granted and, from Android 10 on, background location as well. */
    fun hasLocationPermission(context: Context): Boolean {
        if (!isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) return false
        // Before API 29 there is no separate background permission, so fine location alone is
        // enough there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun isGranted(context: Context, permission: String): Boolean =
            ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
