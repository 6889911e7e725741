/*
 * Pairs a button type and click action with a starting state, Enabled by default.
 */
package app.menu.buttons

import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType

data class ButtonData(
    val type: ButtonType,
    val defaultState: ButtonState = ButtonState.Enabled,
    val action: () -> Unit
)
