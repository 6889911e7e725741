/*
 * Persists DbOperatorInfo rows in the operator_info table and reads back the row for an itinerary.
 * Insert, update by id, delete by itinerary and lookup by itinerary run synchronously on the
 * calling thread. The methods that take an OperatorInfoResponse, and the Single-returning finder,
 * hand off to bodies in OperatorInfoDao.DefaultImpls and pass this DAO so those bodies can call
 * the direct operations. Each write runs in its own transaction, which rolls back if the statement
 * throws. The insert and update adapters bind the same eleven columns in the same order.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.db.entity.DbOperatorInfo;
import app.optional.Optional;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import kotlin.Unit;

import galsatia.pgs.com.galsatia.components.network.model.OperatorInfoResponse;

@SuppressWarnings("unchecked")
public final class OperatorInfoDaoImpl implements OperatorInfoDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DbOperatorInfo> __insertionAdapterOfDbOperatorInfo;

  public final EntityDeletionOrUpdateAdapter<DbOperatorInfo> __updateAdapterOfDbOperatorInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByItinerary;

  public OperatorInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) writes an id of 0 as NULL. For an integer primary key, SQLite then assigns a
    // new id instead of storing 0, while a nonzero id replaces any row that clashes with it. For
    // example, id 0 is stored as NULL and gets a fresh key, and id 7 replaces an existing row 7.
    this.__insertionAdapterOfDbOperatorInfo = new EntityInsertionAdapter<DbOperatorInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `operator_info` (`id`,`itineraryId`,`intro`,`name`,`address`,`phoneNumber`,`email`,`website`,`facebookUrl`,`twitterUrl`,`instagramUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbOperatorInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItineraryId());
        // Every text column from intro to instagramUrl follows the same rule: a null getter result
        // is bound as SQL NULL, otherwise as a string.
        if (value.getIntro() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIntro());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhoneNumber());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getWebsite() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebsite());
        }
        if (value.getFacebookUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFacebookUrl());
        }
        if (value.getTwitterUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTwitterUrl());
        }
        if (value.getInstagramUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getInstagramUrl());
        }
      }
    };
    // UPDATE OR ABORT matches on id. A constraint violation aborts the statement and throws. When
    // no row has the entity's id, nothing changes and no error is raised.
    this.__updateAdapterOfDbOperatorInfo = new EntityDeletionOrUpdateAdapter<DbOperatorInfo>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `operator_info` SET `id` = ?,`itineraryId` = ?,`intro` = ?,`name` = ?,`address` = ?,`phoneNumber` = ?,`email` = ?,`website` = ?,`facebookUrl` = ?,`twitterUrl` = ?,`instagramUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbOperatorInfo value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItineraryId());
        if (value.getIntro() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIntro());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPhoneNumber());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getWebsite() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getWebsite());
        }
        if (value.getFacebookUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getFacebookUrl());
        }
        if (value.getTwitterUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getTwitterUrl());
        }
        if (value.getInstagramUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getInstagramUrl());
        }
        // Parameter 12 is the WHERE id and comes from the same getter as parameter 1, so the row
        // keeps its id.
        stmt.bindLong(12, value.getId());
      }
    };
    // One reusable statement for deleting by itinerary; deleteByItinerary acquires it and always
    // releases it.
    this.__preparedStmtOfDeleteByItinerary = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM operator_info WHERE itineraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public Unit upsertFromResponse(OperatorInfoResponse response, long itineraryId) {
    // Hands off to the interface's default body, passing this DAO as the receiver of the queries
    // that body calls.
    return OperatorInfoDao.DefaultImpls.upsertFromResponse(this, response, itineraryId);
  }

  @Override
  public void insertOperatorInfo(DbOperatorInfo operatorInfo) {
    // Fails early when called inside a suspending Room transaction, before this method opens its
    // own transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert discards the rowid. A caller that needs the assigned id must look the row up again,
      // for example with findByItinerary.
      __insertionAdapterOfDbOperatorInfo.insert(operatorInfo);
      __db.setTransactionSuccessful();
    } finally {
      // When an exception skips setTransactionSuccessful, ending the transaction rolls back the
      // insert.
      __db.endTransaction();
    }
  }

  @Override
  public Single<Unit> replaceAsync(OperatorInfoResponse response, long itineraryId) {
    return OperatorInfoDao.DefaultImpls.replaceAsync(this, response, itineraryId);
  }

  @Override
  public void updateOperatorInfo(DbOperatorInfo operatorInfo) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows updated; it is ignored, so updating a missing id passes
      // silently.
      __updateAdapterOfDbOperatorInfo.handle(operatorInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByItinerary(long itineraryId) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound once, before the transaction, and the statement is released in the
    // finally even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItinerary.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itineraryId);
    __db.beginTransaction();
    try {
      // Removes every operator_info row for the itinerary, possibly none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByItinerary.release(_stmt);
    }
  }

  @Override
  public Single<Optional<DbOperatorInfo>> findByItineraryAsync(long itineraryId) {
    // Delegates like the other default bodies; the Single is built there, not here.
    return OperatorInfoDao.DefaultImpls.findByItineraryAsync(this, itineraryId);
  }

  @Override
  public Single<Unit> upsertAsync(OperatorInfoResponse response, long itineraryId) {
    return OperatorInfoDao.DefaultImpls.upsertAsync(this, response, itineraryId);
  }

  @Override
  public DbOperatorInfo findByItinerary(long itineraryId) {
    final String _sql = "SELECT * FROM operator_info WHERE itineraryId =?";
    // Takes a pooled query object sized for one argument. It is released in the finally only after
    // the cursor has been closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfIntro = CursorUtil.getColumnIndexOrThrow(_cursor, "intro");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfWebsite = CursorUtil.getColumnIndexOrThrow(_cursor, "website");
      final int _cursorIndexOfFacebookUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "facebookUrl");
      final int _cursorIndexOfTwitterUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "twitterUrl");
      final int _cursorIndexOfInstagramUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "instagramUrl");
      final DbOperatorInfo _result;
      // Only the first matching row is mapped. No match returns null, which callers of this
      // synchronous method must handle.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final String _tmpIntro;
        // getString returns null for a NULL column, so text fields left null at insert come back
        // as null.
        _tmpIntro = _cursor.getString(_cursorIndexOfIntro);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        final String _tmpPhoneNumber;
        _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final String _tmpWebsite;
        _tmpWebsite = _cursor.getString(_cursorIndexOfWebsite);
        final String _tmpFacebookUrl;
        _tmpFacebookUrl = _cursor.getString(_cursorIndexOfFacebookUrl);
        final String _tmpTwitterUrl;
        _tmpTwitterUrl = _cursor.getString(_cursorIndexOfTwitterUrl);
        final String _tmpInstagramUrl;
        _tmpInstagramUrl = _cursor.getString(_cursorIndexOfInstagramUrl);
        _result = new DbOperatorInfo(_tmpId,_tmpItineraryId,_tmpIntro,_tmpName,_tmpAddress,_tmpPhoneNumber,_tmpEmail,_tmpWebsite,_tmpFacebookUrl,_tmpTwitterUrl,_tmpInstagramUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, so the pooled query is never handed
      // back while still in use.
      _cursor.close();
      _statement.release();
    }
  }
}
