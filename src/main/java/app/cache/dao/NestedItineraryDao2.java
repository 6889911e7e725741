package app.cache.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import f.x.l_2;
import f.x.m_2;
import f.z.a.f_2;

import i.a.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.entity.NestedItineraryEntity;

/**
 * Room-style data access for the DbNestedItinerary table. Rows are keyed on locationId in the
 * delete and update statements.
 */
public final class NestedItineraryDao2 implements NestedItineraryDao {
  public final RoomDatabase __db;

  public final f.x.c<NestedItineraryEntity> __insertionAdapterOfNestedItineraryEntity;

  public final f.x.b<NestedItineraryEntity> __deletionAdapterOfNestedItineraryEntity;

  public final f.x.b<NestedItineraryEntity> __updateAdapterOfNestedItineraryEntity;

  public NestedItineraryDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNestedItineraryEntity = new f.x.c<NestedItineraryEntity>(__db) {
      @Override
      public String d() {
        // A row with a clashing key replaces the existing row rather than failing. Unlike the
        // feature insert, locationId is bound as given, so a zero is stored as zero.
        return "INSERT OR REPLACE INTO `DbNestedItinerary` (`locationId`,`itineraryId`,`nestedItineraryId`,`shortDescription`,`longDescription`,`displayBookNow`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, NestedItineraryEntity value) {
        stmt.a0(1, value.getLocationId());
        stmt.a0(2, value.getItineraryId());
        stmt.a0(3, value.getNestedItineraryId());
        if (value.getShortDescription() == null) {
          stmt.D(4);
        } else {
          stmt.u(4, value.getShortDescription());
        }
        if (value.getLongDescription() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getLongDescription());
        }
        // displayBookNow holds three states. Null is stored as SQL NULL, true as 1 and false as 0.
        // Merging null into false would lose the "unset" state on the next read.
        final Integer _tmp;
        if (value.getDisplayBookNow() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDisplayBookNow() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.D(6);
        } else {
          stmt.a0(6, _tmp);
        }
      }
    };
    this.__deletionAdapterOfNestedItineraryEntity = new f.x.b<NestedItineraryEntity>(__db) {
      @Override
      public String d() {
        // One bound value identifies the row to delete, and it is matched against locationId.
        return "DELETE FROM `DbNestedItinerary` WHERE `locationId` = ?";
      }

      @Override
      public void g(f_2 stmt, NestedItineraryEntity value) {
        stmt.a0(1, value.getLocationId());
      }
    };
    this.__updateAdapterOfNestedItineraryEntity = new f.x.b<NestedItineraryEntity>(__db) {
      @Override
      public String d() {
        // The seventh value repeats locationId, so the WHERE clause finds the row by the same key
        // that is written.
        return "UPDATE OR ABORT `DbNestedItinerary` SET `locationId` = ?,`itineraryId` = ?,`nestedItineraryId` = ?,`shortDescription` = ?,`longDescription` = ?,`displayBookNow` = ? WHERE `locationId` = ?";
      }

      @Override
      public void g(f_2 stmt, NestedItineraryEntity value) {
        stmt.a0(1, value.getLocationId());
        stmt.a0(2, value.getItineraryId());
        stmt.a0(3, value.getNestedItineraryId());
        if (value.getShortDescription() == null) {
          stmt.D(4);
        } else {
          stmt.u(4, value.getShortDescription());
        }
        if (value.getLongDescription() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getLongDescription());
        }
        final Integer _tmp;
        if (value.getDisplayBookNow() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDisplayBookNow() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.D(6);
        } else {
          stmt.a0(6, _tmp);
        }
        // This must stay the last binding, because it fills the WHERE placeholder after the six
        // SET values.
        stmt.a0(7, value.getLocationId());
      }
    };
  }

  @Override
  public void delete(final NestedItineraryEntity nestedItinerary) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfNestedItineraryEntity.h(nestedItinerary);
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insertNestedItinerary(final NestedItineraryEntity nestedItinerary) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfNestedItineraryEntity.i(nestedItinerary);
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public void update(final NestedItineraryEntity nestedItinerary) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfNestedItineraryEntity.h(nestedItinerary);
      __db.t();
    } finally {
      __db.g();
    }
  }

  /**
   * Despite the List return type, LIMIT 1 means the result holds at most one entity. When nothing
   * matches, the list is empty.
   */
  @Override
  public x<List<NestedItineraryEntity>> observeNested(final long nestedItineraryId) {
    // The statement is built and bound once, outside the Callable. Every call of the Callable
    // reruns the same bound query.
    final String _sql = "SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ? LIMIT 1";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, nestedItineraryId);
    return m_2.c(new Callable<List<NestedItineraryEntity>>() {
      @Override
      public List<NestedItineraryEntity> call() throws Exception {
        // Only the cursor is closed after each call. The statement has to outlive a single run
        // because it is reused.
        final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
        try {
          final int _cursorIndexOfLocationId = f.x.s.b.b(_cursor, "locationId");
          final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
          final int _cursorIndexOfNestedItineraryId = f.x.s.b.b(_cursor, "nestedItineraryId");
          final int _cursorIndexOfShortDescription = f.x.s.b.b(_cursor, "shortDescription");
          final int _cursorIndexOfLongDescription = f.x.s.b.b(_cursor, "longDescription");
          final int _cursorIndexOfDisplayBookNow = f.x.s.b.b(_cursor, "displayBookNow");
          final List<NestedItineraryEntity> _result = new ArrayList<NestedItineraryEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NestedItineraryEntity _item;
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
            // isNull is checked before getInt so that a stored NULL reads back as a null Boolean
            // and not as false.
            if (_cursor.isNull(_cursorIndexOfDisplayBookNow)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDisplayBookNow);
            }
            if (_tmp == null) {
              _tmpDisplayBookNow = null;
            } else {
              // Any non-zero integer reads as true, matching how the write side stores true as 1.
              _tmpDisplayBookNow = _tmp != 0;
            }
            _item = new NestedItineraryEntity(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is only released once the callable is collected.
      @Override
      public void finalize() {
        _statement.w();
      }
    });
  }

  @Override
  public List<NestedItineraryEntity> getNested(final long itineraryId) {
    // This returns every row for the itinerary. When there is none, it returns an empty list,
    // never null.
    final l_2 _statement = l_2.f("SELECT * FROM DbNestedItinerary WHERE itineraryId =?", 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, itineraryId);
    __db.b();
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocationId = f.x.s.b.b(_cursor, "locationId");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfNestedItineraryId = f.x.s.b.b(_cursor, "nestedItineraryId");
      final int _cursorIndexOfShortDescription = f.x.s.b.b(_cursor, "shortDescription");
      final int _cursorIndexOfLongDescription = f.x.s.b.b(_cursor, "longDescription");
      final int _cursorIndexOfDisplayBookNow = f.x.s.b.b(_cursor, "displayBookNow");
      final List<NestedItineraryEntity> _result = new ArrayList<NestedItineraryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final NestedItineraryEntity _item;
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
        _item = new NestedItineraryEntity(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public void deleteAll(final List<? extends NestedItineraryEntity> nestedItinerary) {
    // All entities in the list are deleted inside one begin/finish block. They are matched by
    // locationId, as in delete.
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfNestedItineraryEntity.i(nestedItinerary);
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public int countNested(final long nestedTlId) {
    // COUNT(*) always yields one row. The zero fallback below only matters if the cursor somehow
    // has no row.
    final l_2 _statement = l_2.f("SELECT COUNT(*) FROM DbNestedItinerary WHERE nestedItineraryId =?", 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, nestedTlId);
    __db.b();
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // The count is read by column position 0 because the result set has a single unnamed
        // aggregate column.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public NestedItineraryEntity findNested(final long nestedItineraryId) {
    // Unlike observeNested, this query has no LIMIT. If several rows share the nested id, only the
    // first row the cursor returns is used.
    final String _sql = "SELECT * FROM DbNestedItinerary WHERE nestedItineraryId = ?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, nestedItineraryId);
    __db.b();
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocationId = f.x.s.b.b(_cursor, "locationId");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfNestedItineraryId = f.x.s.b.b(_cursor, "nestedItineraryId");
      final int _cursorIndexOfShortDescription = f.x.s.b.b(_cursor, "shortDescription");
      final int _cursorIndexOfLongDescription = f.x.s.b.b(_cursor, "longDescription");
      final int _cursorIndexOfDisplayBookNow = f.x.s.b.b(_cursor, "displayBookNow");
      final NestedItineraryEntity _result;
      // When no row matches, this returns null, so callers must check for null.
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
        _result = new NestedItineraryEntity(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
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
  public NestedItineraryEntity findNestedForLocation(final long locationId) {
    // The lookup is by locationId, which is the key the delete and update statements match on.
    final String _sql = "SELECT * FROM DbNestedItinerary WHERE locationId =?";
    final l_2 _statement = l_2.f(_sql, 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, locationId);
    __db.b();
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfLocationId = f.x.s.b.b(_cursor, "locationId");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfNestedItineraryId = f.x.s.b.b(_cursor, "nestedItineraryId");
      final int _cursorIndexOfShortDescription = f.x.s.b.b(_cursor, "shortDescription");
      final int _cursorIndexOfLongDescription = f.x.s.b.b(_cursor, "longDescription");
      final int _cursorIndexOfDisplayBookNow = f.x.s.b.b(_cursor, "displayBookNow");
      final NestedItineraryEntity _result;
      // When no row has this locationId, this returns null.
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
        _result = new NestedItineraryEntity(_tmpLocationId,_tmpItineraryId,_tmpNestedItineraryId,_tmpShortDescription,_tmpLongDescription,_tmpDisplayBookNow);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }
}
