/*
 * Selectable icon entries in two forms, one built from string and drawable resource ids and one
 * from a text label and a local file path. Both carry an id and a mutable isSelected flag.
 */
package app.util

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

sealed class IconItem(open val id: Int, open var isSelected: Boolean) {

    data class StaticPoiIconItem(
        override val id: Int,
        @StringRes val labelResId: Int,
        @DrawableRes val iconResId: Int,
        override var isSelected: Boolean
    ) : IconItem(id, isSelected)

    data class PoiIconItem(
        override val id: Int,
        val label: String,
        val localPath: String,
        override var isSelected: Boolean
    ) : IconItem(id, isSelected)
}
