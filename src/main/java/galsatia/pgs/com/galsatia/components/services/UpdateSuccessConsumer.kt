/*
 * Success handler for token registration; the Unit result needs no further action.
 */
package galsatia.pgs.com.galsatia.components.services

import io.reactivex.functions.Consumer

object UpdateSuccessConsumer : Consumer<Unit> {
    override fun accept(unit: Unit) {}
}
