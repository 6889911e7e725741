/*
 * Room table of notifications whose id is supplied by the caller rather than generated, indexed on
 * timestamp.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.NotificationType

@Entity(indices = [Index("timestamp")])
data class DbPostNotification(@PrimaryKey val id: Long, val timestamp: Long,
                              val type: NotificationType?, val content: String, val url: String?)
