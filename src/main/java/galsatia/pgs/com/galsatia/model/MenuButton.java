/*
 * Maps a menu button row for ORMLite: a label, a segue name and segue id, an icon, start and end
 * values each paired with what they are relative to, and a personal-details flag, with foreign
 * links to a Daily and to an Itinerary. The shorter constructor leaves daily and segueId null and
 * leaves linking the itinerary to setItinerary; the longer one takes the Daily and segueId
 * directly.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "menu_button")
public class MenuButton implements Serializable {

    @DatabaseField
    private String label;
    @DatabaseField
    private String segue;
    @DatabaseField
    private Integer iconId;
    @DatabaseField
    private Integer startAt;
    @DatabaseField
    private Integer endAt;
    @DatabaseField
    private String startAtRelativeTo;
    @DatabaseField
    private String endAtRelativeTo;
    @DatabaseField
    private Boolean requirePersonalDetails;
    @DatabaseField
    private Long segueId;

    @SuppressWarnings({"unused"})
    @DatabaseField(columnName = "daily_id", foreign = true)
    private Daily daily;

    @SuppressWarnings({"unused"})
    @DatabaseField(columnName = "itinerary_id", foreign = true)
    private Itinerary itinerary;

    public MenuButton(){ }

    public Integer getEndAt() {
        return endAt;
    }
    public String getEndAtRelativeTo() {
        return endAtRelativeTo;
    }
    /**
     * Unboxes iconId, so a button whose iconId is null throws NullPointerException here.
     */
    public int getIconId() {
        return iconId;
    }
    public String getLabel() {
        return label;
    }
    public String getSegue() {
        return segue;
    }
    public Long getSegueId() {
        return segueId;
    }
    public Integer getStartAt() {
        return startAt;
    }
    public String getStartAtRelativeTo() {
        return startAtRelativeTo;
    }
    /**
     * Boxed, so it returns null when the column was empty or the constructor received null;
     * callers need to check before unboxing it.
     */
    public Boolean getRequirePersonalDetails() { return requirePersonalDetails; }

    public void setItinerary(Itinerary itinerary) {
        this.itinerary = itinerary;
    }

    /**
     * Leaves daily and segueId null; the owning itinerary is attached afterwards through
     * setItinerary.
     */
    public MenuButton(String label, String segue, Integer iconId, Integer startAt, Integer endAt, String startAtRelativeTo,
                      String endAtRelativeTo, Boolean requirePersonalDetails) {
        this.label = label;
        this.segue = segue;
        this.iconId = iconId;
        this.startAt = startAt;
        this.endAt = endAt;
        this.startAtRelativeTo = startAtRelativeTo;
        this.endAtRelativeTo = endAtRelativeTo;
        this.requirePersonalDetails = requirePersonalDetails;
    }

    public MenuButton(Daily daily, String label, String segue, Long segueId, Integer iconId, Integer startAt, Integer endAt, String startAtRelativeTo,
                      String endAtRelativeTo, Boolean requirePersonalDetails) {

        this.daily = daily;
        this.label = label;
        this.segue = segue;
        this.segueId = segueId;
        this.iconId = iconId;
        this.startAt = startAt;
        this.endAt = endAt;
        this.startAtRelativeTo = startAtRelativeTo;
        this.endAtRelativeTo = endAtRelativeTo;
        this.requirePersonalDetails = requirePersonalDetails;
    }
}
