/*
 * Reports a tapped button to a listener by its id.
 */
package app.buttons.model

interface ButtonCallback {
    fun onButtonTapped(id: Long)
}
