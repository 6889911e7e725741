/*
 * Immutable button record; every field has a default, so callers may pass any subset of arguments.
 */
package app.buttons.model

data class ButtonItem(val id: Long = 0,
                      val label: String = "",
                      val segue: String = "",
                      val iconPath: String = "",
                      val lastUpdate: Long = 0,
                      val localPath: String? = null,
                      val webpageUrl: String? = null,
                      val ownerId: Long = 0 ) {

}
