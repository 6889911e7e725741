/*
 * Stores weather data as a raw JSON string per location in the Weather table, linked to an
 * itinerary. ORMLite builds instances through the no-argument constructor, while callers use the
 * JSON-and-location constructor and then attach the itinerary with setItinerary.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.location.Location;

@DatabaseTable(tableName = "Weather")
public class Weather implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private Integer id;

    /**
     * LONG_STRING maps to a text column, so JSON longer than the default string column width can
     * be stored.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    private String json;

    /**
     * foreignAutoRefresh loads the full Location when a Weather row is read, whereas itinerary,
     * which lacks it, comes back holding only its id.
     */
    @DatabaseField(columnName = "location_id", foreign = true, foreignAutoRefresh = true)
    private Location location;

    @SuppressWarnings({"unused"})
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;

    public Integer getId() {
        return id;
    }

    public String getJson() {
        return json;
    }

    public Location getLocation() {
        return location;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Weather(){}

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Weather(String json, Location location) {
        this.json = json;
        this.location = location;
    }
}
