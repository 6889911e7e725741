package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.notification.db.DbDoNotDisturb;

import f.x.c;
import f.x.p_2;
import f.x.m_2;
import f.x.l_2;
import f.z.a.f_2;

import i.a.g_2;

import java.util.concurrent.Callable;

/**
 * Room-style DAO for donotdisturbs, keyed by itinerary; writes run in their own transaction and
 * release shared statements afterwards.
 */
@SuppressWarnings("unchecked")
public final class DoNotDisturbDaoImpl implements ItineraryLinkDao {
  public final RoomDatabase __db;

  public final c<DbDoNotDisturb> __insertionAdapterOfDbDoNotDisturb;

  public final p_2 __preparedStmtOfDeleteByItineraryQuery;

  public final p_2 __preparedStmtOfUpdateValidUntil;

  public DoNotDisturbDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbDoNotDisturb = new c<DbDoNotDisturb>(__db) {
      @Override
      public String d() {
        // No id column is bound, so OR REPLACE relies on the table's own key to replace an
        // existing entry for the same key.
        return "INSERT OR REPLACE INTO `donotdisturbs` (`requestedAt`,`time`,`bookingName`,`roomNumber`,`deviceToken`,`validUntil`,`itineraryId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, DbDoNotDisturb value) {
        stmt.a0(1, value.getRequestedAt());
        stmt.a0(2, value.getTime());
        if (value.getBookingName() == null) {
          stmt.D(3);
        } else {
          stmt.u(3, value.getBookingName());
        }
        if (value.getRoomNumber() == null) {
          stmt.D(4);
        } else {
          stmt.u(4, value.getRoomNumber());
        }
        if (value.getDeviceToken() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getDeviceToken());
        }
        // validUntil and itineraryId are primitives and are always bound, never NULL.
        stmt.a0(6, value.getValidUntil());
        stmt.a0(7, value.getItineraryId());
      }
    };
    this.__preparedStmtOfDeleteByItineraryQuery = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM donotdisturbs WHERE itineraryId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateValidUntil = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE donotdisturbs SET validUntil = ? WHERE itineraryId = ?";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid of the inserted or replacing row.
   */
  @Override
  public long insertLink(DbDoNotDisturb dnd) {
    __db.b();
    __db.c();
    try {
      long _insertResult = __insertionAdapterOfDbDoNotDisturb.j(dnd);
      __db.t();
      return _insertResult;
    } finally {
      __db.g();
    }
  }

  @Override
  public void removeLink(long itineraryId) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDeleteByItineraryQuery.a();
    int _argIndex = 1;
    _stmt.a0(_argIndex, itineraryId);
    __db.c();
    try {
      _stmt.x();
      __db.t();
    } finally {
      __db.g();
      __preparedStmtOfDeleteByItineraryQuery.f(_stmt);
    }
  }

  /**
   * Only changes validUntil on rows that already exist for the itinerary; if none exist, nothing
   * is inserted.
   */
  @Override
  public void addLink(long itineraryId, long validUntil) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfUpdateValidUntil.a();
    int _argIndex = 1;
    _stmt.a0(_argIndex, validUntil);
    _argIndex = 2;
    _stmt.a0(_argIndex, itineraryId);
    __db.c();
    try {
      _stmt.x();
      __db.t();
    } finally {
      __db.g();
      __preparedStmtOfUpdateValidUntil.f(_stmt);
    }
  }

  @Override
  public g_2<DbDoNotDisturb> observeByItinerary(long itineraryId) {
    final String _sql = "SELECT * FROM donotdisturbs WHERE itineraryId = ?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, itineraryId);
    // Re-runs the query whenever the donotdisturbs table changes and emits the first row each
    // time.
    return m_2.a(__db, false, new String[]{"donotdisturbs"}, new Callable<DbDoNotDisturb>() {
      @Override
      public DbDoNotDisturb call() throws Exception {
        final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRequestedAt = f.x.s.b.b(_cursor, "requestedAt");
          final int _cursorIndexOfTime = f.x.s.b.b(_cursor, "time");
          final int _cursorIndexOfBookingName = f.x.s.b.b(_cursor, "bookingName");
          final int _cursorIndexOfRoomNumber = f.x.s.b.b(_cursor, "roomNumber");
          final int _cursorIndexOfDeviceToken = f.x.s.b.b(_cursor, "deviceToken");
          final int _cursorIndexOfValidUntil = f.x.s.b.b(_cursor, "validUntil");
          final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
          final DbDoNotDisturb _result;
          // No matching row yields null from the callable.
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
          _cursor.close();
        }
      }

      // The query statement is shared by every re-run, so it is released only when this callable
      // is finalized, not after each query.
      @Override
      public void finalize() {
        _statement.w();
      }
    });
  }
}
