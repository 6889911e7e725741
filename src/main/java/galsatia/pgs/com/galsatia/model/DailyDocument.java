/*
 * Maps one row of the daily_document table through ORMLite: a labelled document with an update
 * time, a web address, a PDF asset and its owning Daily. It is filled either by the full
 * constructor or by ORMLite through the no-argument one.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import galsatia.pgs.com.galsatia.model.assets.Asset;

@DatabaseTable(tableName = "daily_document")
public class DailyDocument implements Serializable {

    /**
     * id = true means the key is not generated, so the caller supplies _id, and a second row with
     * the same value cannot be created.
     */
    @DatabaseField(id = true, columnName = "_id")
    private Long id;

    @DatabaseField
    private Long lastUpdate;

    @DatabaseField
    private String label;

    @DatabaseField
    private String webpageUrl;

    @SuppressWarnings({"unused"})
    @DatabaseField(columnName = "daily_id", foreign = true)
    private Daily daily;

    /**
     * Only the asset's id is stored here; without foreignAutoRefresh, a queried document's
     * pdfAsset holds just that id until it is refreshed.
     */
    @DatabaseField(columnName = "asset_id", foreign = true)
    private Asset pdfAsset;

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public Asset getPdfAsset() {
        return pdfAsset;
    }

    public String getWebpageUrl() {
        return webpageUrl;
    }

    public DailyDocument() {}

    public DailyDocument(Long id, Long lastUpdate, String label, Daily daily, Asset pdfAsset, String webpageUrl) {
        this.id = id;
        this.lastUpdate = lastUpdate;
        this.label = label;
        this.daily = daily;
        this.pdfAsset = pdfAsset;
        this.webpageUrl = webpageUrl;
    }
}
