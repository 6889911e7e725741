/*
 * Maps a stored DbUserData to UserData, returning null for null input and copying each property
 * from a differently named database field.
 */
package app.itinerary.state

import app.db.entity.DbUserData

fun fromDbUserData(dbUserData: DbUserData?): UserData? {
    return dbUserData?.let { db ->
        UserData(
            pushEnabled = db.isDefault,
            emailEnabled = db.passcodeRequested,
            mobileEnabled = db.autoLogin,
            name = db.name,
            email = db.email,
            createdAt = db.startTimestamp,
            updatedAt = db.endTimestamp
        )
    }
}
