/*
 * Room table of messages, each tied to an itinerary row whose deletion cascades to its messages,
 * with indexes on the itinerary, notification and timestamp columns.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.Itinerary
import galsatia.pgs.com.galsatia.model.MessageType

@Entity(foreignKeys = arrayOf(
        ForeignKey(entity = Itinerary::class, parentColumns = arrayOf("id"),
                childColumns = arrayOf("itineraryId"), onDelete = ForeignKey.CASCADE)),

        indices = [Index(name = "backend_id_unique", value = arrayOf("backendId"), unique = true),
            Index(name = "itinerary_index", value = arrayOf("itineraryId")),
            Index(name = "notification_index", value = arrayOf("notificationId")),
            Index(name = "timestamp_index", value = arrayOf("timestamp"))])
/**
 * An id of 0 lets Room generate the key on insert. The unique backendId index rejects a second row
 * with the same backendId, though SQLite lets many rows hold a null one.
 */
data class DbMessage(@PrimaryKey(autoGenerate = true) val id: Long = 0, val backendId: String? = null,
                     val itineraryId: Long, val notificationId: Long? = null, val text: String?,
                     val type: MessageType?, val timestamp: Long, var isRead: Boolean = false)
