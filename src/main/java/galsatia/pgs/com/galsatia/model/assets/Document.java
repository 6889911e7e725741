/*
 * Maps one document row for ORMLite, linking it by foreign key to its itinerary and, when it has a
 * file, to an asset. Apart from equals and hashCode, which use only the server id, the class is
 * plain getters and setters for ORMLite and its callers.
 */
package galsatia.pgs.com.galsatia.model.assets;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.Itinerary;

/**
 * ORMLite table for a travel or destination document of an itinerary (category TRAVEL_DOC or
 * DESTINATION_DOC), holding a PDF asset or a web page link. The column order (_id, name, url,
 * lastUpdate, itinerary_id, position, category, asset_id) is the one the positional inserts of the
 * database migrations rely on.
 */
@DatabaseTable(tableName = "document")
public class Document implements Serializable {

    /**
     * The server id; not generated.
     */
    @DatabaseField(id = true, columnName = "_id")
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String url;

    @DatabaseField
    private String lastUpdate;

    /**
     * Holds only the itinerary id after a load, because no auto refresh is configured.
     */
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;

    /**
     * Boxed, so a row without a position reads back as null rather than 0.
     */
    @DatabaseField(columnName = "position")
    private Integer position;

    @DatabaseField(columnName = "category")
    private String category;

    /**
     * The asset is loaded with only its id as well, so its path and url need a refresh before use.
     */
    @DatabaseField(columnName = "asset_id", foreign = true)
    private Asset asset;

    @DatabaseField
    private String webpageUrl;

    public Document() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public Itinerary getItinerary() {
        return itinerary;
    }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public void setWebpageUrl(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }

    /**
     * Documents are equal when both have the same non-null id, so a server copy matches its stored
     * row whatever its other fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // instanceof rejects null and also admits subclasses.
        if (!(obj instanceof Document)) {
            return false;
        }
        // A null id matches nothing but the same instance, which the check above covers. For
        // example, two documents with id 12 and different names are equal.
        return id != null && id.equals(((Document) obj).id);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id; this agrees with equals, where documents with a null id equal
        // only themselves.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Document{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", category='" + category + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", url='" + url + '\'' +
                ", webpageUrl='" + webpageUrl + '\'' +
                '}';
    }
}
