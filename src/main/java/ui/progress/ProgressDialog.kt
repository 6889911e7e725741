/*
 * Shows an AlertDialog with a progress layout and a message. The message can be set at any time
 * and is copied into the view each time the dialog is shown.
 */
package ui.progress

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.galsatia.apps.redmountain.R

@Suppress("UndocumentedPublicClass")
class ProgressDialog(context: Context, theme: Int) : AlertDialog(context, theme) {

    private var message: String? = null
    private var messageView: TextView? = null

    init {
        // create() runs onCreate right away, so messageView is inflated as soon as the dialog is
        // constructed.
        create()
    }

    /**
     * Only stores the text and ignores null, keeping the previous message. The view is updated on
     * the next show.
     */
    override fun setMessage(message: CharSequence?) {
        if (message != null) {
            this.message = message.toString()
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreate(savedInstanceState: Bundle?) {
        val messageContainer = LayoutInflater.from(context).inflate(
            R.layout.dialog_progress, null, false)
        messageView = messageContainer.findViewById(R.id.progress_dialog_message_text)
        // This must come before super.onCreate, which installs the dialog's content view.
        setView(messageContainer)
        super.onCreate(savedInstanceState)
    }

    override fun show() {
        message?.let {
            messageView?.text = it
        }
        super.show()
    }
}
