/*
 * Applies login-screen border styling from boolean resources and reports whether the build type
 * counts as release. When either border flag is set, the root view and status bar take the border
 * color and the inner background view takes the login background color. Padding on the root view
 * then lets the border show around it.
 */
package app.ui.login

import android.view.View
import android.view.Window
import com.galsatia.apps.redmountain.BuildConfig
import com.galsatia.apps.redmountain.R
import android.util.TypedValue

class LoginStyler {

    fun applyBorderStyle(rootView: View, backgroundView: View, window : Window) {
        val isTopBottomBorder = rootView.resources.getBoolean(R.bool.login_border_top_bottom)
        val isLeftRightBorder = rootView.resources.getBoolean(R.bool.login_border_left_right)

        if (isTopBottomBorder || isLeftRightBorder) {
            rootView.setBackgroundColor(rootView.context.getColor(R.color.login_border_color))
            window.statusBarColor = rootView.context.getColor(R.color.login_border_color)
            backgroundView.setBackgroundColor(rootView.context.getColor(R.color.login_background))

            // Both flags give an 8dp frame on all sides; top-bottom alone gives 16dp at the bottom
            // only; left-right alone changes the colors but leaves padding untouched. At density
            // 2.0, 8dp converts to 16px, truncated by toInt.
            if (isTopBottomBorder && isLeftRightBorder) {
                val dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, rootView.resources.displayMetrics).toInt()
                rootView.setPadding(dp, dp, dp, dp)
            } else if (isTopBottomBorder) {
                val dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, rootView.resources.displayMetrics).toInt()
                rootView.setPadding(0, 0, 0, dp)
            }
        }
    }

    fun isReleaseBuild() : Boolean {
        // Both the release and releaseLogs build types count as release.
        return BuildConfig.BUILD_TYPE == "release" || BuildConfig.BUILD_TYPE == "releaseLogs"
    }

    companion object {
        @JvmField
        val instance = LoginStyler()
    }
}
