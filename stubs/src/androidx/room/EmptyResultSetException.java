// Stand-in for room-rxjava2's EmptyResultSetException (room-rxjava2 is not served): thrown when a Single query finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
