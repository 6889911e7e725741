package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.db.entity.DbUserData;
import app.itinerary.state.UserData;
import app.cytarex.CytaRex;

import f.x.b;
import f.x.c;
import f.x.p_2;
import f.x.l_2;
import f.z.a.f_2;

import i.a.a;
import i.a.x;

import java.util.concurrent.Callable;

import l.k_2;

/**
 * Room-style DAO for user_data; booleans are stored as 1 or 0 and nullable timestamps as NULL.
 */
@SuppressWarnings("unchecked")
public final class UserDataDaoImpl implements UserDataDao {
  public final RoomDatabase __db;

  public final c<DbUserData> __insertionAdapterOfDbUserData;

  public final b<DbUserData> __deletionAdapterOfDbUserData;

  public final p_2 __preparedStmtOfUpdateUserData;

  public final p_2 __preparedStmtOfSetUserDataFlag;

  public final p_2 __preparedStmtOfDelete;

  public UserDataDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbUserData = new c<DbUserData>(__db) {
      @Override
      public String d() {
        // An id of 0 becomes NULL so SQLite assigns a new rowid; OR REPLACE overwrites a row with
        // a clashing key.
        return "INSERT OR REPLACE INTO `user_data` (`id`,`itineraryId`,`isDefault`,`autoLogin`,`passcodeRequested`,`name`,`email`,`startTimestamp`,`endTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, DbUserData value) {
        stmt.a0(1, value.getId());
        stmt.a0(2, value.getItineraryId());
        final int _tmp;
        // SQLite has no boolean type, so true is written as 1 and false as 0; reads treat any
        // non-zero value as true.
        _tmp = value.isDefault() ? 1 : 0;
        stmt.a0(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAutoLogin() ? 1 : 0;
        stmt.a0(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPasscodeRequested() ? 1 : 0;
        stmt.a0(5, _tmp_2);
        if (value.getName() == null) {
          stmt.D(6);
        } else {
          stmt.u(6, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.D(7);
        } else {
          stmt.u(7, value.getEmail());
        }
        // Timestamps are boxed Longs; null is stored as NULL and read back as null, not 0.
        if (value.getStartTimestamp() == null) {
          stmt.D(8);
        } else {
          stmt.a0(8, value.getStartTimestamp());
        }
        if (value.getEndTimestamp() == null) {
          stmt.D(9);
        } else {
          stmt.a0(9, value.getEndTimestamp());
        }
      }
    };
    this.__deletionAdapterOfDbUserData = new b<DbUserData>(__db) {
      @Override
      public String d() {
        // Deletes by primary key only, so the entity's other fields do not affect which row goes.
        return "DELETE FROM `user_data` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, DbUserData value) {
        stmt.a0(1, value.getId());
      }
    };
    // The update adapter is built but never kept
    new b<DbUserData>(__db) {
      @Override
      public String d() {
        return "UPDATE OR ABORT `user_data` SET `id` = ?,`itineraryId` = ?,`isDefault` = ?,`autoLogin` = ?,`passcodeRequested` = ?,`name` = ?,`email` = ?,`startTimestamp` = ?,`endTimestamp` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, DbUserData value) {
        stmt.a0(1, value.getId());
        stmt.a0(2, value.getItineraryId());
        final int _tmp;
        _tmp = value.isDefault() ? 1 : 0;
        stmt.a0(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isAutoLogin() ? 1 : 0;
        stmt.a0(4, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isPasscodeRequested() ? 1 : 0;
        stmt.a0(5, _tmp_2);
        if (value.getName() == null) {
          stmt.D(6);
        } else {
          stmt.u(6, value.getName());
        }
        if (value.getEmail() == null) {
          stmt.D(7);
        } else {
          stmt.u(7, value.getEmail());
        }
        if (value.getStartTimestamp() == null) {
          stmt.D(8);
        } else {
          stmt.a0(8, value.getStartTimestamp());
        }
        if (value.getEndTimestamp() == null) {
          stmt.D(9);
        } else {
          stmt.a0(9, value.getEndTimestamp());
        }
        // Index 10 is the WHERE id = ? match for the row being updated.
        stmt.a0(10, value.getId());
      }
    };
    this.__preparedStmtOfUpdateUserData = new p_2(__db) {
      @Override
      public String d() {
        // Passing 1 for the passcode flag sets passcodeRequested; any other value keeps the stored
        // value, so this update never clears it.
        final String _query = "UPDATE user_data \n"
                + "        SET name = ?, email =?, startTimestamp = ?, endTimestamp = ?, passcodeRequested = CASE WHEN ? = 1 THEN 1 ELSE passcodeRequested END\n"
                + "        WHERE itineraryId =?";
        return _query;
      }
    };
    this.__preparedStmtOfSetUserDataFlag = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE user_data SET isDefault = ? WHERE itineraryId =?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM user_data WHERE itineraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public x<k_2> setUserDataFlag(final long itineraryId,
                                           final boolean flag) {
    // Deferred: nothing touches the database until the returned single is subscribed, and each
    // subscription runs the update again.
    return x.p((new Callable<k_2>() {
      @Override
      public k_2 call() throws Exception {
        final f_2 _stmt = __preparedStmtOfSetUserDataFlag.a();
        int _argIndex = 1;
        final int _tmp;
        // The flag is stored as 1 or 0 in isDefault for every row of the itinerary.
        _tmp = flag ? 1 : 0;
        _stmt.a0(_argIndex, _tmp);
        _argIndex = 2;
        _stmt.a0(_argIndex, itineraryId);
        __db.c();
        try {
          _stmt.x();
          __db.t();
          // Returns the unit value so the single completes with a value once committed.
          return k_2.a;
        } finally {
          __db.g();
          __preparedStmtOfSetUserDataFlag.f(_stmt);
        }
      }
    }));
  }

  /**
   * Updates every row with this itinerary id; if none match, nothing is written and no error is
   * raised.
   */
  @Override
  public void updateUserData(long itineraryId, String name, String email,
                             Long startTimestamp, Long endTimestamp, boolean hasPasscode) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfUpdateUserData.a();
    int _argIndex = 1;
    if (name == null) {
      _stmt.D(_argIndex);
    } else {
      _stmt.u(_argIndex, name);
    }
    _argIndex = 2;
    if (email == null) {
      _stmt.D(_argIndex);
    } else {
      _stmt.u(_argIndex, email);
    }
    _argIndex = 3;
    if (startTimestamp == null) {
      _stmt.D(_argIndex);
    } else {
      _stmt.a0(_argIndex, startTimestamp);
    }
    _argIndex = 4;
    if (endTimestamp == null) {
      _stmt.D(_argIndex);
    } else {
      _stmt.a0(_argIndex, endTimestamp);
    }
    _argIndex = 5;
    final int _tmp;
    // Bound as 1 or 0 to match the CASE test in the statement; false leaves passcodeRequested
    // unchanged.
    _tmp = hasPasscode ? 1 : 0;
    _stmt.a0(_argIndex, _tmp);
    _argIndex = 6;
    _stmt.a0(_argIndex, itineraryId);
    __db.c();
    try {
      _stmt.x();
      __db.t();
    } finally {
      __db.g();
      __preparedStmtOfUpdateUserData.f(_stmt);
    }
  }

  @Override
  public x<CytaRex<DbUserData>> getOptionalByItinerary(long itineraryId) {
    return UserDataDao.DefaultImpls.getOptionalUserData(this, itineraryId);
  }

  @Override
  public x<CytaRex<UserData>> getOptionalDataByItinerary(long itineraryId) {
    return UserDataDao.DefaultImpls.getOptionalUserDataDetails(this, itineraryId);
  }

  @Override
  public void delete(DbUserData userData) {
    __db.b();
    __db.c();
    try {
      // Deletes only the row whose id matches; an entity whose id has no row changes nothing.
      __deletionAdapterOfDbUserData.h(userData);
      __db.t();
    } finally {
      __db.g();
    }
  }

  /**
   * Deletes all rows for the itinerary, unlike the entity-based delete which removes one row by
   * id.
   */
  @Override
  public void delete2(long itineraryId) {
    __db.b();
    final f_2 _stmt = __preparedStmtOfDelete.a();
    int _argIndex = 1;
    _stmt.a0(_argIndex, itineraryId);
    __db.c();
    try {
      _stmt.x();
      __db.t();
    } finally {
      __db.g();
      __preparedStmtOfDelete.f(_stmt);
    }
  }

  @Override
  public x<Long> insertUserData(final DbUserData userData) {
    // Deferred insert; each subscription inserts again and emits the new rowid.
    return x.p((new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.c();
        try {
          // Returns the rowid of the inserted or replacing row.
          long _insertResult = __insertionAdapterOfDbUserData.j(userData);
          __db.t();
          return _insertResult;
        } finally {
          __db.g();
        }
      }
    }));
  }

  @Override
  public DbUserData getUserData(long itineraryId) {
    // Returns only the first row for the itinerary, or null when there is none.
    final String _sql = "SELECT * FROM user_data WHERE itineraryId =?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, itineraryId);
    __db.b();
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = f.x.s.b.b(_cursor, "id");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfIsDefault = f.x.s.b.b(_cursor, "isDefault");
      final int _cursorIndexOfAutoLogin = f.x.s.b.b(_cursor, "autoLogin");
      final int _cursorIndexOfPasscodeRequested = f.x.s.b.b(_cursor, "passcodeRequested");
      final int _cursorIndexOfName = f.x.s.b.b(_cursor, "name");
      final int _cursorIndexOfEmail = f.x.s.b.b(_cursor, "email");
      final int _cursorIndexOfStartTimestamp = f.x.s.b.b(_cursor, "startTimestamp");
      final int _cursorIndexOfEndTimestamp = f.x.s.b.b(_cursor, "endTimestamp");
      final DbUserData _result;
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
        // Checked with isNull first because getLong would turn a stored NULL into 0.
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
      _statement.w();
    }
  }

  @Override
  public a saveUserData(DbUserData data) {
    return UserDataDao.DefaultImpls.saveUserDataAsync(this, data);
  }
}
