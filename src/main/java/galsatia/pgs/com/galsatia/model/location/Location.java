/*
 * Holds one location as an ORMLite row of the "location" table, extending MapPoint, whose id,
 * latitude and longitude fields it reads and sets directly. A Location is either made empty for
 * ORMLite or copied from a LocationResponse; the copy leaves the itinerary, the asset and the
 * weather list unset. There are two levels of comparison: equals and hashCode use the id alone,
 * while equalsContent also compares coordinates, position, flags, name, the PDF url and its update
 * time. The weather list is the inverse side of a relation owned by Weather rows.
 */
package galsatia.pgs.com.galsatia.model.location;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.Objects;

import app.storage.files.FileUtilsKt;

import galsatia.pgs.com.galsatia.components.network.model.LocationResponse;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.Weather;
import galsatia.pgs.com.galsatia.model.assets.Asset;

@DatabaseTable(tableName = "location")
public class Location
        extends MapPoint {
    @DatabaseField
    private String name;
    /**
     * Never read or written in this class.
     */
    @DatabaseField
    @Deprecated
    private String property;
    @DatabaseField
    private String pdfUrl;
    @DatabaseField
    private String webpageUrl;
    @DatabaseField
    private String pdfUrlLastUpdate;
    @DatabaseField
    private Long position;
    @DatabaseField(columnName = "showInMaps")
    private Boolean showInMaps;
    @DatabaseField
    private Boolean showInWeather;
    @DatabaseField(columnName = "availableOffline")
    private Boolean availableOffline;
    @DatabaseField
    private String timezoneName;
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;
    /**
     * ORMLite fills this collection with the Weather rows whose "location" field points at this
     * row when the Location is read through a DAO; on an instance built by either constructor here
     * it is not filled.
     */
    @ForeignCollectionField(foreignFieldName = "location")
    private ForeignCollection<Weather> mWeatherList;
    @DatabaseField(columnName = "asset_id", foreign = true)
    private Asset mAsset;

    /**
     * ORMLite needs a no-argument constructor to create instances when it reads rows.
     */
    public Location() {
    }

    /**
     * The response's attachment must be non-null, because both URLs are read from it.
     */
    public Location(LocationResponse locationResponse) {
        this.id = locationResponse.getId();
        this.name = locationResponse.getName();
        this.latitude = locationResponse.getLatitude();
        this.longitude = locationResponse.getLongitude();
        this.webpageUrl = locationResponse.getAttachment().getWebpageUrl();
        this.pdfUrl = locationResponse.getAttachment().getFileUrl();
        this.pdfUrlLastUpdate = locationResponse.getPdfUrlLastUpdate();
        this.position = locationResponse.getPosition();
        this.showInMaps = locationResponse.getShowInMaps();
        this.showInWeather = locationResponse.getShowInWeather();
        this.availableOffline = locationResponse.getAvailableOffline();
        this.timezoneName = locationResponse.getTimezoneName();
    }

    @Override
    public boolean equals(Object obj) {
        // Two Locations are equal when hasSameId holds, whatever their other fields hold.
        if (obj instanceof Location) {
            return hasSameId((Location) obj);
        }
        return super.equals(obj);
    }

    public boolean equalsContent(Location location) {

        // The id is checked first, so different locations fail before any field is read.
        if (!hasSameId(location))
            return false;

        // The coordinates, position, the three flags and the name are compared with equals on this
        // object's values, so they must be set here. A null on the other side only makes the
        // result false.
        if (!longitude.equals(location.getLongitude()))
            return false;
        if (!latitude.equals(location.getLatitude()))
            return false;
        if (!position.equals(location.getPosition()))
            return false;
        if (!showInMaps.equals(location.getShowInMaps()))
            return false;
        if (!showInWeather.equals(location.getShowInWeather()))
            return false;
        if (!availableOffline.equals(location.getAvailableOffline()))
            return false;
        if (!name.equals(location.getName()))
            return false;
        // The PDF urls count only when both are present and both stripped results are non-null. If
        // one side has no url, or the urls differ only in what stripQuery removes, the check
        // passes.
        if (pdfUrl != null && location.pdfUrl != null) {
            String strippedUrl = FileUtilsKt.stripQuery(pdfUrl);
            String otherStrippedUrl = FileUtilsKt.stripQuery(location.pdfUrl);
            if (strippedUrl != null && otherStrippedUrl != null && !strippedUrl.equals(otherStrippedUrl)) {
                return false;
            }
        }

        // The last update time is compared as a string (either may be missing) and decides the
        // result once every other check passes.
        return Objects.equals(pdfUrlLastUpdate, location.getPdfUrlLastUpdate());
    }

    public boolean hasSameId(Location location) {
        // Returns false if the other location is null, or if either id is null.
        return id != null && location != null && location.getId() != null && id.equals(location.getId());
    }

    /**
     * Hashes only id, matching equals; equal locations always hash the same.
     */
    @Override
    public int hashCode() {
        // The hash depends on id alone. A null id gives Arrays.hashCode of {null}, which is 31.
        return Arrays.hashCode(
                new Object[]{
                        id
                }
        );
    }

    public Asset getAsset() {
        return this.mAsset;
    }

    public Itinerary getItinerary() {
        return this.itinerary;
    }

    public String getName() {
        return this.name;
    }

    public String getPdfUrl() {
        return this.pdfUrl;
    }

    public String getPdfUrlLastUpdate() {
        return this.pdfUrlLastUpdate;
    }

    public Long getPosition() {
        return this.position;
    }

    public String getTimezoneName() {
        return this.timezoneName;
    }

    public ForeignCollection<Weather> getWeatherList() {
        return this.mWeatherList;
    }

    public String getWebpageUrl() {
        return this.webpageUrl;
    }

    public Boolean getAvailableOffline() {
        return this.availableOffline;
    }

    public Boolean getShowInMaps() {
        return this.showInMaps;
    }

    public Boolean getShowInWeather() {
        return this.showInWeather;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Location{id=");
        builder.append(id);
        builder.append(", name='");
        builder.append(name);
        builder.append('\'');
        builder.append(", itineraryId=");

        // -1 is printed when no itinerary is linked, so toString works on a Location built from a
        // response.
        long itineraryId = -1;

        if (itinerary != null) {
            itineraryId = itinerary.getId();
        }

        builder.append(itineraryId);
        builder.append(", latitude='");
        builder.append(latitude);
        builder.append('\'');
        builder.append(", longitude='");
        builder.append(longitude);
        builder.append('\'');
        builder.append(", position=");
        builder.append(position);
        builder.append(", showInMaps=");
        builder.append(showInMaps);
        builder.append(", showInWeather=");
        builder.append(showInWeather);
        builder.append(", availableOffline=");
        builder.append(availableOffline);
        builder.append(", timezoneName=");
        builder.append(timezoneName);
        builder.append(", pdfUrlLastUpdate='");
        builder.append(pdfUrlLastUpdate);
        builder.append('\'');
        builder.append(", pdfUrl='");
        builder.append(pdfUrl);
        builder.append('\'');
        builder.append("} ");
        return builder.toString();
    }

    public void setAsset(Asset value) {
        this.mAsset = value;
    }

    public void setItinerary(Itinerary value) {
        this.itinerary = value;
    }

    public void setName(String value) {
        this.name = value;
    }
}
