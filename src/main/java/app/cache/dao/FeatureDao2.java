/*
 * Stores and reads feature rows in one table, where each row has a local id and is looked up by
 * itinerary id and backend id. The constructor builds three statement adapters: insert-or-replace,
 * delete by id and update by id. The write methods run these adapters inside a database
 * transaction, so a failure partway through rolls back everything written in that call. Both reads
 * bind their arguments into a pooled query and turn cursor rows into entity objects, then close
 * the cursor and release the query in a finally block. Batch insert returns a lazy Single, while
 * the single-row writes, deleteAll and the reads run on the caller's thread.
 */
package app.cache.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.entity.DbFeature;

import kotlin.Unit;

import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse;

public final class FeatureDao2 implements FeatureDao {
  /**
   * Database that every adapter and query here runs against, and the one whose beginTransaction
   * and endTransaction calls bracket each write.
   */
  public final RoomDatabase __db;

  /**
   * Shared by save and saveAll, so both follow the same replace-on-conflict rule and the same null
   * handling.
   */
  public final EntityInsertionAdapter<DbFeature> __insertionAdapterOfFeatureEntity;

  public final EntityDeletionOrUpdateAdapter<DbFeature> __deletionAdapterOfFeatureEntity;

  public final EntityDeletionOrUpdateAdapter<DbFeature> __updateAdapterOfFeatureEntity;

  public FeatureDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeatureEntity = new EntityInsertionAdapter<DbFeature>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL. For an integer primary key, NULL lets SQLite assign
        // the next row id, so an unsaved entity with id 0 gets a fresh id. OR REPLACE drops any
        // existing row that conflicts on a unique key and inserts this one in its place.
        return "INSERT OR REPLACE INTO `DbFeature` (`id`,`backendId`,`itineraryId`,`iconId`,`name`,`isFeatured`,`groupName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFeature value) {
        // Bind positions 1 to 7 must follow the column order in the statement above, so a new
        // column needs a change in both places.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBackendId());
        stmt.bindLong(3, value.getItineraryId());
        stmt.bindLong(4, value.getIconId());
        // A null name binds SQL NULL, because bindString does not accept a null value.
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        final int _tmp;
        // The boolean is stored as 1 or 0, and reads map any nonzero value back to true.
        _tmp = value.isFeatured() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getGroupName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGroupName());
        }
      }
    };
    this.__deletionAdapterOfFeatureEntity = new EntityDeletionOrUpdateAdapter<DbFeature>(__db) {
      @Override
      public String createQuery() {
        // Only the id decides which row goes, and every other field of the passed entity is
        // ignored.
        return "DELETE FROM `DbFeature` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFeature value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfFeatureEntity = new EntityDeletionOrUpdateAdapter<DbFeature>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT stops this statement on a constraint violation and leaves earlier changes in
        // the transaction in place. If no row has the given id, nothing is changed.
        return "UPDATE OR ABORT `DbFeature` SET `id` = ?,`backendId` = ?,`itineraryId` = ?,`iconId` = ?,`name` = ?,`isFeatured` = ?,`groupName` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbFeature value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBackendId());
        stmt.bindLong(3, value.getItineraryId());
        stmt.bindLong(4, value.getIconId());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        final int _tmp;
        _tmp = value.isFeatured() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getGroupName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getGroupName());
        }
        // The eighth parameter is the WHERE key, so it uses the same id as parameter 1. For
        // example, an entity with id 7 runs SET id = 7, ... WHERE id = 7, which means this update
        // cannot move a row to another id.
        stmt.bindLong(8, value.getId());
      }
    };
  }

  @Override
  public Observable<Unit> syncFeatures(final long itineraryId,
      final List<FeatureResponse> featureResponses) {
    // The body lives in the interface's default implementation, which receives this DAO as the
    // instance to act on.
    return FeatureDao.DefaultImpls.syncFeatures(this, itineraryId, featureResponses);
  }

  @Override
  public DbFeature findFeature(final long itineraryId, final long featureId) {
    // Matches on backendId, not on the local id column, within one itinerary.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DbFeature WHERE itineraryId=? AND backendId =?", 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, featureId);
    // Room rejects this blocking query when it is called from inside a coroutine-based
    // transaction.
    __db.assertNotSuspendingTransaction();
    // Runs the query directly on the database without copying the cursor and without a
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow fails with an exception if the table lacks a column, so a schema
      // change that drops one shows up here.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      final DbFeature _result;
      // Only the first matching row is read. Any further matches are ignored, and no match returns
      // null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpBackendId;
        _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final long _tmpIconId;
        _tmpIconId = _cursor.getLong(_cursorIndexOfIconId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsFeatured;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFeatured);
        _tmpIsFeatured = _tmp != 0;
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result = new DbFeature(_tmpId,_tmpBackendId,_tmpItineraryId,_tmpIconId,_tmpName,_tmpIsFeatured,_tmpGroupName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbFeature> getFeatures(final long itineraryId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DbFeature WHERE itineraryId=?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "iconId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfIsFeatured = CursorUtil.getColumnIndexOrThrow(_cursor, "isFeatured");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "groupName");
      // Sized from the row count, and the list stays empty when the itinerary has no features.
      final List<DbFeature> _result = new ArrayList<DbFeature>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DbFeature _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpBackendId;
        _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final long _tmpIconId;
        _tmpIconId = _cursor.getLong(_cursorIndexOfIconId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final boolean _tmpIsFeatured;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFeatured);
        _tmpIsFeatured = _tmp != 0;
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _item = new DbFeature(_tmpId,_tmpBackendId,_tmpItineraryId,_tmpIconId,_tmpName,_tmpIsFeatured,_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Single<List<Long>> saveAll(final List<? extends DbFeature> features) {
    // Nothing is written until the Single is subscribed, and each new subscription inserts the
    // whole list again.
    return Single.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns one row id per entity, in the same order as the input list. Rows that conflict
          // are replaced, as the insert statement specifies.
          List<Long> _result = __insertionAdapterOfFeatureEntity.insertAndReturnIdsList(features);
          // Without this flag, endTransaction rolls back every row inserted in the call.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteAll(final List<? extends DbFeature> feature) {
    // This guard is checked before the transaction opens, so a misuse fails without starting one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is deleted by its id in this single transaction, and an empty list commits
      // with no change.
      __deletionAdapterOfFeatureEntity.handleMultiple(feature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void save(final DbFeature feature) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the same insert-or-replace statement as saveAll, but discards the new row id.
      __insertionAdapterOfFeatureEntity.insert(feature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DbFeature feature) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFeatureEntity.handle(feature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DbFeature feature) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matches by id, and an entity whose id is not in the table leaves the table unchanged.
      __updateAdapterOfFeatureEntity.handle(feature);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
