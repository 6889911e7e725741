/*
 * Maps one screen's label text into the screen_label table, keyed by a string id that the caller
 * supplies and linked to an itinerary by its id only.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "screen_label")
public class ScreenLabel implements Serializable {

    /**
     * With id = true, this key is not generated, so every row needs a distinct value supplied by
     * the caller.
     */
    @DatabaseField(id = true, columnName = "_id")
    private String id;
    @DatabaseField(columnName = "screen")
    private String screen;
    @DatabaseField
    private String label;

    @SuppressWarnings({"unused"})
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;

    public ScreenLabel(){}

    public String getLabel() {
        return label;
    }


    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    public ScreenLabel(String id, String screen, String label) {
        this.id = id;
        this.screen = screen;
        this.label = label;
    }
}
