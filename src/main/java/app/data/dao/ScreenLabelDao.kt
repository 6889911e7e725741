/*
 * Saves per-screen labels for an itinerary and reads one label back by itinerary and screen value.
 * Both save paths attach the itinerary to each label before writing it, so the itinerary_id column
 * used by getLabelForScreen is filled.
 */
package app.data.dao

import app.optional.Optional
import app.optional.RxOptionals
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import io.reactivex.Observable
import io.reactivex.Single
import galsatia.pgs.com.galsatia.features.Screen
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.ScreenLabel
import galsatia.pgs.com.galsatia.utils.logs.LogUtils
import java.sql.SQLException

class ScreenLabelDao(dao: Dao<ScreenLabel, Int>) : RuntimeExceptionDao<ScreenLabel, Int>(dao) {

    fun saveAllForItinerary(itinerary: Itinerary, screenLabels: List<ScreenLabel>): Single<List<ScreenLabel>> {
        // Nothing is written until the returned Single is subscribed; the labels are then created
        // in list order and emitted as one list.
        return Observable.fromIterable(screenLabels)
            .doOnNext { label ->
                createLabel(label, itinerary)
            }.toList()
    }

    private fun createLabel(label: ScreenLabel, itinerary: Itinerary) {
        label.setItinerary(itinerary)
        create(label)
        LogUtils.logInfoForClass(ScreenLabelDao::class.java, "create $label")
    }

    /**
     * queryForFirst yields null when no label exists for the screen; that gives an empty optional.
     */
    @Suppress("UNCHECKED_CAST")
    fun getLabelForScreen(itineraryId: Long, screen: Screen): Optional<String> {
        // Matches on screen.getValue() rather than on the Screen object itself.
        val screenLabel = queryBuilder()
            .where()
            .eq("itinerary_id", itineraryId)
            .and()
            .eq("screen", screen.getValue())
            .queryForFirst()
        return RxOptionals.wrap(screenLabel?.label) as Optional<String>
    }

    fun saveOrUpdateAll(itinerary: Itinerary, screenLabels: List<ScreenLabel>): Single<List<ScreenLabel>> =
        Single.create<List<ScreenLabel>> { emitter ->
            try {
                // createOrUpdate lets a label with an existing id update its row instead of
                // inserting another; on success, the same list instance is emitted.
                for (label in screenLabels) {
                    label.setItinerary(itinerary)
                    createOrUpdate(label)
                }
                emitter.onSuccess(screenLabels)
            } catch (e: SQLException) {
                LogUtils.logThrowable(e)
                emitter.onError(e)
            }
        }

}
