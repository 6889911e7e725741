/*
 * Stores and reads nested itinerary rows, where locationId is the key that deletes and updates
 * match on. The constructor builds an insert-or-replace adapter, a delete-by-locationId adapter
 * and an update-by-locationId adapter, and the write methods run them inside a database
 * transaction that rolls back on failure. Reads can match rows by owning itinerary id, by nested
 * itinerary id or by locationId. All except observeNested run on the caller's thread, bind into a
 * pooled query and release it in a finally block. displayBookNow is a three-state value: null,
 * true or false. It is written as NULL, 1 or 0 and read back the same way, so null is never
 * confused with false.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.entity.DbNestedItinerary;

public final class NestedItineraryDao2 implements NestedItineraryDao {
  /**
   * Database for all statements, queries and transactions in this class.
   */
  public final RoomDatabase __db;

  /**
   * Shared by save and saveAll, so both store locationId exactly as given and replace a row on
   * conflict.
   */
  public final EntityInsertionAdapter<DbNestedItinerary> __insertionAdapterOfNestedItineraryEntity;

  public final EntityDeletionOrUpdateAdapter<DbNestedItinerary> __deletionAdapterOfNestedItineraryEntity;

  public final EntityDeletionOrUpdateAdapter<DbNestedItinerary> __updateAdapterOfNestedItineraryEntity;

  public NestedItineraryDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNestedItineraryEntity = new EntityInsertionAdapter<DbNestedItinerary>(__db) {
      @Override
      public String createQuery() {
        // locationId is bound as given with no nullif, so a value of 0 is stored as 0 rather than
        // becoming a generated id.
        return "INSERT OR REPLACE INTO `DbNestedItinerary` (`locationId`,`itineraryId`,`nestedItineraryId`,`shortDescription`,`longDescription`,`displayBookNow`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNestedItinerary value) {
        // Bind positions 1 to 6 follow the column order in the insert statement.
        stmt.bindLong(1, value.getLocationId());
        stmt.bindLong(2, value.getItineraryId());
        stmt.bindLong(3, value.getNestedItineraryId());
        // Null descriptions bind SQL NULL, because bindString does not accept a null value.
        if (value.getShortDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShortDescription());
        }
        if (value.getLongDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLongDescription());
        }
        final Integer _tmp;
        // The Boolean is first mapped to an Integer. For example, null becomes null, true becomes
        // 1 and false becomes 0, which keeps the three states apart in the column.
        if (value.getDisplayBookNow() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDisplayBookNow() ? 1 : 0;
        }
        // A null Integer has to bind NULL explicitly, because unboxing it for bindLong would
        // throw.
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
      }
    };
    this.__deletionAdapterOfNestedItineraryEntity = new EntityDeletionOrUpdateAdapter<DbNestedItinerary>(__db) {
      @Override
      public String createQuery() {
        // Only locationId decides which row is removed.
        return "DELETE FROM `DbNestedItinerary` WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNestedItinerary value) {
        stmt.bindLong(1, value.getLocationId());
      }
    };
    this.__updateAdapterOfNestedItineraryEntity = new EntityDeletionOrUpdateAdapter<DbNestedItinerary>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails this statement on a constraint violation. No row with the given
        // locationId means no change.
        return "UPDATE OR ABORT `DbNestedItinerary` SET `locationId` = ?,`itineraryId` = ?,`nestedItineraryId` = ?,`shortDescription` = ?,`longDescription` = ?,`displayBookNow` = ? WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbNestedItinerary value) {
        stmt.bindLong(1, value.getLocationId());
        stmt.bindLong(2, value.getItineraryId());
        stmt.bindLong(3, value.getNestedItineraryId());
        if (value.getShortDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getShortDescription());
        }
        if (value.getLongDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLongDescription());
        }
        final Integer _tmp;
        if (value.getDisplayBookNow() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDisplayBookNow() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp);
        }
        // The seventh parameter is the WHERE key and repeats the locationId from parameter 1. For
        // example, locationId 12 runs SET locationId = 12, ... WHERE locationId = 12.
        stmt.bindLong(7, value.getLocationId());
      }
    };
  }

  @Override
  public void delete(final DbNestedItinerary nestedItinerary) {
    // Checked before the transaction opens, so a blocking call from a coroutine-based transaction
    // fails first.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by locationId, and the commit below happens only if this call returns.
      __deletionAdapterOfNestedItineraryEntity.handle(nestedItinerary);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final DbNestedItinerary nestedItinerary) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The generated row id is discarded, and saveAll is the only way to get ids back.
      __insertionAdapterOfNestedItineraryEntity.insert(nestedItinerary);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Long>> saveAll(final List<? extends DbNestedItinerary> nestedItineraries) {
    // Lazy: the insert runs only when the Single is subscribed, and it runs again on every
    // subscription.
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns one row id per input entity, in input order, all inside one transaction.
          List<Long> _result = __insertionAdapterOfNestedItineraryEntity.insertAndReturnIdsList(nestedItineraries);
          // Skipping this flag would make endTransaction roll back the whole batch.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void update(final DbNestedItinerary nestedItinerary) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by locationId, and an entity whose locationId is not in the table leaves the table
      // unchanged.
      __updateAdapterOfNestedItineraryEntity.handle(nestedItinerary);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<DbNestedItinerary>> observeNested(final long nestedItineraryId) {
    // LIMIT 1 caps the list at one element, so the result is either empty or holds one row.
    final String _sql = "SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ? LIMIT 1";
    // Acquired and bound once when observeNested is called, not each time the Single is
    // subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nestedItineraryId);
    // The callable always returns a list, possibly empty, never null. Each subscription therefore
    // gets a list value rather than an error for a missing row.
    return RxRoom.createSingle(new Callable<List<DbNestedItinerary>>() {
      @Override
      public List<DbNestedItinerary> call() throws Exception {
        // Unlike the synchronous reads, this callable does not assert against coroutine-based
        // transactions.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
          final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
          final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
          final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
          final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
          final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
          final List<DbNestedItinerary> _result = new ArrayList<DbNestedItinerary>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DbNestedItinerary _item;
            final long _tmpLocationId;
            _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
            final long _tmpItineraryId;
            _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
            final long _tmpNestedItineraryId;
            _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
            final String _tmpShortDescription;
            _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
            final String _tmpLongDescription;
            _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
            final Boolean _tmpDisplayBookNow;
            final Integer _tmp;
            // The isNull check is needed because getInt returns 0 for NULL, which would turn an
            // unset flag into false.
            if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
            }
            if (_tmp == null) {
              _tmpDisplayBookNow = null;
            } else {
              // Any nonzero stored value reads as true. For example, 1 gives true and 0 gives
              // false.
              _tmpDisplayBookNow = _tmp != 0;
            }
            _item = new DbNestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here. The query stays acquired so another subscription can
          // run it again.
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is only released once the callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<DbNestedItinerary> getNested(final long itineraryId) {
    // Matches on the owning itinerary id, which differs from nestedItineraryId used by the other
    // lookups.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DbNestedItinerary WHERE itineraryId =?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    // Blocking read on the caller's thread, guarded against coroutine-based transactions.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
      final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
      final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
      final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
      // Sized from the row count, and the list is empty when the itinerary has no nested rows.
      final List<DbNestedItinerary> _result = new ArrayList<DbNestedItinerary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbNestedItinerary _item;
        final long _tmpLocationId;
        _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final long _tmpNestedItineraryId;
        _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        final String _tmpLongDescription;
        _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
        final Boolean _tmpDisplayBookNow;
        final Integer _tmp;
        // Same NULL check as in observeNested, so a stored NULL comes back as null and not as
        // false.
        if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
        }
        if (_tmp == null) {
          _tmpDisplayBookNow = null;
        } else {
          _tmpDisplayBookNow = _tmp != 0;
        }
        _item = new DbNestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll(final List<? extends DbNestedItinerary> nestedItinerary) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its locationId inside one transaction, so any failure keeps
      // every row. An empty list commits without change.
      __deletionAdapterOfNestedItineraryEntity.handleMultiple(nestedItinerary);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int countNested(final long nestedTlId) {
    // Counts rows whose nestedItineraryId matches, using the same column as findNested and
    // observeNested.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM DbNestedItinerary WHERE nestedItineraryId =?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nestedTlId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row even when nothing matches, so the value is 0 in that case. The
      // else branch only guards a cursor with no rows.
      if (_cursor.moveToFirst()) {
        // Column index 0 is the sole COUNT(*) column of the result.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DbNestedItinerary findNested(final long nestedItineraryId) {
    // Unlike observeNested there is no LIMIT, but only the first row is read below.
    final String _sql = "SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, nestedItineraryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
      final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
      final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
      final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
      final DbNestedItinerary _result;
      // Returns null when no row matches. If several rows share the id, the first row the cursor
      // yields is used.
      if (_cursor.moveToFirst()) {
        final long _tmpLocationId;
        _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final long _tmpNestedItineraryId;
        _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        final String _tmpLongDescription;
        _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
        final Boolean _tmpDisplayBookNow;
        final Integer _tmp;
        // A stored NULL must map to a null Boolean and not to false, as in the other reads.
        if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
        }
        if (_tmp == null) {
          _tmpDisplayBookNow = null;
        } else {
          _tmpDisplayBookNow = _tmp != 0;
        }
        _result = new DbNestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closed and released in finally, so a mapping error does not leak the cursor or the pooled
      // query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DbNestedItinerary findNestedForLocation(final long locationId) {
    // Looks up by locationId, the same key that deletes and updates match on.
    final String _sql = "SELECT * FROM DbNestedItinerary WHERE locationId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, locationId);
    // Blocking read, guarded against being called from a coroutine-based transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfNestedItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "nestedItineraryId");
      final int _cursorIndexOfShortDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "shortDescription");
      final int _cursorIndexOfLongDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "longDescription");
      final int _cursorIndexOfDisplayBookNow = CursorUtil.getColumnIndexOrThrow(_cursor, "displayBookNow");
      final DbNestedItinerary _result;
      // Reads the first matching row and returns null when there is none.
      if (_cursor.moveToFirst()) {
        final long _tmpLocationId;
        _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final long _tmpNestedItineraryId;
        _tmpNestedItineraryId = _cursor.getLong(_cursorIndexOfNestedItineraryId);
        final String _tmpShortDescription;
        _tmpShortDescription = _cursor.getString(_cursorIndexOfShortDescription);
        final String _tmpLongDescription;
        _tmpLongDescription = _cursor.getString(_cursorIndexOfLongDescription);
        final Boolean _tmpDisplayBookNow;
        final Integer _tmp;
        // The NULL check keeps an unset displayBookNow as null instead of false.
        if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
        }
        if (_tmp == null) {
          _tmpDisplayBookNow = null;
        } else {
          _tmpDisplayBookNow = _tmp != 0;
        }
        _result = new DbNestedItinerary(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and query are released even when building the entity throws.
      _cursor.close();
      _statement.release();
    }
  }
}
