package galsatia.pgs.com.galsatia.components.repository

import app.cytarex.CytaRex
import app.cytarex.RxOptionals
import io.reactivex.functions.Function
import galsatia.pgs.com.galsatia.model.Daily

/**
 * Yields an empty optional when the daily, its location or the location id is null.
 */
object DailyPointIdMapper : Function<CytaRex<Daily>, CytaRex<Int?>> {
    override fun apply(daily: CytaRex<Daily>) = RxOptionals.wrap(daily.value?.location?.id)
}
