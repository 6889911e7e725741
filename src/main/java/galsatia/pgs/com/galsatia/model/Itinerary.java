/*
 * Holds one trip as an ORMLite row in the Itinerary table, plus two values that are kept only in
 * memory. ORMLite builds instances through the no-argument constructor and sets each column from
 * the row. The constructor taking an ItineraryResponse instead copies the server's values in,
 * builds the reference number from the operator code and the passcode or reference code, and
 * attaches a new Inspiration when the response carries one. Getters and setters expose the stored
 * values, and getSummary and the reference-number splitters derive display text from them.
 */
package galsatia.pgs.com.galsatia.model;

import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;

import galsatia.pgs.com.galsatia.components.network.model.ItineraryResponse;
import galsatia.pgs.com.galsatia.components.network.model.inspiration.InspirationResponse;
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration;

@DatabaseTable(tableName = "Itinerary")
public class Itinerary implements Serializable {

    /**
     * With generatedId and allowGeneratedIdInsert, the database assigns _id when id is null, but
     * an id that is already set, as the response constructor does, is inserted unchanged.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private Long id;
    /**
     * The column is unique, so two itineraries with the same operator-code-plus-reference value
     * cannot both be stored.
     */
    @DatabaseField(columnName = "refNumber", unique = true)
    private String refNumber;
    @DatabaseField(columnName = "type")
    private String type;
    /**
     * The default of 7 holds only for objects built with the no-argument constructor that never
     * get the column set; database reads and the response constructor overwrite it.
     */
    @DatabaseField
    private int dailyActivitiesDays = 7;
    /**
     * Starts as an empty string rather than null; the response constructor replaces it with
     * whatever the response returns.
     */
    @DatabaseField
    private String dndCutOffTime = "";
    @DatabaseField
    private String operatorLogo;
    @DatabaseField
    private Long operatorLogoLastUpdate;
    @DatabaseField
    private String destination;
    @DatabaseField
    private String travelerName;
    @DatabaseField(columnName = "departureDate")
    private Long departureDate;
    @DatabaseField
    private Long returnDate;
    @DatabaseField
    private String photo;
    @DatabaseField
    private String homeScreenDescription;
    @DatabaseField
    private String holidayType;
    @DatabaseField
    private String travelDocumentsLabel;
    @DatabaseField
    private String destinationDocumentsLabel;
    @DatabaseField
    private String mTimeZone;
    @DatabaseField
    private String leadName;
    @DatabaseField
    private String leadSurname;
    @DatabaseField
    private String overviewLabel;
    @DatabaseField
    private String myJournalLabel;
    @DatabaseField
    private boolean operatorUserFeatureSbi;
    @DatabaseField(columnName = "operatorUserFeatureNotifications")
    private boolean operatorUserFeatureNotifications;
    @DatabaseField
    private Long photoLastUpdate;
    @DatabaseField
    private boolean hideDays;
    @DatabaseField
    private boolean requirePersonalDetails = false;
    @DatabaseField
    private String longDescription = null;
    @DatabaseField
    private String shortDescription = null;
    /**
     * Boxed with a default of true for new objects; a null column loads as null, so
     * getDownloadVideos can return null.
     */
    @DatabaseField
    private Boolean downloadVideos = true;

    /**
     * Epoch milliseconds stamped by the response constructor; being a primitive long, it reads 0
     * when never set.
     */
    @DatabaseField(columnName = "downloadDate")
    private long downloadDate;

    /**
     * Primitive long, so an unset value reads as 0 rather than null; within this class only
     * setWeatherUpdateDate writes it.
     */
    @DatabaseField(columnName = "weatherUpdateDate")
    private long weatherUpdateDate;

    /**
     * Also reads 0 until a value is loaded from the column; in this class it is only read, through
     * getFlightsUpdateDate.
     */
    @DatabaseField(columnName = "flightsUpdateDate")
    private long flightsUpdateDate;

    @DatabaseField(columnName = "clientName")
    private String clientName;

    /**
     * Not a database field, so it is lost when the itinerary is reloaded from the table; only the
     * response constructor or setInspirationsLabel fill it.
     */
    private String inspirationsLabel;

    /**
     * Not a database field either: the response's update time, set when the itinerary is refreshed.
     */
    private Long updatedAt;

    /**
     * ORMLite fills this collection, when the itinerary is read, with the Client rows whose
     * foreign key points at this itinerary; nothing in this class adds to it.
     */
    @Deprecated
    @ForeignCollectionField
    private Collection<Client> clients;

    @DatabaseField(columnName = "loginId")
    private String loginId;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in a numeric column instead of as formatted
     * text.
     */
    @DatabaseField(columnName = "loginTime", dataType = DataType.DATE_LONG)
    private Date loginTime;

    @DatabaseField
    private Boolean isLoggedSeparately;

    @DatabaseField
    private String checkInTime;

    @DatabaseField
    private String temperatureScale;

    @DatabaseField(columnName = "gcmRegisterId")
    private String gcmRegisterId;

    /**
     * Null means no nesting configuration is set, which is exactly what
     * hasCurrentNestingConfiguration tests.
     */
    @DatabaseField
    private Long currentNestingConfiguration;

    @DatabaseField(columnName = "lastRefreshTimestamp")
    private Long lastRefreshTimestamp;

    @DatabaseField
    private boolean autoopeningEnabled;

    /**
     * Only the Inspiration's id goes into inspiration_id; foreignAutoRefresh makes ORMLite load
     * the whole Inspiration row whenever the itinerary is read, so getMInspiration returns its
     * fields populated.
     */
    @DatabaseField(columnName = "inspiration_id", foreign = true, foreignAutoRefresh = true)
    private Inspiration mInspiration;

    public Itinerary() {
    }

    /**
     * Returns the text before the first hyphen, so "ABC-12345" gives "ABC". Without a hyphen,
     * indexOf returns -1 and substring throws StringIndexOutOfBoundsException; a null refNumber
     * throws NullPointerException.
     */
    public String getRefNumberPrefix() {
        return refNumber.substring(0, refNumber.indexOf("-"));
    }

    /**
     * Returns everything after the first hyphen, so "ABC-12-3" gives "12-3". Without a hyphen,
     * indexOf is -1, the start index becomes 0, and the whole refNumber comes back.
     */
    public String getRefNumberSuffix() {
        return refNumber.substring(refNumber.indexOf("-") + 1);
    }

    public String getPhoto() {
        return photo;
    }

    public Long getPhotoLastUpdate() {
        return photoLastUpdate;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public Long getReturnDate() {
        return returnDate;
    }

    public String getTemperatureScale() {
        return temperatureScale;
    }

    public String getMTimeZone() {
        return mTimeZone;
    }

    public String getTravelerName() {
        return travelerName;
    }

    public String getType() {
        return type;
    }

    public long getWeatherUpdateDate() {
        return weatherUpdateDate;
    }

    public boolean isHideDays() {
        return hideDays;
    }

    /**
     * Boxed Boolean that is never null: it is true whenever currentNestingConfiguration is set.
     */
    public Boolean hasCurrentNestingConfiguration() {
        return currentNestingConfiguration != null;
    }

    public boolean isOperatorUserFeatureNotifications() {
        return operatorUserFeatureNotifications;
    }

    public boolean isOperatorUserFeatureSbi() {
        return operatorUserFeatureSbi;
    }

    public boolean isRequirePersonalDetails() {
        return requirePersonalDetails;
    }

    public boolean isAutoopeningEnabled() {
        return autoopeningEnabled;
    }

    public void setAutoopeningEnabled(boolean autoopeningEnabled) {
        this.autoopeningEnabled = autoopeningEnabled;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCurrentNestingConfiguration(Long currentNestingConfiguration) {
        this.currentNestingConfiguration = currentNestingConfiguration;
    }

    public void setDepartureDate(Long departureDate) {
        this.departureDate = departureDate;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDestinationDocumentsLabel(String destinationDocumentsLabel) {
        this.destinationDocumentsLabel = destinationDocumentsLabel;
    }

    public void setDownloadVideos(Boolean downloadVideos) {
        this.downloadVideos = downloadVideos;
    }

    public void setHideDays(boolean hideDays) {
        this.hideDays = hideDays;
    }

    public void setHolidayType(String holidayType) {
        this.holidayType = holidayType;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public void setHomeScreenDescription(String homeScreenDescription) {
        this.homeScreenDescription = homeScreenDescription;
    }

    public String getClientName() {
        return clientName;
    }

    public void setMInspiration(Inspiration mInspiration) {
        this.mInspiration = mInspiration;
    }

    public Collection<Client> getClients() {
        return clients;
    }

    public void setLastRefreshTimestamp(Long lastRefreshTimestamp) {
        this.lastRefreshTimestamp = lastRefreshTimestamp;
    }

    public Long getCurrentNestingConfiguration() {
        return currentNestingConfiguration;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public int getDailyActivitiesDays() {
        return dailyActivitiesDays;
    }

    public void setIsLoggedSeparately(Boolean isLoggedSeparately) {
        this.isLoggedSeparately = isLoggedSeparately;
    }

    public Long getDepartureDate() {
        return departureDate;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * For a stay, returns the home-screen description as is. Every other type, including a null
     * type, which Objects.equals treats as not equal to "stay", gets the two-line summary built
     * below.
     */
    public String getSummary() {
        if (Objects.equals(type, "stay"))
            return homeScreenDescription;
        else {
            StringBuilder summary = new StringBuilder();
            // The first line is destination, a space and holidayType, with null parts appended as
            // the text "null". For example, destination "Rome" and holidayType "City break" give
            // "Rome City break" followed by the platform line separator.
            summary.append(destination).append(" ").append(holidayType)
                    .append(System.getProperty("line.separator"));
            // TextUtils.isEmpty is true for both null and "", so clientName is used only when it
            // has text; otherwise travelerName, possibly null, fills the second line.
            if (!TextUtils.isEmpty(clientName)) {
                summary.append(clientName);
            } else {
                summary.append(travelerName);
            }
            return summary.toString();
        }
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getDestination() {
        return destination;
    }

    public void setMyJournalLabel(String myJournalLabel) {
        this.myJournalLabel = myJournalLabel;
    }

    public String getDndCutOffTime() {
        return dndCutOffTime;
    }

    public void setOperatorLogoLastUpdate(Long operatorLogoLastUpdate) {
        this.operatorLogoLastUpdate = operatorLogoLastUpdate;
    }

    public Boolean getDownloadVideos() {
        return downloadVideos;
    }

    public void setOperatorUserFeatureNotifications(boolean operatorUserFeatureNotifications) {
        this.operatorUserFeatureNotifications = operatorUserFeatureNotifications;
    }

    public long getFlightsUpdateDate() {
        return flightsUpdateDate;
    }

    public void setOperatorUserFeatureSbi(boolean operatorUserFeatureSbi) {
        this.operatorUserFeatureSbi = operatorUserFeatureSbi;
    }

    public String getGtm() {
        return gcmRegisterId;
    }

    public void setOverviewLabel(String overviewLabel) {
        this.overviewLabel = overviewLabel;
    }

    public String getHolidayType() {
        return holidayType;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getHomeScreenDescription() {
        return homeScreenDescription;
    }

    public void setPhotoLastUpdate(Long photoLastUpdate) {
        this.photoLastUpdate = photoLastUpdate;
    }

    public Long getId() {
        return id;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public Inspiration getMInspiration() {
        return mInspiration;
    }

    public void setRequirePersonalDetails(boolean requirePersonalDetails) {
        this.requirePersonalDetails = requirePersonalDetails;
    }

    public String getInspirationsLabel() {
        return inspirationsLabel;
    }

    public void setReturnDate(Long returnDate) {
        this.returnDate = returnDate;
    }

    public Long getLastRefreshTimestamp() {
        return lastRefreshTimestamp;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLeadName() {
        return leadName;
    }

    public void setTemperatureScale(String temperatureScale) {
        this.temperatureScale = temperatureScale;
    }

    public String getLeadSurname() {
        return leadSurname;
    }

    public void setMTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    @Override
    public String toString() {
        // Lists a subset of the fields for logging, with booleans quoted like strings; type,
        // downloadDate and mInspiration are among the fields left out.
        return "Itinerary{" +
                "weatherUpdateDate=" + weatherUpdateDate +
                ", id=" + id +
                ", refNumber='" + refNumber + '\'' +
                ", operatorLogo='" + operatorLogo + '\'' +
                ", operatorLogoLastUpdate=" + operatorLogoLastUpdate +
                ", destination='" + destination + '\'' +
                ", travelerName='" + travelerName + '\'' +
                ", departureDate=" + departureDate +
                ", returnDate=" + returnDate +
                ", photo='" + photo + '\'' +
                ", photoLastUpdate=" + photoLastUpdate +
                ", holidayType='" + holidayType + '\'' +
                ", travelDocumentsLabel='" + travelDocumentsLabel + '\'' +
                ", destinationDocumentsLabel='" + destinationDocumentsLabel + '\'' +
                ", overviewLabel='" + overviewLabel + '\'' +
                ", myJournalLabel='" + myJournalLabel + '\'' +
                ", mTimeZone='" + mTimeZone + '\'' +
                ", hideDays='" + hideDays + '\'' +
                ", leadName='" + leadName + '\'' +
                ", leadSurname='" + leadSurname + '\'' +
                ", operatorUserFeatureSbi='" + operatorUserFeatureSbi + '\'' +
                ", operatorUserFeatureNotifications='" + operatorUserFeatureNotifications + '\'' +
                ", requirePersonalDetails='" + requirePersonalDetails + '\'' +
                ", longDescription='" + longDescription + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                '}';
    }

    public Boolean getIsLoggedSeparately() {
        return isLoggedSeparately;
    }

    public void setTravelDocumentsLabel(String travelDocumentsLabel) {
        this.travelDocumentsLabel = travelDocumentsLabel;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setTravelerName(String travelerName) {
        this.travelerName = travelerName;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLongDescription() {
        return longDescription;
    }


    public void setWeatherUpdateDate(long weatherUpdateDate) {
        this.weatherUpdateDate = weatherUpdateDate;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns this so setters can be chained, for example
     * setInspirationsLabel(label).setOperatorLogo(logo).
     */
    public Itinerary setInspirationsLabel(String label) {
        this.inspirationsLabel = label;
        return this;
    }

    public String getOperatorLogo() {
        return operatorLogo;
    }

    public Long getOperatorLogoLastUpdate() {
        return operatorLogoLastUpdate;
    }

    public Itinerary setOperatorLogo(String operatorLogo) {
        this.operatorLogo = operatorLogo;
        return this;
    }

    /**
     * Builds the object in memory only and does not write anything to the database; the values
     * persist only once the caller saves it, and inspirationsLabel is never persisted.
     */
    public Itinerary(ItineraryResponse response) {
        id = response.getId();

        // The passcode takes precedence, and the reference code is used only when the passcode is
        // null. For example, operator code "ABC", a null passcode and reference code "12345" give
        // refNumber "ABC-12345"; any null part is concatenated as the text "null".
        String referenceNumber = response.getPasscode() != null ? response.getPasscode() : response.getReferenceCode();
        refNumber = response.getOperatorCode() + "-" + referenceNumber;

        type = response.getType();

        autoopeningEnabled = response.getAutoopeningEnabled();

        // Read once into locals so the same logo and update time go both to the new Inspiration
        // and, further down, to this itinerary's own fields.
        String operatorLogo = response.getOperatorLogo();
        Long operatorLogoLastUpdate = response.getOperatorLogoLastUpdate();

        inspirationsLabel = response.getInspirationsLabel();
        InspirationResponse inspirationResponse = response.getInspirationResponse();
        // When the response has no inspiration, mInspiration stays null; otherwise a fresh
        // Inspiration is filled from the response and given the operator logo values.
        if (inspirationResponse != null) {
            Inspiration inspiration = new Inspiration();
            inspiration.updateFrom(inspirationResponse);
            inspiration.withOperatorLogo(operatorLogo);
            inspiration.withOperatorLogoLastUpdate(operatorLogoLastUpdate);
            mInspiration = inspiration;
        }

        requirePersonalDetails = response.getRequirePersonalDetails();

        this.operatorLogo = operatorLogo;
        this.operatorLogoLastUpdate = operatorLogoLastUpdate;
        this.operatorUserFeatureNotifications = response.getOperatorUserFeatureNotifications();
        hideDays = response.getHideDays();
        dailyActivitiesDays = response.getDailyActivitiesDays();
        dndCutOffTime = response.getDndCutOffTime();
        longDescription = response.getLongDescription();
        shortDescription = response.getShortDescription();

        // checkInTime is assigned only when both the meta object and its check-in time exist;
        // otherwise it stays null.
        if (response.getMeta() != null && response.getMeta().getCheckInTime() != null) {
            this.checkInTime = response.getMeta().getCheckInTime();
        }

        // Copies the destination, traveller, dates, photo, descriptions, labels, lead names and
        // SBI flag, and stamps downloadDate with the current time in milliseconds.
        if(refNumber != null){
            destination = response.getDestination();
            travelerName = response.getTravelerName();
            departureDate = response.getDepartureDate();
            returnDate = response.getReturnDate();
            photo = response.getPhoto();
            homeScreenDescription = response.getHomeScreenDescription();
            holidayType = response.getHolidayType();
            travelDocumentsLabel = response.getTravelDocumentsLabel();
            destinationDocumentsLabel = response.getDestinationDocumentsLabel();
            if (response.getTimeZone()!= null) {
                // The literal regex " " removes every space character rather than trimming, so
                // "GMT + 1" becomes "GMT+1"; a null time zone leaves mTimeZone null.
                mTimeZone = response.getTimeZone().replaceAll(" ", "");
            }
            leadName = response.getLeadName();
            leadSurname = response.getLeadSurname();
            overviewLabel = response.getOverviewLabel();
            myJournalLabel = response.getMyJournalLabel();
            operatorUserFeatureSbi = response.getOperatorUserFeatureSbi();
            downloadDate = System.currentTimeMillis();
        }
        // Copied after the preceding block and independently of its condition.
        this.temperatureScale = response.getTemperatureScale();
    }

}
