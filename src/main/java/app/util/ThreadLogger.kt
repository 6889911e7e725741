/*
 * Logs an action under a class-name tag. The message records whether the call runs on the main
 * looper's thread and the current stack depth, which includes the logger's own frames.
 */
package app.util

import android.os.Looper
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

object ThreadLogger {

    fun isOnMainThread() = Looper.myLooper() == Looper.getMainLooper()

    fun getStackDepth() = Thread.currentThread().stackTrace.size

    fun <T> logForClass(classToGetName: Class<T>, action: String) {
        logMessage(classToGetName.simpleName, action)
    }

    fun logMessage(className: String, action: String) {
        val message = "$action on mainThread=${isOnMainThread()} stack=${getStackDepth()}"
        LogUtils.logInfoWithTag(className, message)
    }
}
