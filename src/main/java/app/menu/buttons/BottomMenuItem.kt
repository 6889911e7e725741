/*
 * Models the bottom-menu entries as a closed set that shares a label, an icon path and a click
 * callback. A messaging entry adds a mutable unread-message count, and a general button adds its
 * ButtonType and a mutable ButtonState.
 */
package app.menu.buttons

import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType

@Suppress("UndocumentedPublicClass")
sealed class BottomMenuItem(
    open val label: String,
    open val iconPath: String,
    open val onClick: () -> Unit
) {
    /**
     * As a data class it compares onClick by reference, so copies holding different lambda
     * instances are not equal.
     */
    data class MessagingButton(override val label: String,
                               override val iconPath: String,
                               var unreadMessagesCount: Int,
                               override val onClick: () -> Unit
    ) : BottomMenuItem(label, iconPath, onClick) {

    }

    data class BottomMenuButton(val type: ButtonType,
                                override val label: String,
                                override val iconPath: String,
                                var state: ButtonState,
                                override val onClick: () -> Unit
    ) : BottomMenuItem(label, iconPath, onClick) {

    }
}
