package app.data.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import app.db.entity.DbOperatorInfo;
import app.cytarex.CytaRex;

import f.x.b;
import f.x.c;
import f.x.p_2;
import f.x.l_2;
import f.z.a.f_2;

import i.a.x;

import l.k_2;

import galsatia.pgs.com.galsatia.components.network.model.OperatorInfoResponse;

/**
 * Room-style DAO for operator_info; every write runs inside its own transaction that is always
 * ended in a finally block.
 */
@SuppressWarnings("unchecked")
public final class OperatorInfoDaoImpl implements OperatorInfoDao {
  public final RoomDatabase __db;

  public final c<DbOperatorInfo> __insertionAdapterOfDbOperatorInfo;

  public final b<DbOperatorInfo> __updateAdapterOfDbOperatorInfo;

  public final p_2 __preparedStmtOfDeleteByItinerary;

  public OperatorInfoDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbOperatorInfo = new c<DbOperatorInfo>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new rowid; OR REPLACE
        // overwrites a row with the same key.
        return "INSERT OR REPLACE INTO `operator_info` (`id`,`itineraryId`,`intro`,`name`,`address`,`phoneNumber`,`email`,`website`,`facebookUrl`,`twitterUrl`,`instagramUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, DbOperatorInfo value) {
        // Parameter indexes 1 to 11 follow the column order in the INSERT text above; reordering
        // columns means renumbering here.
        stmt.a0(1, value.getId());
        stmt.a0(2, value.getItineraryId());
        // Null strings are bound explicitly as NULL, since a string bind does not accept null.
        if (value.getIntro() == null) {
          stmt.D(3);
        } else {
          stmt.u(3, value.getIntro());
        }
        if (value.getName() == null) {
          stmt.D(4);
        } else {
          stmt.u(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getAddress());
        }
        if (value.getPhoneNumber() == null) {
          stmt.D(6);
        } else {
          stmt.u(6, value.getPhoneNumber());
        }
        if (value.getEmail() == null) {
          stmt.D(7);
        } else {
          stmt.u(7, value.getEmail());
        }
        if (value.getWebsite() == null) {
          stmt.D(8);
        } else {
          stmt.u(8, value.getWebsite());
        }
        if (value.getFacebookUrl() == null) {
          stmt.D(9);
        } else {
          stmt.u(9, value.getFacebookUrl());
        }
        if (value.getTwitterUrl() == null) {
          stmt.D(10);
        } else {
          stmt.u(10, value.getTwitterUrl());
        }
        if (value.getInstagramUrl() == null) {
          stmt.D(11);
        } else {
          stmt.u(11, value.getInstagramUrl());
        }
      }
    };
    this.__updateAdapterOfDbOperatorInfo = new b<DbOperatorInfo>(__db) {
      @Override
      public String d() {
        // OR ABORT makes a constraint failure roll back this statement, not just skip the row.
        return "UPDATE OR ABORT `operator_info` SET `id` = ?,`itineraryId` = ?,`intro` = ?,`name` = ?,`address` = ?,`phoneNumber` = ?,`email` = ?,`website` = ?,`facebookUrl` = ?,`twitterUrl` = ?,`instagramUrl` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, DbOperatorInfo value) {
        stmt.a0(1, value.getId());
        stmt.a0(2, value.getItineraryId());
        if (value.getIntro() == null) {
          stmt.D(3);
        } else {
          stmt.u(3, value.getIntro());
        }
        if (value.getName() == null) {
          stmt.D(4);
        } else {
          stmt.u(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getAddress());
        }
        if (value.getPhoneNumber() == null) {
          stmt.D(6);
        } else {
          stmt.u(6, value.getPhoneNumber());
        }
        if (value.getEmail() == null) {
          stmt.D(7);
        } else {
          stmt.u(7, value.getEmail());
        }
        if (value.getWebsite() == null) {
          stmt.D(8);
        } else {
          stmt.u(8, value.getWebsite());
        }
        if (value.getFacebookUrl() == null) {
          stmt.D(9);
        } else {
          stmt.u(9, value.getFacebookUrl());
        }
        if (value.getTwitterUrl() == null) {
          stmt.D(10);
        } else {
          stmt.u(10, value.getTwitterUrl());
        }
        if (value.getInstagramUrl() == null) {
          stmt.D(11);
        } else {
          stmt.u(11, value.getInstagramUrl());
        }
        // Index 12 is the WHERE id = ? match, so the row is found by its current id even though id
        // is also rewritten at index 1.
        stmt.a0(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteByItinerary = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM operator_info WHERE itineraryId = ?";
        return _query;
      }
    };
  }

  @Override
  public k_2 upsertFromResponse(OperatorInfoResponse response, long itineraryId) {
    return OperatorInfoDao.DefaultImpls.upsertFromResponseSync(this, response, itineraryId);
  }

  @Override
  public void insertOperatorInfo(DbOperatorInfo operatorInfo) {
    // Checked before opening the transaction, so a call from a disallowed thread fails before
    // touching the database.
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfDbOperatorInfo.i(operatorInfo);
      // Marks success; without it the finally block ends the transaction by rolling it back.
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public x<k_2> replaceAsync(OperatorInfoResponse response, long itineraryId) {
    return OperatorInfoDao.DefaultImpls.upsertFromResponseAsync(this, response, itineraryId);
  }

  @Override
  public void updateOperatorInfo(DbOperatorInfo operatorInfo) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfDbOperatorInfo.h(operatorInfo);
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public void deleteByItinerary(long itineraryId) {
    __db.b();
    // Acquires the shared prepared statement, which must be released in finally so it can be
    // reused.
    final f_2 _stmt = __preparedStmtOfDeleteByItinerary.a();
    int _argIndex = 1;
    _stmt.a0(_argIndex, itineraryId);
    __db.c();
    try {
      _stmt.x();
      __db.t();
    } finally {
      __db.g();
      // Released after the transaction ends, whether the delete succeeded or threw.
      __preparedStmtOfDeleteByItinerary.f(_stmt);
    }
  }

  @Override
  public x<CytaRex<DbOperatorInfo>> findByItineraryAsync(long itineraryId) {
    return OperatorInfoDao.DefaultImpls.findOptionalByItinerary(this, itineraryId);
  }

  @Override
  public x<k_2> upsertAsync(OperatorInfoResponse response, long itineraryId) {
    return OperatorInfoDao.DefaultImpls.insertFromResponseAsync(this, response, itineraryId);
  }

  @Override
  public DbOperatorInfo findByItinerary(long itineraryId) {
    // Only the first matching row is read; if several rows share an itinerary the rest are
    // ignored.
    final String _sql = "SELECT * FROM operator_info WHERE itineraryId =?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, itineraryId);
    __db.b();
    // Runs the query outside a transaction and without cancellation support.
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = f.x.s.b.b(_cursor, "id");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfIntro = f.x.s.b.b(_cursor, "intro");
      final int _cursorIndexOfName = f.x.s.b.b(_cursor, "name");
      final int _cursorIndexOfAddress = f.x.s.b.b(_cursor, "address");
      final int _cursorIndexOfPhoneNumber = f.x.s.b.b(_cursor, "phoneNumber");
      final int _cursorIndexOfEmail = f.x.s.b.b(_cursor, "email");
      final int _cursorIndexOfWebsite = f.x.s.b.b(_cursor, "website");
      final int _cursorIndexOfFacebookUrl = f.x.s.b.b(_cursor, "facebookUrl");
      final int _cursorIndexOfTwitterUrl = f.x.s.b.b(_cursor, "twitterUrl");
      final int _cursorIndexOfInstagramUrl = f.x.s.b.b(_cursor, "instagramUrl");
      final DbOperatorInfo _result;
      // An empty result returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final String _tmpIntro;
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
      _cursor.close();
      // Frees the query statement after the cursor is closed; both run even if reading throws.
      _statement.w();
    }
  }
}
