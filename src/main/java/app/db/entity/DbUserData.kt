/*
 * Room table of per-itinerary user records, deleted with their itinerary, holding login flags,
 * name, email and an optional start and end timestamp.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.Itinerary

@Entity(foreignKeys = arrayOf(
        ForeignKey(entity = Itinerary::class,
                parentColumns = arrayOf("id"),
                childColumns = arrayOf("itineraryId"), onDelete = ForeignKey.CASCADE)),
        indices = [
            Index(value = ["isDefault"]),
            Index(value = ["itineraryId", "name", "email"], unique = true)])
/**
 * The unique index on itineraryId, name and email rejects a repeated trio, but SQLite treats nulls
 * as distinct, so rows with a null name or email never conflict. isDefault is indexed and defaults
 * to true.
 */
data class DbUserData(@PrimaryKey(autoGenerate = true) val id: Long = 0,
                      val itineraryId: Long = 0, val isDefault: Boolean = true,
                      val autoLogin: Boolean = false, val passcodeRequested: Boolean = false,
                      val name: String? = null, val email: String? = null,
                      val startTimestamp: Long? = null, val endTimestamp: Long? = null)
