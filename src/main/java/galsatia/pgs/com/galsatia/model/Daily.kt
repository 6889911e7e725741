/*
 * Maps one day of an itinerary to an ORMLite table row, with a photo, a location and menu buttons
 * and documents attached, and can be passed around as a Serializable object.
 */
package galsatia.pgs.com.galsatia.model

import com.j256.ormlite.dao.ForeignCollection
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.field.ForeignCollectionField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import galsatia.pgs.com.galsatia.model.assets.Asset
import galsatia.pgs.com.galsatia.model.location.Location

/**
 * ORMLite stores only the id of the linked Asset, Itinerary or Location, so those objects hold
 * just their id until refreshed. menuButtons and documents gather the rows whose daily column
 * points at this one, and stay null when built by hand.
 */
@DatabaseTable
class Daily(
    @DatabaseField(columnName = "_id", id = true) val id: Long = 0,
    @DatabaseField(columnName = "day") val day: Int = 0,
    @DatabaseField(columnName = "position") val position: Int = 0,
    @DatabaseField val headline: String? = null,
    @DatabaseField val shortInformation: String? = null,
    @DatabaseField val lastUpdate: Long = 0,
    @DatabaseField(columnName = "asset_id", foreign = true) val dailyPhoto: Asset? = null,
    @DatabaseField(columnName = "itinerary_id", foreign = true) val itinerary: Itinerary? = null,
    @DatabaseField(columnName = "location_id", foreign = true) val location: Location? = null,
    @ForeignCollectionField(foreignFieldName = "daily") val menuButtons: ForeignCollection<MenuButton>? = null,
    @ForeignCollectionField(foreignFieldName = "daily") val documents: ForeignCollection<DailyDocument>? = null,
) : Serializable
