/*
 * Draws a view into an ARGB_8888 bitmap and saves it as a quality-100 JPEG in a "share" folder
 * under the app's files directory. It then hands the file URI to ShareHelper. The public entry
 * points differ only in which activities they accept and which view they draw. captureAndShare
 * links capture to saveAndShare, which returns without action on a null bitmap or file name and
 * logs any IOException.
 */
package app.ui.toolbar

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import galsatia.pgs.com.galsatia.components.base.activity.BaseActivity
import app.share.ShareHelper
import app.storage.files.closeQuietly
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import galsatia.pgs.com.galsatia.features.inspirations.view.activity.InspirationsActivity
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ScreenshotHelper {

    fun captureView(rootView: View): Bitmap {
        // The bitmap uses the view's current size, so a view not yet laid out has a width or
        // height of 0, and createBitmap then throws IllegalArgumentException.
        val bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        rootView.draw(canvas)

        return bitmap
    }

    private fun saveAndShare(activity: Activity, bitmap: Bitmap?, shareText: String?, fileName: String?) {
        if (bitmap == null || fileName == null) {
            return
        }
        try {
            val directory = File(activity.filesDir, "share")
            directory.mkdirs() // Make sure the directory exists

            // An existing file with the same name is overwritten, so each file name holds one
            // image.
            val file = File(directory, "${fileName}.jpg")

            val stream = FileOutputStream(file)
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                val uri = Uri.fromFile(file)

                ShareHelper().shareImage(activity, shareText, uri)
            } finally {
                // The stream is closed after the share call returns, whether or not compress or
                // sharing threw.
                closeQuietly(stream)
            }
        } catch (e: IOException) {
            LogUtils.logThrowable(e)
        }
    }

    fun shareScreenshot(activity: Activity, rootView: View, fileName: String) {
        // An activity matching neither type is ignored and nothing is captured.
        when(activity) {
            is BaseActivity -> captureAndShare(activity, rootView, fileName)
            is InspirationsActivity -> captureAndShare(activity, rootView, fileName)
        }
    }

    fun shareActivityScreenshot(activity: Activity, fileName: String) {
        if (activity is BaseActivity) {
            // Captures the whole window from its decor root rather than a single content view.
            captureAndShare(activity, activity.window.decorView.rootView, fileName)
        }
    }

    private fun captureAndShare(activity: Activity, rootView: View?, imageFileName: String?) {
        if (rootView == null) {
            return
        }

        val bitmap = captureView(rootView)
        saveAndShare(activity, bitmap, null, imageFileName)
    }
}
