/*
 * Turns an optional Daily into an optional location id, passing null to RxOptionals.wrap when the
 * Daily, its location or the id is absent.
 */
package galsatia.pgs.com.galsatia.components.repository

import app.optional.Optional
import app.optional.RxOptionals
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Daily

object DailyPointIdMapper : Function<Optional<Daily>, Optional<Int?>> {
    override fun apply(daily: Optional<Daily>) = RxOptionals.wrap(daily.value?.location?.id)
}
