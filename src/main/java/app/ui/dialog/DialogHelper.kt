/*
 * One shared helper, reached through Accessor.getOrCreate, tracks at most one progress dialog and
 * one alert dialog at a time. showRefreshDialog builds a non-cancelable progress dialog only while
 * isRefreshing is false. hideRefreshDialog clears that flag only after dismissing a dialog that is
 * still showing. showAlertDialog passes a builder from buildAlertDialog to showBuiltDialog, which
 * skips creation while an earlier alert is still visible.
 */
package app.ui.dialog

import android.app.Activity
import android.os.Handler
import ui.progress.ProgressDialog
import com.galsatia.apps.redmountain.R
import androidx.appcompat.app.AlertDialog
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class DialogHelper {

    private var progressDialog: ProgressDialog? = null
    /**
     * Stays true until hideRefreshDialog finds the progress dialog showing, and while true every
     * showRefreshDialog call is ignored.
     */
    private var isRefreshing = false

    private var alertDialog: AlertDialog? = null

    fun hideRefreshDialog() {
        LogUtils.logDebugForClass(DialogHelper::class.java, "Hiding refresh dialog")
        if (isRefreshing) {
            progressDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                    isRefreshing = false
                }
            }
        }
    }

    /**
     * With delayHide true, hideRefreshDialog runs 2000 ms later on the looper of the calling
     * thread, since Handler() binds to it.
     */
    fun showRefreshDialog(message: String, activity: Activity, delayHide: Boolean = false) {
        if (!isRefreshing) {
            LogUtils.logDebugForClass(DialogHelper::class.java, "Displaying refresh dialog")

            //Refreshing
            progressDialog = ProgressDialog(
                activity,
                R.style.AppAlertDialogStyle
            )
            progressDialog?.setMessage(message)
            // Back presses and outside touches cannot close it, so hideRefreshDialog is the only
            // exit the shown code provides.
            progressDialog?.setCancelable(false)
            progressDialog?.setCanceledOnTouchOutside(false)

            progressDialog?.show()
            isRefreshing = true

            if (delayHide) {
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        hideRefreshDialog()
                    }
                }, 2000)
            }
        }
    }

    private fun dismissAlertDialog() {
        alertDialog?.let {
            it.dismiss()
            alertDialog = null
        }
    }

    private fun showBuiltDialog(builder: AlertDialog.Builder) {
        // A request made while an alert is visible is dropped, not queued, and its builder is
        // discarded.
        if (alertDialog?.isShowing == true) {
            return
        }

        alertDialog = builder.create()
        alertDialog?.show()
    }

    interface ActionCallback {
        fun onConfirm()
    }

    private fun buildAlertDialog(
        title: String,
        txt: String,
        txtButton: String?,
        listener: ActionCallback?,
        activity: Activity
    ): AlertDialog.Builder {
        val builder =
            AlertDialog.Builder(activity)
        builder.setMessage(txt)
        builder.setTitle(title)

        // A null txtButton falls back to the R.string.ok text.
        var buttonTitle = txtButton ?: activity.resources.getString(R.string.ok)

        // The click dismisses the alert and drops the reference before the listener runs, so the
        // listener can open another alert.
        builder.setPositiveButton(buttonTitle) { _, _ ->
            dismissAlertDialog()
            listener?.onConfirm()
        }

        return builder
    }

    fun showAlertDialog(
        title: String,
        message: String,
        txtButton: String?,
        listener: ActionCallback?,
        activity: Activity
    ) {
        val builder = buildAlertDialog(title, message, txtButton, listener, activity)

        showBuiltDialog(builder)
    }

    companion object Accessor {
        private var instance: DialogHelper? = null

        /**
         * The first call creates the instance and every later call returns that same one, so all
         * callers share the dialog state above.
         */
        fun getOrCreate(): DialogHelper {
            if (instance == null) {
                instance =
                    DialogHelper()
            }

            return instance!!
        }
    }
}
