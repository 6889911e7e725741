/*
 * Records reference codes in the history_trip table, each with a flag saying whether it was an
 * inspiration.
 */
package galsatia.pgs.com.galsatia.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "history_trip")
public class ReferenceHistory {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = "_id")
    private int id;
    /**
     * Not null and unique, so creating a second row with the same code fails.
     */
    @DatabaseField(canBeNull = false, unique = true, columnName = "refCode")
    private String refCode;
    /**
     * A version column stored as epoch milliseconds and managed by ORMLite; neither constructor
     * sets it.
     */
    @DatabaseField(version = true, columnName = "insertTime", dataType = DataType.DATE_LONG)
    private Date insertTime;
    @DatabaseField(columnName = "inspiration")
    private boolean inspiration;

    public ReferenceHistory(String refCode, boolean inspiration) {
        this.refCode = refCode;
        this.inspiration = inspiration;
    }

    public String getRefCode() {
        return refCode;
    }

    public boolean isInspiration() {
        return inspiration;
    }

    public ReferenceHistory() { }
}
