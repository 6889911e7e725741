/*
 * Holds one image of an overlay row for ORMLite: its position, description and server timestamp,
 * the row it belongs to and the asset that stores its file. With no tableName given, ORMLite names
 * the table after the class in lower case. equals and hashCode are built on the same four fields,
 * so an image from a response and a stored image can be compared and hashed consistently.
 */
package galsatia.pgs.com.galsatia.model.inspirations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Arrays;

import galsatia.pgs.com.galsatia.model.assets.Asset;

/**
 * ORMLite table for one image of an overlay row; its file is the OVERLAY_IMG asset.
 */
@DatabaseTable
public class OverlayImageDb implements Serializable {

    /**
     * The server id; not generated.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private int position;

    @DatabaseField
    private String imageUrl;

    @DatabaseField
    private String description;

    /**
     * The server's last-change time for the image; equality depends on it, so a new value makes a
     * stored copy differ.
     */
    @DatabaseField
    private long imageLastUpdate;

    /**
     * Refreshed on load, so the asset's url and localPath can be read directly.
     */
    @DatabaseField(columnName = "asset_id", foreign = true, foreignAutoRefresh = true)
    private Asset asset;

    /**
     * Not auto-refreshed, unlike asset, so only the row id is set after a load.
     */
    @DatabaseField(columnName = "overlay_row_id", foreign = true)
    private OverlayRow overlayRow;

    /**
     * Needed by ORMLite to build instances from query rows.
     */
    public OverlayImageDb() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getImageLastUpdate() {
        return imageLastUpdate;
    }

    public void setImageLastUpdate(long imageLastUpdate) {
        this.imageLastUpdate = imageLastUpdate;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public OverlayRow getOverlayRow() {
        return overlayRow;
    }

    public void setOverlayRow(OverlayRow overlayRow) {
        this.overlayRow = overlayRow;
    }

    /**
     * Compares the image content but not the url (only rewritten on update), the asset or the row,
     * so an image whose file is unchanged matches its stored copy.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OverlayImageDb)) {
            return false;
        }
        OverlayImageDb other = (OverlayImageDb) obj;
        // Example: id 3, position 1, imageLastUpdate 1000 and a null description on both sides
        // make two images equal even when their imageUrl values differ.
        return id == other.id
                && position == other.position
                && imageLastUpdate == other.imageLastUpdate
                && (description != null ? description.equals(other.description) : other.description == null);
    }

    @Override
    public int hashCode() {
        // Boxes the same fields equals uses, so equal images always get the same hash.
        return Arrays.hashCode(new Object[]{id, position, imageLastUpdate, description});
    }

    @Override
    public String toString() {
        return "OverlayImageDb{" +
                "id=" + id +
                ", position=" + position +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageLastUpdate=" + imageLastUpdate +
                ", assetId=" + (asset != null ? asset.getId() : null) +
                '}';
    }
}
