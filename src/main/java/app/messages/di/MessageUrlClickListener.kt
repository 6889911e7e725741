/*
 * Click handler that opens the message's URL through the row view's context; the URL must be
 * non-null, which MessageAdapter ensures before attaching it.
 */
package app.messages.di

import android.view.View
import app.browser.openUrl

class MessageUrlClickListener(private val message: MessagingItem.MessageItem, private val view: View) : View.OnClickListener {

    override fun onClick(v: View) {
        view.context.openUrl(message.url!!)
    }
}
