/*
 * Maps Joda LocalDateTime fields to a LONG column for ORMLite. Writes go through javaToSqlArg,
 * reads take the raw long and rebuild the value in sqlArgToJava, and default strings are parsed
 * and then converted the same way as writes.
 */
package s.a.a.a.j.converters;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Persists a LocalDateTime as epoch milliseconds, interpreted in UTC.
 */
public final class LocalDateTimeConverter extends BaseDataType {

    public LocalDateTimeConverter() {
        super(SqlType.LONG, new Class[]{LocalDateTime.class});
    }

    @Override
    public Long resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
        return results.getLong(columnPos);
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
        // The wall-clock fields are read as if they were in UTC, so no zone offset or daylight
        // shift changes the stored number; one second past the epoch becomes 1000.
        return ((LocalDateTime) javaObject).toDateTime(DateTimeZone.UTC).getMillis();
    }

    @Override
    public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
        return javaToSqlArg(fieldType, LocalDateTime.parse(defaultStr));
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
        // Reverses javaToSqlArg, so 1000 becomes one second past the epoch again and a value
        // round-trips exactly.
        return new LocalDateTime((long) sqlArg, DateTimeZone.UTC);
    }

    @Override
    public boolean isEscapedValue() {
        // false because the value is a bare number, which is written into SQL without quotes.
        return false;
    }
}
