/*
 * Sends log messages to Android Logcat and to Firebase Crashlytics. The info and warning helpers
 * add a Crashlytics breadcrumb and also write to Logcat, while the debug helpers write only to
 * Logcat. Throwables are recorded as non-fatal Crashlytics exceptions unless forceCrashlytics is
 * false or the throwable is an ItineraryHolder.FirstLoginException. Download errors get custom
 * keys set before their exception is recorded.
 */
package galsatia.pgs.com.galsatia.utils.logs

import android.annotation.SuppressLint
import android.util.Log

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder
import galsatia.pgs.com.galsatia.components.services.downloaders.events.DownloadErrorEvent

@SuppressLint("LogNotTimber")
object LogUtils {

    fun logToCrashlytics(message: String) {
        Firebase.crashlytics.log(message)
    }

    /**
     * With forceCrashlytics false, the message goes to Logcat only.
     */
    fun logInfoWithTag(className: String, message: String, forceCrashlytics: Boolean = true) {
        if (forceCrashlytics) {
            logToCrashlytics("$className: $message")
        }
        Log.i(className, message)
    }

    fun <T : Any> logInfoForClass(classToGetName: Class<T>, msg: String?) {
        // A null msg becomes the text "Name: null", which is not empty and so is still logged.
        logInfo(classToGetName.simpleName + ": " + msg)
    }

    /**
     * A null or empty message is dropped completely: nothing reaches either Crashlytics or Logcat.
     */
    fun logInfo(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            logToCrashlytics(msg)
            Log.i("General", msg)
        }
    }

    /**
     * Debug output never reaches Crashlytics and always uses the fixed tag "Debug".
     */
    fun <T : Any> logDebugForClass(classToGetName: Class<T>, msg: String?) {
        if (!msg.isNullOrEmpty()) {
            Log.d("Debug", classToGetName.simpleName + ": " + msg)
        }
    }

    fun logDebugWithTag(className: String, message: String) {
        Log.d(className, message)
    }

    fun <T : Any> logWarningForClass(classToGetName: Class<T>, msg: String?) {
        logWarning(classToGetName.simpleName + ": " + msg)
    }

    fun logWarning(msg: String?) {
        if (!msg.isNullOrEmpty()) {
            logToCrashlytics(msg)
            Log.w("General", msg)
        }
    }

    fun logWarningWithTag(className: String, message: String) {
        logToCrashlytics("$className: $message")
        Log.w(className, message)
    }

    fun <T : Any> logErrorForClass(classToGetName: Class<T>, msg: String?) {
        if (!msg.isNullOrEmpty()) {
            // Class.toString gives "class " plus the fully qualified name, unlike the simpleName
            // used by the other helpers.
            Log.e("General", classToGetName.toString() + ": " + msg)
            Firebase.crashlytics.log(classToGetName.toString() + ": " + msg)
        }
    }

    fun recordExceptionToCrashlytics(e: Throwable) {
        Firebase.crashlytics.recordException(e)
    }

    fun logThrowable(e: Throwable, forceCrashlytics: Boolean = true, tag: String = "General") {
        // A FirstLoginException is never recorded to Crashlytics, but it is still written to
        // Logcat below.
        if (forceCrashlytics && e !is ItineraryHolder.FirstLoginException) {
            recordExceptionToCrashlytics(e)
        }

        // When the throwable has no message, its toString is logged instead.
        e.message?.let {
            Log.e(tag, it)
        } ?: let {
            Log.e(tag, e.toString())
        }
        e.printStackTrace()
    }

    fun logException(tag: String, e: Throwable, forceCrashlytics: Boolean = true) {
        logThrowable(e, forceCrashlytics, tag)
    }

    fun logException(e: Throwable) = logThrowable(e)

    fun logDownloadErrorToFabric(event: DownloadErrorEvent) {
        val crashlytics = Firebase.crashlytics
        // The keys are set before recordException so they are attached to this report. Crashlytics
        // also keeps them for later reports in the same session.
        crashlytics.setCustomKeys {
            key("ERROR_TYPE", event.errorType.name)
            key("DOWNLOAD_TYPE", event.downloadType)
        }
        event.message?.let {
            crashlytics.log(it)
            crashlytics.setCustomKey("CAUSE", it)
        }
        // A new Exception is built here, so the recorded stack trace points to this method, not to
        // where the download failed.
        crashlytics.recordException(Exception("DownloadErrorEvent, type: ${event.errorType.name}"))
    }

}
