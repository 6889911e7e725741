/*
 * An action that does nothing when invoked. DailyFragment gives it to menu buttons whose segue it
 * does not recognise.
 */
package galsatia.pgs.com.galsatia.features.daily.view

internal class NoOpAction private constructor() : () -> Unit {
    override fun invoke() {

    }

    companion object {
        val instance = NoOpAction()
    }
}
