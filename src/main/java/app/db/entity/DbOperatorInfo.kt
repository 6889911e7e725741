/*
 * Room table of an itinerary's operator contact details, from address and phone to social links,
 * removed together with its itinerary through the cascading foreign key.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey
import galsatia.pgs.com.galsatia.model.Itinerary

@Entity(foreignKeys = arrayOf(
        ForeignKey(entity = Itinerary::class, parentColumns = arrayOf("id"),
                childColumns = arrayOf("itineraryId"), onDelete = ForeignKey.CASCADE)),

        indices = [Index("itineraryId")])
/**
 * itineraryId is indexed but not unique, so several rows may point at one itinerary, and it must
 * match an existing itinerary id to satisfy the foreign key.
 */
data class DbOperatorInfo(@PrimaryKey(autoGenerate = true) val id: Long = 0,
                          val itineraryId: Long = 0, val intro: String? = null,
                          val name: String? = null, val address: String? = null,
                          val phoneNumber: String? = null, val email: String? = null,
                          val website: String? = null, val facebookUrl: String? = null,
                          val twitterUrl: String? = null, val instagramUrl: String? = null)
