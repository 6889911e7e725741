/*
 * Loads fonts from the assets "fonts/" folder and keeps each one keyed by its file name.
 */
package app.util

import android.content.Context
import android.graphics.Typeface
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object TypefaceCache {
    private val cache: HashMap<String, Typeface?> = HashMap()

    fun loadTypeface(context: Context, fontFileName: String): Typeface? {
        var typeface: Typeface? = null

        if (!fontFileName.isNullOrBlank()) {
            typeface = cache[fontFileName]
            // A failed load is stored as null, which reads the same as a missing entry, so failed
            // fonts are looked up again on every call.
            if (typeface == null) {
                val availableFontsList = context.assets.list("fonts/")
                // Names not listed in the fonts folder are neither loaded nor cached, and the
                // method returns null.
                if (availableFontsList != null && availableFontsList.contains(fontFileName)) {
                    try {
                        typeface = Typeface.createFromAsset(context.assets, "fonts/$fontFileName")
                    } catch (e: Exception) {
                        LogUtils.logThrowable(e)
                    }
                    cache[fontFileName] = typeface
                }
            }
        }

        return typeface
    }
}
