/*
 * Declares per-itinerary user-data storage, with default methods that wrap the blocking
 * getUserData and updateUserData in RxJava types that run only on subscription.
 */
package app.data.dao

import app.db.entity.DbUserData
import app.itinerary.state.fromDbUserData
import app.optional.RxOptionals
import io.reactivex.Completable
import io.reactivex.Single

interface UserDataDao :
    WriteDao<DbUserData> {

    fun getOptionalByItinerary(itineraryId: Long) =
        Single.fromCallable {
            RxOptionals.wrap(getUserData(itineraryId))
        }

    /**
     * Performs the same lookup as above, but first converts the row with fromDbUserData before
     * wrapping it.
     */
    fun getOptionalDataByItinerary(itineraryId: Long) =
        Single.fromCallable {
            RxOptionals.wrap(fromDbUserData(getUserData(itineraryId)))
        }

    /**
     * Passes itineraryId as the key and the other five fields as new values to updateUserData; the
     * call runs when the Completable is subscribed.
     */
    fun saveUserData(dbUserData: DbUserData): Completable {
        return Completable.fromCallable {
            updateUserData(
                dbUserData.itineraryId,
                dbUserData.name,
                dbUserData.email,
                dbUserData.startTimestamp,
                dbUserData.endTimestamp,
                dbUserData.passcodeRequested
            )
        }
    }

    fun getUserData(itineraryId: Long): DbUserData?

    fun insertUserData(dbUserData: DbUserData): Single<Long>

    fun deleteByItineraryId(itineraryId: Long)

    fun updateUserData(
        itineraryId: Long,
        name: String?,
        email: String?,
        startTimestamp: Long?,
        endTimestamp: Long?,
        passcodeRequested: Boolean
    )

    fun setUserDataFlag(itineraryId: Long, flag: Boolean): Single<Unit>
}
