/*
 * Persists DbUserData rows in the user_data table, grouped by itinerary. Three booleans are stored
 * as 1 or 0, and two nullable timestamps keep NULL distinct from 0. Synchronous methods run on the
 * caller's thread and first assert that they are not inside a suspending transaction.
 * setUserDataFlag, insertUserData and saveAll instead return a Single that does the work each time
 * it is subscribed. delete, deleteAll and update match rows by id, while updateUserData,
 * setUserDataFlag and deleteByItineraryId match every row of an itinerary. Each write runs in one
 * transaction that rolls back if a statement throws.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.db.entity.DbUserData;
import app.itinerary.state.UserData;
import app.optional.Optional;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

@SuppressWarnings("unchecked")
public final class UserDataDaoImpl implements UserDataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DbUserData> __insertionAdapterOfDbUserData;

  public final EntityDeletionOrUpdateAdapter<DbUserData> __deletionAdapterOfDbUserData;

  public final EntityDeletionOrUpdateAdapter<DbUserData> __updateAdapterOfDbUserData;

  public final SharedSQLiteStatement __preparedStmtOfUpdateUserData;

  public final SharedSQLiteStatement __preparedStmtOfSetUserDataFlag;

  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public UserDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // With nullif(?, 0), an id of 0 is stored as NULL, so for an integer primary key SQLite
    // assigns a new id. A nonzero id replaces any row that clashes with it.
    this.__insertionAdapterOfDbUserData = new EntityInsertionAdapter<DbUserData>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_data` (`id`,`itineraryId`,`isDefault`,`autoLogin`,`passcodeRequested`,`name`,`email`,`startTimestamp`,`endTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbUserData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItineraryId());
        final int _tmp;
        // Booleans are bound as 1 or 0. getUserData turns any nonzero value back into true.
        _tmp = value.isDefault() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getAutoLogin() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getPasscodeRequested() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        // A null timestamp is bound as SQL NULL rather than 0, so getUserData can restore it as
        // null through its isNull check.
        if (value.getStartTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStartTimestamp());
        }
        if (value.getEndTimestamp() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEndTimestamp());
        }
      }
    };
    // The delete statement binds only the id, so every other field of the passed entity is
    // ignored.
    this.__deletionAdapterOfDbUserData = new EntityDeletionOrUpdateAdapter<DbUserData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user_data` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbUserData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // UPDATE OR ABORT rewrites all columns of the row whose id matches. A constraint violation
    // throws, and a missing id changes nothing.
    this.__updateAdapterOfDbUserData = new EntityDeletionOrUpdateAdapter<DbUserData>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `user_data` SET `id` = ?,`itineraryId` = ?,`isDefault` = ?,`autoLogin` = ?,`passcodeRequested` = ?,`name` = ?,`email` = ?,`startTimestamp` = ?,`endTimestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbUserData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getItineraryId());
        final int _tmp;
        _tmp = value.isDefault() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getAutoLogin() ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.getPasscodeRequested() ? 1 : 0;
        stmt.bindLong(5, _tmp_2);
        if (value.getName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getStartTimestamp() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getStartTimestamp());
        }
        if (value.getEndTimestamp() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEndTimestamp());
        }
        // Parameter 10 is the WHERE id, read from the same getter as parameter 1.
        stmt.bindLong(10, value.getId());
      }
    };
    this.__preparedStmtOfUpdateUserData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The CASE can only raise passcodeRequested, never clear it. With a stored 0 and
        // hasPasscode true, the bound 1 sets it to 1. With a stored 1 and hasPasscode false, the
        // bound 0 keeps it at 1. The other four columns are always overwritten, including with
        // NULL.
        final String _query = "UPDATE user_data \n"
                + "        SET name = ?, email =?, startTimestamp = ?, endTimestamp = ?, passcodeRequested = CASE WHEN ? = 1 THEN 1 ELSE passcodeRequested END\n"
                + "        WHERE itineraryId =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUserDataFlag = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets isDefault on every row of the given itinerary at once.
        final String _query = "UPDATE user_data SET isDefault = ? WHERE itineraryId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM user_data WHERE itineraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public Single<Unit> setUserDataFlag(final long itineraryId,
                                           final boolean flag) {
    // Single.fromCallable defers the work until subscription and runs it again on every subscribe,
    // on whatever scheduler the caller applies. The statement is acquired inside call, so each run
    // pairs its own acquire and release.
    return Single.fromCallable((new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetUserDataFlag.acquire();
        int _argIndex = 1;
        final int _tmp;
        // The flag is bound as 1 or 0, the same encoding the insert and update adapters use for
        // isDefault.
        _tmp = flag ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, itineraryId);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // The return happens after setTransactionSuccessful. The finally still runs afterwards
          // to commit and release the statement.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfSetUserDataFlag.release(_stmt);
        }
      }
    }));
  }

  @Override
  public void updateUserData(long itineraryId, String name, String email,
                             Long startTimestamp, Long endTimestamp, boolean hasPasscode) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUserData.acquire();
    int _argIndex = 1;
    // Each nullable argument is bound as SQL NULL when absent. A null name, email or timestamp
    // therefore clears that column instead of leaving it unchanged.
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (email == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, email);
    }
    _argIndex = 3;
    if (startTimestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, startTimestamp);
    }
    _argIndex = 4;
    if (endTimestamp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, endTimestamp);
    }
    // Parameter 5 feeds the CASE test and is not a column value: 1 forces passcodeRequested to 1,
    // and 0 keeps the stored value.
    _argIndex = 5;
    final int _tmp;
    _tmp = hasPasscode ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 6;
    // Parameter 6 selects every row of the itinerary. If no row matches, nothing is updated and no
    // error is raised.
    _stmt.bindLong(_argIndex, itineraryId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateUserData.release(_stmt);
    }
  }

  @Override
  public Single<Optional<DbUserData>> getOptionalByItinerary(long itineraryId) {
    // Hands off to the interface's default body, which receives this DAO to run its queries.
    return UserDataDao.DefaultImpls.getOptionalByItinerary(this, itineraryId);
  }

  @Override
  public Single<Optional<UserData>> getOptionalDataByItinerary(long itineraryId) {
    return UserDataDao.DefaultImpls.getOptionalDataByItinerary(this, itineraryId);
  }

  @Override
  public void delete(DbUserData userData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes only the row whose id equals userData.getId(); other rows of the same itinerary
      // stay.
      __deletionAdapterOfDbUserData.handle(userData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByItineraryId(long itineraryId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itineraryId);
    __db.beginTransaction();
    try {
      // Removes every user_data row for the itinerary, possibly none.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Single<Long> insertUserData(final DbUserData userData) {
    // Deferred like setUserDataFlag. Each subscription inserts again and emits the rowid reported
    // for that insert.
    return Single.fromCallable((new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          long _insertResult = __insertionAdapterOfDbUserData.insertAndReturnId(userData);
          __db.setTransactionSuccessful();
          return _insertResult;
        } finally {
          __db.endTransaction();
        }
      }
    }));
  }

  @Override
  public void save(DbUserData userData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same insert as insertUserData, but synchronous, and the rowid is discarded.
      __insertionAdapterOfDbUserData.insert(userData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<Long>> saveAll(final List<? extends DbUserData> items) {
    return Single.fromCallable((new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Inserts the items in list order and returns their rowids in the same order. One
          // transaction covers the whole batch, so a failure on any item rolls back all of them.
          // An empty list yields an empty result.
          List<Long> _result = __insertionAdapterOfDbUserData.insertAndReturnIdsList(items);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }));
  }

  @Override
  public void deleteAll(List<? extends DbUserData> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes each item by id inside one transaction, so either all deletions apply or none do.
      __deletionAdapterOfDbUserData.handleMultiple(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(DbUserData userData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count of updated rows is ignored, so an entity whose id has no row passes silently.
      __updateAdapterOfDbUserData.handle(userData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DbUserData getUserData(long itineraryId) {
    final String _sql = "SELECT * FROM user_data WHERE itineraryId =?";
    // A pooled one-argument query, released in the finally after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itineraryId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "isDefault");
      final int _cursorIndexOfAutoLogin = CursorUtil.getColumnIndexOrThrow(_cursor, "autoLogin");
      final int _cursorIndexOfPasscodeRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "passcodeRequested");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfStartTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimestamp");
      final int _cursorIndexOfEndTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimestamp");
      final DbUserData _result;
      // Only the first matching row is mapped. No match returns null.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final boolean _tmpIsDefault;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsDefault);
        _tmpIsDefault = _tmp != 0;
        final boolean _tmpAutoLogin;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAutoLogin);
        _tmpAutoLogin = _tmp_1 != 0;
        final boolean _tmpPasscodeRequested;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfPasscodeRequested);
        _tmpPasscodeRequested = _tmp_2 != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpEmail;
        _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        final Long _tmpStartTimestamp;
        // isNull is checked before getLong, because getLong would turn a NULL timestamp into 0.
        if (_cursor.isNull(_cursorIndexOfStartTimestamp)) {
          _tmpStartTimestamp = null;
        } else {
          _tmpStartTimestamp = _cursor.getLong(_cursorIndexOfStartTimestamp);
        }
        final Long _tmpEndTimestamp;
        if (_cursor.isNull(_cursorIndexOfEndTimestamp)) {
          _tmpEndTimestamp = null;
        } else {
          _tmpEndTimestamp = _cursor.getLong(_cursorIndexOfEndTimestamp);
        }
        _result = new DbUserData(_tmpId,_tmpItineraryId,_tmpIsDefault,_tmpAutoLogin,_tmpPasscodeRequested,_tmpName,_tmpEmail,_tmpStartTimestamp,_tmpEndTimestamp);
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
  public Completable saveUserData(DbUserData data) {
    // Delegates to the interface's default body, which builds the Completable using this DAO.
    return UserDataDao.DefaultImpls.saveUserData(this, data);
  }
}
