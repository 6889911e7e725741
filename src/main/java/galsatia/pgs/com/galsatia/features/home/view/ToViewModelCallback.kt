/*
 * A Kotlin function singleton with no arguments; invoking it does nothing.
 */
package galsatia.pgs.com.galsatia.features.home.view

object ToViewModelCallback : () -> Unit {
    override fun invoke() { }
}
