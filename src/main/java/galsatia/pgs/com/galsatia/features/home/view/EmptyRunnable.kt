/*
 * An RxJava Action singleton whose run has an empty body.
 */
package galsatia.pgs.com.galsatia.features.home.view

import io.reactivex.functions.Action

object EmptyRunnable : Action {
    override fun run() {}
}
