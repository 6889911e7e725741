/*
 * Lets a window draw behind the system bars by setting its decor view's system UI flags, then pads
 * a view through an insets callback so its content clears the bars. The callbacks store the latest
 * top inset in the shared topInset field, and resetTopInsetFor installs a callback that returns
 * the top padding to the padding value the callback supplies.
 */
package galsatia.pgs.com.galsatia.utils.ui.toolbar

import android.view.View
import android.view.Window
import android.view.WindowInsets
import androidx.core.view.updatePadding
import app.ui.toolbar.InitialPadding
import app.ui.toolbar.doOnApplyWindowInsets

object TransparencyTool {
    /**
     * Shared by all callers; stays -1 until an insets callback writes it.
     */
    var topInset: Int = -1

    fun setBottomInset(inset: Int) {
    }

    fun betterSetupTransparency(window: Window? = null, view: View? = null, onTab: Boolean = false) {
        // SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        var flags = 1280

        if (onTab) {
            flags = flags or (1 shl 13) // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        window?.let {
            it.decorView.systemUiVisibility = flags
        }

        view?.let {
            it.doOnApplyWindowInsets { v: View, insets: WindowInsets, padding: InitialPadding ->
                topInset = insets.systemWindowInsetTop
                setBottomInset(insets.systemWindowInsetBottom)
                // Adds both insets to the supplied padding, e.g. padding.top 8 and a 24 px status
                // bar give top 32.
                v.updatePadding(
                    top = padding.top + insets.systemWindowInsetTop,
                    bottom = padding.bottom + insets.systemWindowInsetBottom
                )
            }
        }
    }

    /**
     * Bottom keeps the view's current padding, so only the top changes.
     */
    fun resetTopInsetFor(view: View?) {
        view?.let {
            it.doOnApplyWindowInsets { v: View, _: WindowInsets, padding: InitialPadding ->
                v.updatePadding(top = padding.top, bottom = v.paddingBottom)
            }
        }
    }

    fun setupTransparency(window: Window? = null, view: View? = null) {
        window?.let {
            it.decorView.systemUiVisibility = 1280
        }

        view?.let {
            it.doOnApplyWindowInsets { v: View, insets: WindowInsets, padding: InitialPadding ->
                topInset = insets.systemWindowInsetTop
                // Bottom keeps the view's current padding, so only the status bar inset is
                // applied.
                v.updatePadding(
                    top = padding.top + insets.systemWindowInsetTop,
                    bottom = v.paddingBottom
                )
            }
        }
    }
}
