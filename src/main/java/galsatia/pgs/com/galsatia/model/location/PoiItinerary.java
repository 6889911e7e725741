/*
 * Maps the POI_ITINERARY link table, where each row ties one itinerary to one point of interest
 * and gets its _id from the database. Both foreign columns declare "on delete cascade" in their
 * column definitions. Only the POI side is auto-refreshed on load, so reading a link gives a fully
 * read PointOfInterests but an Itinerary that carries only its id.
 */
package galsatia.pgs.com.galsatia.model.location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.Itinerary;

@DatabaseTable(tableName = "POI_ITINERARY")
public class PoiItinerary
        implements Serializable {

    @DatabaseField(generatedId = true, columnName = "_id")
    private int _id;

    @DatabaseField(foreign = true, columnName = "itinerary_id",
            columnDefinition = "integer references Itinerary(_id) on delete cascade")
    private Itinerary itinerary;

    /**
     * foreignAutoRefresh makes ORMLite read the whole points_of_interests row when it loads this
     * link.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = "poi_id",
            columnDefinition = "integer references points_of_interests(_id) on delete cascade")
    private PointOfInterests poi;

    public PointOfInterests getPoi() {
        return poi;
    }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    public void setPoi(PointOfInterests poi) {
        this.poi = poi;
    }

    @Override
    public String toString() {
        // Both itinerary and poi must be set before calling this, since their ids are read without
        // null checks.
        return "PoiItinerary{" +
                "id=" + _id +
                ", itinerary=" + itinerary.getId() +
                ", poi=" + poi.getId() +
                '}';
    }
}
