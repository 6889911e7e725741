/*
 * Maps one overlay row for ORMLite. It is tied to its inspiration by foreign key and holds its
 * images as a foreign collection. Callers always receive the images as a fresh list, and equals
 * and hashCode let a row from a response be compared with the stored one.
 */
package galsatia.pgs.com.galsatia.model.inspirations;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * ORMLite table for one titled row of an inspiration overlay, holding its images.
 */
@DatabaseTable
public class OverlayRow implements Serializable {

    /**
     * The server id; not generated.
     */
    @DatabaseField(id = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private int position;

    /**
     * Only the inspiration id is set after a load, because no auto refresh is configured.
     */
    @DatabaseField(columnName = "inspiration_id", foreign = true)
    private Inspiration inspiration;

    /**
     * Filled by ORMLite from the images' overlay_row_id column on loaded rows, or set from a
     * server response.
     */
    @ForeignCollectionField(foreignFieldName = "overlayRow")
    private Collection<OverlayImageDb> overlayImageDbs;

    public OverlayRow() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Inspiration getInspiration() {
        return inspiration;
    }

    public void setInspiration(Inspiration inspiration) {
        this.inspiration = inspiration;
    }

    /**
     * Returns a new list on every call, so sorting it leaves the row unchanged.
     */
    public List<OverlayImageDb> getOverlayImageDbs() {
        // On a row loaded by ORMLite, the copy reads every image at once; a null collection gives
        // an empty list.
        return overlayImageDbs != null ? new ArrayList<>(overlayImageDbs) : new ArrayList<OverlayImageDb>();
    }

    /**
     * Stores the given list itself, not a copy, so later changes to that list show in the row.
     */
    public void setOverlayImageDbs(List<OverlayImageDb> overlayImageDbs) {
        this.overlayImageDbs = overlayImageDbs;
    }

    /**
     * Rows are equal when id, title, position and images (in order) are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OverlayRow)) {
            return false;
        }
        OverlayRow other = (OverlayRow) obj;
        // The images are compared as copied lists in the collection's order, so images [a, b]
        // against [b, a] make otherwise equal rows unequal.
        return id == other.id
                && position == other.position
                && (title != null ? title.equals(other.title) : other.title == null)
                && getOverlayImageDbs().equals(other.getOverlayImageDbs());
    }

    @Override
    public int hashCode() {
        // Leaves the images out, which still agrees with equals because equal rows share id, title
        // and position.
        return Arrays.hashCode(new Object[]{id, title, position});
    }

    @Override
    public String toString() {
        return "OverlayRow{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", position=" + position +
                ", inspirationId=" + (inspiration != null ? inspiration.getId() : null) +
                '}';
    }
}
