/*
 * An RxJava Consumer singleton for Unit items that ignores every value.
 */
package galsatia.pgs.com.galsatia.features.home.view

import io.reactivex.functions.Consumer

object NoOpConsumer : Consumer<Unit> {
    override fun accept(t: Unit?) {}
}
