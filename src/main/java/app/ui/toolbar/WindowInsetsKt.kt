package app.ui.toolbar

import android.view.View
import android.view.WindowInsets

///////////////////////////////////////////////////////////////////////////
// Helpers for View
///////////////////////////////////////////////////////////////////////////

/**
 * Sets a [View.OnApplyWindowInsetsListener] which captures the [InitialPadding] of the view.
 *
 * The given `f` also receives a snapshot of this initial padding so that it doesn't
 * matter when you call [View.requestApplyInsets], we will always apply the correct
 * padding to the view(s).
 *
 * In addition, this function also requests that insets are applied to the view. This means
 * that this function can be used as a replacement for [View.requestApplyInsets] too.
 */
fun View.doOnApplyWindowInsets(
    f: (View, WindowInsets, InitialPadding) -> Unit
) {
    // Create a snapshot of the view's padding state
    val initialPadding = recordInitialPaddingForView(this)
    // Set an actual OnApplyWindowInsetsListener which proxies to the given
    // lambda, also passing in the original padding state
    setOnApplyWindowInsetsListener { v, insets ->
        f(v, insets, initialPadding)
        // Always return the insets, so that children can also use them
        insets
    }
    // request some insets
    requestApplyInsetsWhenAttached()
}

/**
 * Taken once, when the listener is installed, so later insets never build on padding the listener
 * itself set.
 */
private fun recordInitialPaddingForView(view: View) = InitialPadding(
    view.paddingLeft, view.paddingTop, view.paddingRight, view.paddingBottom
)

/**
 * Call [View.requestApplyInsets] in a safe away. If we're attached it calls it straight-away.
 * If not it sets an [View.OnAttachStateChangeListener] and waits to be attached before calling
 * [View.requestApplyInsets].
 */
fun View.requestApplyInsetsWhenAttached() {
    // requestApplyInsets on a detached view would never reach the listener, so the request waits
    // until the view is attached.
    if (isAttachedToWindow) {
        // We're already attached, just request as normal
        requestApplyInsets()
    } else {
        // We're not attached to the hierarchy, add a listener to
        // request when we are
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // The listener removes itself so the request happens only on the first attach.
                v.removeOnAttachStateChangeListener(this)
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) = Unit
        })
    }
}
