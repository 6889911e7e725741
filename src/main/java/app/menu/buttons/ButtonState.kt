/*
 * Closed set of button states; only InProgress carries data, an int percentage.
 */
package app.menu.buttons

sealed class ButtonState {
    object Enabled : ButtonState()
    object Disabled : ButtonState()
    object Unavailable : ButtonState()
    data class InProgress(val percentage: Int) : ButtonState()
}
