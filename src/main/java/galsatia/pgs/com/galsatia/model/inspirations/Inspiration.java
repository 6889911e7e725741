/*
 * Keeps an inspiration's server data and its login state on the device as one ORMLite row.
 * updateFrom refreshes the server part from a response and stamps the time, leaving the login
 * fields and the separate flag as they were. The two foreign collections link the inspiration to
 * its overlay rows and to the itineraries that reference it. isSingleItineraryInspiration counts
 * those users, and equals compares the server part so a stored copy can be checked against a new
 * response.
 */
package galsatia.pgs.com.galsatia.model.inspirations;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse;
import galsatia.pgs.com.galsatia.model.Itinerary;

/**
 * ORMLite table for an inspiration (overlay) entry, keyed by its server id and looked up by its
 * full "operatorCode-reference" code. It belongs to the itineraries that point at it and, when
 * logged in on its own, is marked as separate.
 */
@DatabaseTable(tableName = "inspiration")
public class Inspiration implements Serializable {

    /**
     * The server id; not generated.
     */
    @DatabaseField(id = true)
    private Long id;

    @DatabaseField(columnName = "referenceCode")
    private String referenceCode;

    @DatabaseField
    private String operatorCode;

    @DatabaseField
    private String operatorLogo;

    @DatabaseField
    private Long operatorLogoLastUpdate;

    @DatabaseField
    private String label;

    @DatabaseField
    private String menuLabel;

    @DatabaseField
    private String contactEmail;

    @DatabaseField
    private String contactPhoneNumber;

    /**
     * Not taken from server responses; updateFrom leaves it untouched, so a re-downloaded
     * inspiration keeps its flag.
     */
    @DatabaseField(columnName = "separateInspiration")
    private boolean separateInspiration;

    /**
     * Neither this nor loginId has a setter here, and updateFrom leaves both as they are.
     */
    @DatabaseField(columnName = "firebaseToken")
    private String firebaseToken;

    @DatabaseField(columnName = "loginId")
    private String loginId;

    /**
     * DATE_LONG stores the moment as a number of milliseconds, not as a formatted string.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date loginTime;

    /**
     * When the content was last taken from a server response.
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date updateTime;

    /**
     * Filled by ORMLite from the rows' inspiration_id column on loaded inspirations, or set from a
     * server response.
     */
    @ForeignCollectionField(foreignFieldName = "inspiration")
    private Collection<OverlayRow> overlayRows;

    /**
     * The itineraries whose inspiration_id points at this inspiration; null on objects not loaded
     * by ORMLite.
     */
    @ForeignCollectionField(foreignFieldName = "mInspiration")
    private ForeignCollection<Itinerary> itineraries;

    /**
     * Needed by ORMLite to build instances from query rows.
     */
    public Inspiration() {
    }

    /**
     * Copies the server fields and rows and records the update time. Returns this so calls can be
     * chained.
     */
    public Inspiration updateFrom(InspirationResponse response) {
        // The id is also taken from the response, so afterwards the object saves under the
        // response's id.
        id = response.getId();
        referenceCode = response.getFullReferenceCode();
        operatorCode = response.getOperatorCode();
        operatorLogo = response.getOperatorLogo();
        operatorLogoLastUpdate = response.getOperatorLogoLastUpdate();
        // menuLabel is not copied and keeps its value.
        label = response.getLabel();
        contactEmail = response.getContactEmail();
        contactPhoneNumber = response.getContactPhoneNumber();
        // Replaces the whole row collection; rows from an earlier load are not merged in.
        overlayRows = response.getMappedOverlayRows();
        // Stamped with the device clock at the moment of copying.
        updateTime = new Date();
        return this;
    }

    /**
     * Returns this so the call can be chained with withOperatorLogoLastUpdate.
     */
    public Inspiration withOperatorLogo(String operatorLogo) {
        this.operatorLogo = operatorLogo;
        return this;
    }

    public Inspiration withOperatorLogoLastUpdate(Long operatorLogoLastUpdate) {
        this.operatorLogoLastUpdate = operatorLogoLastUpdate;
        return this;
    }

    /**
     * True when at most one user holds this inspiration: one itinerary, or only its own separate
     * login. Only then may its data be deleted.
     */
    public boolean isSingleItineraryInspiration() {
        // A null collection, as on an object built from a response, counts as no itinerary.
        // Because the field is not eager, size() on a loaded inspiration reads the itinerary rows.
        int users = itineraries != null ? itineraries.size() : 0;
        // A separate login counts as one more user: one itinerary plus a separate login gives 2
        // and false, the login alone gives 1 and true, and no users at all gives 0 and true.
        if (separateInspiration) {
            users++;
        }
        return users <= 1;
    }

    public Long getId() {
        return id;
    }

    public String getReferenceCode() {
        return referenceCode;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public String getOperatorLogo() {
        return operatorLogo;
    }

    public Long getOperatorLogoLastUpdate() {
        return operatorLogoLastUpdate;
    }

    public String getLabel() {
        return label;
    }

    public String getMenuLabel() {
        return menuLabel;
    }

    public void setMenuLabel(String menuLabel) {
        this.menuLabel = menuLabel;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public String getContactPhoneNumber() {
        return contactPhoneNumber;
    }

    public void setContactPhoneNumber(String contactPhoneNumber) {
        this.contactPhoneNumber = contactPhoneNumber;
    }

    public boolean isSeparateInspiration() {
        return separateInspiration;
    }

    public void setSeparateInspiration(boolean separateInspiration) {
        this.separateInspiration = separateInspiration;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getLoginId() {
        return loginId;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public Collection<OverlayRow> getOverlayRows() {
        return overlayRows;
    }

    public ForeignCollection<Itinerary> getItineraries() {
        return itineraries;
    }

    /**
     * Compares only what comes from the server (ids, codes, labels, contacts, logo and rows), so a
     * stored inspiration equals a fresh copy of the same response.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Inspiration)) {
            return false;
        }
        Inspiration other = (Inspiration) obj;
        // Rows are compared as ordered lists through OverlayRow.equals, so the same rows in a
        // different order make two inspirations unequal.
        return Arrays.equals(serverFields(), other.serverFields())
                && rowList().equals(other.rowList());
    }

    @Override
    public int hashCode() {
        // Rows are left out, which still agrees with equals because equal inspirations always
        // share these fields.
        return Arrays.hashCode(serverFields());
    }

    private Object[] serverFields() {
        // Login fields, the separate flag, menuLabel and updateTime are excluded.
        return new Object[]{id, referenceCode, operatorCode, operatorLogo, operatorLogoLastUpdate, label,
                contactEmail, contactPhoneNumber};
    }

    private ArrayList<OverlayRow> rowList() {
        // Copying into an ArrayList lets an ORMLite collection be compared with a plain one by
        // content, and treats null rows like an empty list.
        return overlayRows != null ? new ArrayList<>(overlayRows) : new ArrayList<OverlayRow>();
    }

    @Override
    public String toString() {
        return "Inspiration{" +
                "id=" + id +
                ", referenceCode='" + referenceCode + '\'' +
                ", label='" + label + '\'' +
                ", separateInspiration=" + separateInspiration +
                ", updateTime=" + updateTime +
                '}';
    }
}
