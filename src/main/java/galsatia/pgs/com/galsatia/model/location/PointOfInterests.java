/*
 * Holds a point of interest as an ORMLite row of the "points_of_interests" table, extending
 * MapPoint, whose id and coordinate fields it sets and returns. The same class is read from JSON
 * by Gson, where the annotation maps the "lastUpdated" key onto lastUpdate. Identity is the id
 * alone, for both equals and hashCode, while equalsContent decides whether two objects with the
 * same id carry the same data. That content check is one-sided: a null field on this object does
 * not count as a difference. lastUpdate is the exception and must match exactly.
 */
package galsatia.pgs.com.galsatia.model.location;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = "points_of_interests")
public class PointOfInterests extends MapPoint {

    @DatabaseField
    private String infoLabel;

    @DatabaseField
    private String country;

    @DatabaseField
    private String fileUrl;

    @DatabaseField
    private String webpageUrl;

    /**
     * Gson fills this field from the JSON key "lastUpdated"; the database column keeps ORMLite's
     * default name, taken from the field name.
     */
    @DatabaseField
    @SerializedName("lastUpdated")
    private String lastUpdate;

    @DatabaseField
    private Integer iconId;

    @DatabaseField
    private String iconLabel;

    @DatabaseField
    private String longDescription;

    /**
     * The parameters are not in field order: iconId comes before lastUpdate, so check positions
     * when calling.
     */
    public PointOfInterests(Integer _id, String infoLabel, String country, Double latitude, Double longitude, String fileUrl, String webpageUrl, Integer iconId, String lastUpdate, String iconLabel, String longDescription) {
        this.id = _id;
        this.infoLabel = infoLabel;
        this.country = country;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fileUrl = fileUrl;
        this.webpageUrl = webpageUrl;
        this.lastUpdate = lastUpdate;
        this.iconId = iconId;
        this.iconLabel = iconLabel;
        this.longDescription = longDescription;
    }

    /**
     * Kept for ORMLite and Gson, which build empty instances and then set the fields.
     */
    public PointOfInterests() {

    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public Double getLatitude() {
        return latitude;
    }

    @Override
    public Double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object obj) {
        // Only ids are compared, so two POIs with the same id are equal even if every other field
        // differs.
        if (obj instanceof PointOfInterests)
            return ((PointOfInterests) obj).getId().equals(id);
        return super.equals(obj);
    }

    public boolean equalsContent(PointOfInterests po) {

        // Starts from id equality, and each later check can only clear the flag. A field that is
        // null here is skipped: this.country null against "FR" passes, but "FR" against null
        // fails. fileUrl and webpageUrl are never compared.
        boolean equalsContent = this.id.equals(po.getId());

        if (longitude != null && !longitude.equals(po.getLongitude())) {
            equalsContent = false;
        }

        if (latitude != null && !latitude.equals(po.getLatitude())) {
            equalsContent = false;
        }

        if (infoLabel != null && !infoLabel.equals(po.getInfoLabel())) {
            equalsContent = false;
        }

        if (country != null && !country.equals(po.getCountry())) {
            equalsContent = false;
        }

        if (iconId != null && !iconId.equals(po.getIconId())) {
            equalsContent = false;
        }

        if (iconLabel != null && !iconLabel.equals(po.getIconLabel())) {
            equalsContent = false;
        }

        if (longDescription != null && !longDescription.equals(po.getLongDescription())) {
            equalsContent = false;
        }

        // lastUpdate is checked both ways and returns at once: both null or both equal passes, and
        // a null on only one side or differing strings gives false, even when the id already
        // differs.
        if (lastUpdate != null) {
            if (po.getLastUpdate() == null)
                return false;

            if (!lastUpdate.equals(po.getLastUpdate()))
                return false;

        } else if (po.getLastUpdate() != null) {
            return false;
        }

        return equalsContent;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Hashes id only, matching equals, so equal POIs with different content hash the same.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(
                new Object[]{
                        id
                }
        );
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public Integer getIconId() {
        return iconId;
    }

    public String getIconLabel() {
        return iconLabel;
    }

    public String getInfoLabel() {
        return infoLabel;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    @Override
    public String toString() {
        return "PointOfInterests{" +
                "id='" + id + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", infoLabel='" + infoLabel + '\'' +
                ", country='" + country + '\'' +
                ", iconId=" + iconId +
                ", iconLabel='" + iconLabel + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", longDescription='" + longDescription + '\'' +
                '}';
    }
}
