/*
 * Disables the positive button of the dialog passed to the constructor and greys its text once it
 * is shown, since AlertDialog only creates its buttons by then.
 */
package galsatia.pgs.com.galsatia.features.home.view

import android.content.DialogInterface
import android.graphics.Color
import androidx.appcompat.app.AlertDialog

class ClientsDialogShowListener(private val clientsDialog: AlertDialog) : DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        val button = clientsDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.isEnabled = false
        clientsDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY)
    }
}
