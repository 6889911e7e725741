/*
 * Holds one journal entry as an ORMLite row of the "journal" table, with foreign-key links to an
 * itinerary and an asset, and can be serialized. The uuid is the row's primary key and the
 * object's identity: equals and hashCode both use it and ignore case, so two instances with the
 * same uuid count as the same entry whatever their content. matchesTimestamps is a second,
 * narrower comparison that looks only at the timing and ownership fields, not at content or
 * identity. syncAction starts as "none" and changes only through its setter.
 */
package galsatia.pgs.com.galsatia.model.journal;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Arrays;
import java.util.Locale;

import java.io.Serializable;
import java.util.UUID;

import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.assets.Asset;

@DatabaseTable(tableName = "journal")
public class Journal
        implements Serializable {
    /**
     * Stored as a plain column only; the primary key is uuid below, so this value plays no part in
     * equals or hashCode.
     */
    @DatabaseField
    private Long id;
    /**
     * Every new instance gets a fresh random UUID in upper case; a row read from the table
     * replaces it with the stored key.
     */
    @DatabaseField(columnName = "uuid", id = true)
    private String uuid = UUID.randomUUID().toString().toUpperCase();
    @DatabaseField
    private String photo;
    @DatabaseField(columnName = "day")
    private Integer day;
    @DatabaseField
    private String content;
    @DatabaseField
    private Boolean isOwner;
    @DatabaseField
    private String username;
    @DatabaseField
    private Long imageLastUpdated;
    @DatabaseField(columnName = "lastUpdated")
    private Long lastUpdated;
    @DatabaseField(columnName = "addedAt")
    private Long addedAt;
    @DatabaseField(columnName = "sync_action")
    private String syncAction = "none";

    /**
     * With foreign = true ORMLite keeps only the referenced row's id in this column, so a loaded
     * Journal holds an Itinerary with just its id set unless it is refreshed.
     */
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;

    @DatabaseField(columnName = "asset_id", foreign = true)
    private Asset asset;

    // True when addedAt, lastUpdated, isOwner and imageLastUpdated are all equal (null-safe)
    public boolean matchesTimestamps(Journal journal) {
        // The flag starts from the addedAt check, and each later check can only clear it. For
        // example, addedAt null on both sides gives true, while null here and 5 on the other gives
        // false.
        boolean matches = addedAt != null
                ? addedAt.equals(journal.getAddedAt())
                : journal.getAddedAt() == null;

        if (lastUpdated != null
                ? !lastUpdated.equals(journal.getLastUpdated())
                : journal.getLastUpdated() != null) {
            matches = false;
        }

        // isOwner is read on the other side through getOwner, since that is the getter name for
        // this field.
        if (isOwner != null
                ? !isOwner.equals(journal.getOwner())
                : journal.getOwner() != null) {
            matches = false;
        }

        if (imageLastUpdated != null
                ? !imageLastUpdated.equals(journal.getImageLastUpdated())
                : journal.getImageLastUpdated() != null) {
            matches = false;
        }

        return matches;
    }

    public Long getAddedAt() {
        return this.addedAt;
    }

    public Asset getAsset() {
        return this.asset;
    }

    public String getContent() {
        return this.content;
    }

    public Integer getDay() {
        return this.day;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two Journals are compared by uuid alone, ignoring case, so "abc" and "ABC" are
        // equal; for any other type the check falls back to Object identity.
        if (obj instanceof Journal) {
            return uuid.equalsIgnoreCase(((Journal) obj).getUuid());
        }
        return super.equals(obj);
    }

    public Long getImageLastUpdated() {
        return this.imageLastUpdated;
    }

    public Boolean getOwner() {
        return this.isOwner;
    }

    public Itinerary getItinerary() {
        return this.itinerary;
    }

    /**
     * Hashes only the uuid, upper-cased, matching equals, so equal journals always hash alike.
     */
    public int hashCode() {
        // Locale.ROOT keeps the upper-casing the same on every device locale, so uuids that differ
        // only in case always give the same hash, as equals needs.
        return Arrays.hashCode(
                new Object[]{
                        uuid == null ? null : uuid.toUpperCase(Locale.ROOT)
                }
        );
    }

    public Long getLastUpdated() {
        return this.lastUpdated;
    }

    public String getPhoto() {
        return this.photo;
    }

    public String getSyncAction() {
        return this.syncAction;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUuid() {
        return this.uuid;
    }

    public void setAddedAt(Long value) {
        this.addedAt = value;
    }

    public void setAsset(Asset value) {
        this.asset = value;
    }

    public void setContent(String value) {
        this.content = value;
    }

    public void setDay(Integer value) {
        this.day = value;
    }

    public void setImageLastUpdated(Long value) {
        this.imageLastUpdated = value;
    }

    public void setOwner(Boolean value) {
        this.isOwner = value;
    }

    public void setItinerary(Itinerary value) {
        this.itinerary = value;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Journal{id=");
        builder.append(id);
        builder.append(", uuid=");
        builder.append(uuid);
        builder.append(", itineraryId=");

        // -1 is printed in place of an id when no itinerary is set, so toString works on an
        // unlinked entry.
        long itineraryId = -1;

        if (itinerary != null) {
            itineraryId = itinerary.getId();
        }

        builder.append(itineraryId);

        builder.append(", assetId=");

        // As with the itinerary, -1 marks a missing asset in the output.
        int assetId = -1;

        if (asset != null) {
            assetId = asset.getId();
        }

        builder.append(assetId);

        builder.append(", syncAction=");
        builder.append(syncAction);
        builder.append(", addedAt=");
        builder.append(addedAt);
        builder.append(", username='");
        builder.append(username);
        builder.append('\'');
        builder.append(", photo='");
        builder.append(photo);
        builder.append('\'');
        builder.append(", day=");
        builder.append(day);
        builder.append(", content='");
        builder.append(content);
        builder.append('\'');
        builder.append(", isOwner=");
        builder.append(isOwner);
        builder.append(", imageLastUpdated=");
        builder.append(imageLastUpdated);
        builder.append(", lastUpdated=");
        builder.append(lastUpdated);
        builder.append('}');
        return builder.toString();
    }

    public void setLastUpdated(Long value) {
        this.lastUpdated = value;
    }

    public void setPhoto(String value) {
        this.photo = value;
    }

    public void setSyncAction(String value) {
        this.syncAction = value;
    }

    public void setUsername(String value) {
        this.username = value;
    }
}
