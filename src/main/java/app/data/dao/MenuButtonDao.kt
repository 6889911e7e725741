/*
 * Stores and queries menu buttons through an ORMLite runtime-exception DAO, linked either to an
 * itinerary or to a daily. Itinerary work is wrapped in RxJava sources that do nothing until
 * subscribed. For example, replaceForItinerary deletes the itinerary's rows, and only when that
 * completes does it create each new button after attaching the itinerary. Daily work runs at once
 * on the calling thread: replaceForDaily deletes by daily id and then builds one MenuButton per
 * response. Queries filter on the itinerary_id, daily_id and segue columns.
 */
package app.data.dao

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.RuntimeExceptionDao
import app.optional.Optional
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.sql.SQLException
import galsatia.pgs.com.galsatia.components.bottommenu.ButtonType
import galsatia.pgs.com.galsatia.components.network.model.MenuButtonResponse
import galsatia.pgs.com.galsatia.model.Daily
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MenuButton
import galsatia.pgs.com.galsatia.utils.logs.LogUtils

class MenuButtonDao(dao: Dao<MenuButton, Int>) : RuntimeExceptionDao<MenuButton, Int>(dao) {

    /**
     * The query runs at subscription and emits every button with that itinerary_id, or an empty
     * list when there are none.
     */
    fun findByItineraryId(itineraryId: Long) = Single.fromCallable { queryBuilder()
            .where().eq("itinerary_id", itineraryId).query() }

    /**
     * The chat button is the one whose segue matches the messaging button type; emits the first
     * match only, even if several are stored, and an Optional of null when there is none.
     */
    fun findChatButton(itineraryId: Long) = Single.fromCallable {
        Optional(queryBuilder().where().eq("itinerary_id", itineraryId)
                .and().eq("segue", ButtonType.MESSAGING.segue).queryForFirst())
    }

    /**
     * The itinerary is set before create so that the inserted row carries the link.
     */
    private fun createForItinerary(button: MenuButton, itinerary: Itinerary) {
        button.setItinerary(itinerary)

        create(button)
        LogUtils.logInfoForClass(this@MenuButtonDao.javaClass,"create $button")

    }

    /**
     * Each button is inserted as it passes doOnNext, and toList then emits the same buttons in
     * input order. An empty input emits an empty list. An insert error ends the stream, and any
     * later buttons are left uncreated.
     */
    fun createAllForItinerary(itinerary: Itinerary, menuButtons: List<MenuButton>)
            = Observable.fromIterable(menuButtons).doOnNext { createForItinerary(it, itinerary) }.toList()

    // Drops the itinerary's stored buttons before the new ones are created
    fun replaceForItinerary(itinerary: Itinerary, menuButtons: List<MenuButton>) = Completable.create { e ->
        try {
            deleteByItineraryId(itinerary.id)
            // Completing here is what lets andThen start the creates. The onError branch below
            // stops them, so the new buttons are never written after a failed delete.
            e.onComplete()
        } catch (e1: SQLException) {
            LogUtils.logThrowable(e1)
            e.onError(e1)
        }
    }.andThen(createAllForItinerary(itinerary, menuButtons))

    /**
     * Removes every row with this itinerary_id; none is an allowed outcome.
     */
    private fun deleteByItineraryId(id: Long) {
        val builder = deleteBuilder()
        builder.where().eq("itinerary_id", id)
        builder.delete()
    }

    /**
     * Adds rows without deleting existing ones, so calling it twice for the same daily stores each
     * button twice.
     */
    fun createFromResponses(menu: List<MenuButtonResponse>, daily: Daily) =
            menu.forEach {
                create(
                        MenuButton(
                                daily,
                                it.label,
                                it.segue,
                                it.segueId,
                                it.iconId,
                                it.startAt,
                                it.endAt,
                                it.startAtRelativeTo,
                                it.endAtRelativeTo,
                                it.requirePersonalDetails))
            }

    fun replaceForDaily(menu: List<MenuButtonResponse>, daily: Daily) {
        // Old rows go first. If a later create throws, the buttons created so far stay and the old
        // ones are already gone.
        deleteByDailyId(daily.id)

        menu.forEach {
            create(
                    MenuButton(daily,
                            it.label,
                            it.segue,
                            it.segueId,
                            it.iconId,
                            it.startAt,
                            it.endAt,
                            it.startAtRelativeTo,
                            it.endAtRelativeTo,
                            it.requirePersonalDetails))
        }

    }

    /**
     * Runs immediately, not deferred like the itinerary delete.
     */
    fun deleteByDailyId(id: Long) {
        val dailyBuilder = deleteBuilder()
        dailyBuilder.where().eq("daily_id", id)

        dailyBuilder.delete()
    }
}
