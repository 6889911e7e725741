/*
 * Builds device and app identification strings: a display model name, the Android ID, locale tags
 * and a user-agent line.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.os.ConfigurationCompat
import com.galsatia.apps.redmountain.BuildConfig

/**
 * Returns "" for null or empty input, otherwise upper-cases only the first character, e.g. "acme"
 * becomes "Acme".
 */
fun capitalize(string: String?): String =
    if (string.isNullOrEmpty()) {
        ""
    } else {
        val first = string[0]
        if (Character.isUpperCase(first)) {
            string
        } else {
            first.toUpperCase().toString() + string.substring(1)
        }
    }


@SuppressLint("HardwareIds")
fun getAndroidId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)


val deviceModel: String
    get() {
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER

        // Avoids repeating the manufacturer: model "X1" from "acme" gives "Acme X1", but a model
        // that already contains the manufacturer is only capitalized.
        return if (model.contains(manufacturer)) {
            capitalize(model)
        } else {
            "${capitalize(manufacturer)} $model"
        }
    }


fun getLanguageTag(context: Context): String =
    ConfigurationCompat.getLocales(context.resources.configuration).toLanguageTags()


/**
 * The format string takes OS release, SDK level, app id, version name, version code, device model
 * and Android ID, in that order.
 */
@SuppressLint("DefaultLocale")
fun getUserAgent(context: Context): String =
    String.format(
        "Android %s(%d); %s %s[%d]; Device:%s[%s];",
        Build.VERSION.RELEASE,
        Build.VERSION.SDK_INT,
        BuildConfig.APPLICATION_ID,
        BuildConfig.VERSION_NAME,
        BuildConfig.VERSION_CODE,
        deviceModel,
        getAndroidId(context)
    )
