/*
 * Describes one downloadable file as an ORMLite row: where it is fetched from, where it lies on
 * the device and what kind it is, with foreign keys to the itinerary, point of interest,
 * inspiration or overlay image it belongs to. ORMLite builds instances through the no-argument
 * constructor and fills and saves the fields, while callers use the getters and setters.
 */
package galsatia.pgs.com.galsatia.model.assets;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration;
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb;
import galsatia.pgs.com.galsatia.model.location.PointOfInterests;

/**
 * ORMLite table for a downloadable file of an itinerary, a point of interest or an inspiration
 * overlay image. The column order (_id, itinerary_id, localPath, fileName, url, type) is the one the
 * positional inserts of the database migrations rely on.
 */
@DatabaseTable(tableName = "asset")
public class Asset implements Serializable {

    /**
     * Generated by the database on insert and written back into the object by ORMLite, so it reads
     * 0 until the row is created; there is no setter.
     */
    @DatabaseField(generatedId = true, columnName = "_id")
    private int id;

    /**
     * Without foreignAutoRefresh, a loaded asset's itinerary carries only its id; its other fields
     * need a refresh through its DAO.
     */
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;

    @DatabaseField
    private String localPath;

    @DatabaseField
    private String fileName;

    @DatabaseField
    private String url;

    @DatabaseField(columnName = "type")
    private String type;

    /**
     * Like the other foreign fields, this one is loaded as an object holding only its id.
     */
    @DatabaseField(columnName = "poi_id", foreign = true)
    private PointOfInterests poi;

    @DatabaseField(columnName = "inspiration_id", foreign = true)
    private Inspiration inspiration;

    @DatabaseField(columnName = "overlay_img_id", foreign = true)
    private OverlayImageDb overlayImageDb;

    /**
     * ORMLite needs this no-argument constructor to build instances from query rows.
     */
    public Asset() {
    }

    public int getId() {
        return id;
    }

    public Itinerary getItinerary() {
        return itinerary;
    }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PointOfInterests getPoi() {
        return poi;
    }

    public void setPoi(PointOfInterests poi) {
        this.poi = poi;
    }

    public Inspiration getInspiration() {
        return inspiration;
    }

    public void setInspiration(Inspiration inspiration) {
        this.inspiration = inspiration;
    }

    public OverlayImageDb getOverlayImageDb() {
        return overlayImageDb;
    }

    public void setOverlayImageDb(OverlayImageDb overlayImageDb) {
        this.overlayImageDb = overlayImageDb;
    }

    @Override
    public String toString() {
        // Prints only the itinerary id, which even an unrefreshed foreign object has, and leaves
        // out the other links.
        return "Asset{" +
                "id=" + id +
                ", itineraryId=" + (itinerary != null ? itinerary.getId() : null) +
                ", type='" + type + '\'' +
                ", fileName='" + fileName + '\'' +
                ", url='" + url + '\'' +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
