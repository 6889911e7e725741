/*
 * Sets up a custom toolbar layout and its ActionBar for share, main, login and back-navigation
 * screens. Each method shows or hides the layout's share and drawer ImageViews and sets the up
 * indicator. Several methods use !! on findViewById, so the layout must contain those views or a
 * NullPointerException is thrown. The methods are independent and each sets only part of the
 * state, so a screen ends up with the effect of the last calls made.
 */
package app.ui.toolbar

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.galsatia.apps.redmountain.R
import androidx.appcompat.app.ActionBar
import androidx.core.view.isVisible

object ToolbarStyler {
    fun setupShareToolbar(
        actionBar: ActionBar?,
        toolBar: Toolbar?,
        titleToShow: String?,
        doneButton: Boolean
    ) {
        if (toolBar == null) {
            return
        }

        // The toolbar layout must contain R.id.shareButton, or this throws.
        val shareButton = toolBar.findViewById<ImageView>(R.id.shareButton)!!
        shareButton.visibility = View.VISIBLE
        shareButton.setImageResource(R.drawable.ic_share_white_24dp)

        // Set the title
        if (titleToShow != null && titleToShow.isNotEmpty()) {
            val toolbarTitle = toolBar.findViewById<TextView>(R.id.inspirationsName)!!
            toolbarTitle.text = titleToShow
        }

        // In done mode the toolbar's own title is also set and a back arrow replaces the drawer
        // image.
        if (doneButton) {
            toolBar.title = titleToShow
            setBackArrow(actionBar)
        } else {
            setDrawerButton(actionBar, toolBar)
        }
    }

    private fun setDrawerButton(actionBar: ActionBar?, toolBar: Toolbar) {
        //Setting the drawable
        val drawerImageView = toolBar.findViewById<ImageView>(R.id.drawerButton)!!
        drawerImageView.visibility = View.VISIBLE
        drawerImageView.setImageResource(R.drawable.ic_action_menu)

        //Settings gravity of the title
        actionBar?.setDisplayOptions(Gravity.CENTER_VERTICAL)
    }

    fun setBackArrow(actionBar: ActionBar?) {
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun setupMainToolbar(
        actionBar: ActionBar,
        toolbar: Toolbar,
        drawerVisibility: Boolean
    ) {

        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowTitleEnabled(false)

        //Setting up the share button
        toolbar.findViewById<ImageView>(R.id.shareButton)?.visibility = View.VISIBLE

        //Setting up the drawer button
        toolbar.findViewById<ImageView>(R.id.drawerButton)?.let { it.isVisible = drawerVisibility }

        //Enabling the drawer
        if (drawerVisibility) {
            // This replaces all display option bits, including the up and title flags set a few
            // lines above.
            actionBar.setDisplayOptions(Gravity.CENTER_VERTICAL)
        } else {
            // Without the drawer only the indicator image changes, and the up button remains
            // enabled from above.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        }
    }

    fun setLoginDrawer(actionBar: ActionBar, toolbar: Toolbar) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayOptions(Gravity.CENTER_VERTICAL)

        val drawerImageView = toolbar.findViewById<ImageView>(R.id.drawerButton)!!
        drawerImageView.setImageResource(R.drawable.ic_action_menu_login)
        drawerImageView.visibility = View.VISIBLE
    }

    /**
     * With the default argument, the call enables the up button.
     */
    fun setDisplayHomeAsUp(actionBar: ActionBar, displayHomeAsUp: Boolean = true) {
        actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUp)
    }

    fun setBackNavigation(actionBar: ActionBar, toolbar: Toolbar, logoutButton: Boolean = false) {
        actionBar.setDisplayHomeAsUpEnabled(true)
        // Clears the ActionBar title text, leaving only the toolbar's custom views.
        actionBar.title = null
        val drawerImageView = toolbar.findViewById<ImageView>(R.id.drawerButton)!!
        drawerImageView.visibility = View.GONE

        // A logoutButton value of true picks ic_arrow_back_white, and false picks
        // ic_arrow_back_login.
        val resId = if (logoutButton) R.drawable.ic_arrow_back_white else R.drawable.ic_arrow_back_login
        actionBar.setHomeAsUpIndicator(resId)
    }
}
