/*
 * Reads and writes rows of the donotdisturbs table through one RoomDatabase. The constructor
 * prepares an insert adapter and two reusable statements. Each write method runs its single
 * statement inside a transaction that commits only when the statement returns without throwing.
 * insertLink stores a whole DbDoNotDisturb and removeLink deletes every row of an itinerary.
 * addLink only rewrites validUntil on rows that already exist for that itinerary, so it changes
 * nothing when none is there. observeByItinerary maps the first matching row into a Flowable that
 * runs the query again whenever the table is written.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.notification.db.DbDoNotDisturb;

import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RxRoom;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;

import java.util.concurrent.Callable;

@SuppressWarnings("unchecked")
public final class DoNotDisturbDaoImpl implements ItineraryLinkDao {
  /**
   * Shared by all adapters and statements below; every transaction and query in this class runs on
   * it.
   */
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DbDoNotDisturb> __insertionAdapterOfDbDoNotDisturb;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByItineraryQuery;

  public final SharedSQLiteStatement __preparedStmtOfUpdateValidUntil;

  public DoNotDisturbDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // With INSERT OR REPLACE, a row that clashes on a unique key of the table is replaced instead
    // of failing the insert. The column order here fixes the bind indexes 1 to 7 used in bind.
    this.__insertionAdapterOfDbDoNotDisturb = new EntityInsertionAdapter<DbDoNotDisturb>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `donotdisturbs` (`requestedAt`,`time`,`bookingName`,`roomNumber`,`deviceToken`,`validUntil`,`itineraryId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbDoNotDisturb value) {
        stmt.bindLong(1, value.getRequestedAt());
        stmt.bindLong(2, value.getTime());
        // Text fields that may be null get an explicit bindNull. The numeric fields are always
        // bound as longs.
        if (value.getBookingName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBookingName());
        }
        if (value.getRoomNumber() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoomNumber());
        }
        if (value.getDeviceToken() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDeviceToken());
        }
        stmt.bindLong(6, value.getValidUntil());
        stmt.bindLong(7, value.getItineraryId());
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and hands it out through acquire. Every
    // acquire must be matched by a release so the statement can be reused.
    this.__preparedStmtOfDeleteByItineraryQuery = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM donotdisturbs WHERE itineraryId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateValidUntil = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE donotdisturbs SET validUntil = ? WHERE itineraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insertLink(DbDoNotDisturb dnd) {
    // Fails before any transaction is opened here when called from inside a suspending Room
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The result is the rowid reported for the inserted row, and it is returned only after the
      // transaction has been marked successful.
      long _insertResult = __insertionAdapterOfDbDoNotDisturb.insertAndReturnId(dnd);
      __db.setTransactionSuccessful();
      return _insertResult;
    } finally {
      // When setTransactionSuccessful has not run, endTransaction rolls back, so an exception from
      // the insert leaves the table unchanged.
      __db.endTransaction();
    }
  }

  @Override
  public void removeLink(long itineraryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItineraryQuery.acquire();
    int _argIndex = 1;
    // The argument is bound before the transaction starts. The statement is released in the
    // finally, so the next acquire can reuse it even after a failure.
    _stmt.bindLong(_argIndex, itineraryId);
    __db.beginTransaction();
    try {
      // Deletes every row with that itineraryId, possibly none; the affected-row count is not
      // used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByItineraryQuery.release(_stmt);
    }
  }

  @Override
  public void addLink(long itineraryId, long validUntil) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateValidUntil.acquire();
    int _argIndex = 1;
    // Argument 1 is the new validUntil and argument 2 is the itinerary, matching SET validUntil =
    // ? WHERE itineraryId = ?. For example, addLink(42, 500) sets validUntil to 500 on every row
    // whose itineraryId is 42. If the two were swapped, the wrong itinerary's rows would change.
    _stmt.bindLong(_argIndex, validUntil);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, itineraryId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateValidUntil.release(_stmt);
    }
  }

  @Override
  public Flowable<DbDoNotDisturb> observeByItinerary(long itineraryId) {
    final String _sql = "SELECT * FROM donotdisturbs WHERE itineraryId = ?";
    // The query is bound once and reused by every run of the Callable below. For that reason it is
    // released in finalize and not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    // false runs each query outside a transaction. Listing donotdisturbs makes any write to that
    // table trigger another call(). A call that returns null emits no item.
    return RxRoom.createFlowable(__db, false, new String[]{"donotdisturbs"}, new Callable<DbDoNotDisturb>() {
      @Override
      public DbDoNotDisturb call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so a missing column throws instead of reading the wrong
          // field.
          final int _cursorIndexOfRequestedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "requestedAt");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfBookingName = CursorUtil.getColumnIndexOrThrow(_cursor, "bookingName");
          final int _cursorIndexOfRoomNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "roomNumber");
          final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceToken");
          final int _cursorIndexOfValidUntil = CursorUtil.getColumnIndexOrThrow(_cursor, "validUntil");
          final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
          final DbDoNotDisturb _result;
          // Only the first row is mapped and any further matches are ignored. With no match, the
          // result is null.
          if(_cursor.moveToFirst()) {
            final long _tmpRequestedAt;
            _tmpRequestedAt = _cursor.getLong(_cursorIndexOfRequestedAt);
            final int _tmpTime;
            _tmpTime = _cursor.getInt(_cursorIndexOfTime);
            final String _tmpBookingName;
            _tmpBookingName = _cursor.getString(_cursorIndexOfBookingName);
            final String _tmpRoomNumber;
            _tmpRoomNumber = _cursor.getString(_cursorIndexOfRoomNumber);
            final String _tmpDeviceToken;
            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
            final long _tmpValidUntil;
            _tmpValidUntil = _cursor.getLong(_cursorIndexOfValidUntil);
            final long _tmpItineraryId;
            _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
            _result = new DbDoNotDisturb(_tmpRequestedAt,_tmpTime,_tmpBookingName,_tmpRoomNumber,_tmpDeviceToken,_tmpValidUntil,_tmpItineraryId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, but the statement stays bound for the next run.
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
