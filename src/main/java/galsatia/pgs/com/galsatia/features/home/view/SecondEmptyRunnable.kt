/*
 * Another RxJava Action singleton whose run does nothing at all.
 */
package galsatia.pgs.com.galsatia.features.home.view

import io.reactivex.functions.Action

object SecondEmptyRunnable : Action {
    override fun run() {}
}
