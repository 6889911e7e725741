/*
 * A click listener that first notifies the view model's listener. It then sets target to GONE when
 * visible is true and to VISIBLE when it is false.
 */
package galsatia.pgs.com.galsatia.features.home.view

import android.view.View

class ToggleVisibilityListener(val visible: Boolean,
                               val model: MainViewModel,
                               val target: View,
                               val other: View) : View.OnClickListener {
    override fun onClick(v: View) {
        model.listener.onToggleClicked()

        target.visibility = if (!visible) View.VISIBLE else View.GONE
    }
}
