package app.cache.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import f.x.l_2;
import f.z.a.f_2;

import i.a.o_2;
import i.a.x;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.cache.entity.FeatureEntity;

import l.k_2;

import galsatia.pgs.com.galsatia.components.network.model.nesting.FeatureResponse;

/**
 * Room-style data access for the DbFeature table. Every statement below names its columns by
 * position, so the SQL text and the order of the bound values must change together.
 */
public final class FeatureDao2 implements FeatureDao {
  public final RoomDatabase __db;

  public final f.x.c<FeatureEntity> __insertionAdapterOfFeatureEntity;

  public final f.x.b<FeatureEntity> __deletionAdapterOfFeatureEntity;

  public final f.x.b<FeatureEntity> __updateAdapterOfFeatureEntity;

  public FeatureDao2(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFeatureEntity = new f.x.c<FeatureEntity>(__db) {
      @Override
      public String d() {
        // INSERT OR REPLACE means a row that clashes on a unique constraint is replaced rather
        // than rejected. nullif(?, 0) turns a bound 0 in the first slot into NULL, so a zero there
        // is never stored as a literal 0.
        return "INSERT OR REPLACE INTO `DbFeature` (`id`,`backendId`,`itineraryId`,`iconId`,`name`,`isFeatured`,`groupName`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(f_2 stmt, FeatureEntity value) {
        stmt.a0(1, value.getBackendId());
        stmt.a0(2, value.getFeatureId());
        stmt.a0(3, value.getItineraryId());
        stmt.a0(4, value.getIconId());
        // The name may be null, and null is bound as SQL NULL rather than as a string.
        if (value.getName() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getName());
        }
        final int _tmp;
        // The boolean is stored as an integer: true becomes 1 and false becomes 0. The read paths
        // treat any non-zero value as true.
        _tmp = value.isFeatured() ? 1 : 0;
        stmt.a0(6, _tmp);
        if (value.getGroupName() == null) {
          stmt.D(7);
        } else {
          stmt.u(7, value.getGroupName());
        }
      }
    };
    this.__deletionAdapterOfFeatureEntity = new f.x.b<FeatureEntity>(__db) {
      @Override
      public String d() {
        // This statement takes one value, and it is compared against the `id` column.
        return "DELETE FROM `DbFeature` WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, FeatureEntity value) {
        stmt.a0(1, value.getBackendId());
      }
    };
    this.__updateAdapterOfFeatureEntity = new f.x.b<FeatureEntity>(__db) {
      @Override
      public String d() {
        // UPDATE OR ABORT stops the statement when a constraint fails. The eighth value repeats
        // the first, so the WHERE clause matches on the same value that is written into `id`.
        return "UPDATE OR ABORT `DbFeature` SET `id` = ?,`backendId` = ?,`itineraryId` = ?,`iconId` = ?,`name` = ?,`isFeatured` = ?,`groupName` = ? WHERE `id` = ?";
      }

      @Override
      public void g(f_2 stmt, FeatureEntity value) {
        stmt.a0(1, value.getBackendId());
        stmt.a0(2, value.getFeatureId());
        stmt.a0(3, value.getItineraryId());
        stmt.a0(4, value.getIconId());
        if (value.getName() == null) {
          stmt.D(5);
        } else {
          stmt.u(5, value.getName());
        }
        final int _tmp;
        _tmp = value.isFeatured() ? 1 : 0;
        stmt.a0(6, _tmp);
        if (value.getGroupName() == null) {
          stmt.D(7);
        } else {
          stmt.u(7, value.getGroupName());
        }
        stmt.a0(8, value.getBackendId());
      }
    };
  }

  @Override
  public o_2<k_2> syncFeatures(final long itineraryId,
      final List<FeatureResponse> featureResponses) {
    // Delegates to the interface's default implementation.
    return FeatureDao.FeatureSync.sync(this, itineraryId, featureResponses);
  }

  @Override
  public FeatureEntity findFeature(final long itineraryId, final long featureId) {
    // Both the itinerary and the backend id must match. If several rows match, only the first one
    // the cursor returns is used.
    final l_2 _statement = l_2.f("SELECT * FROM DbFeature WHERE itineraryId=? AND backendId =?", 2);
    int _argIndex = 1;
    _statement.a0(_argIndex, itineraryId);
    _argIndex = 2;
    _statement.a0(_argIndex, featureId);
    __db.b();
    // The cursor and the statement are released in the finally block, so they are freed even when
    // building the entity throws.
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = f.x.s.b.b(_cursor, "id");
      final int _cursorIndexOfBackendId = f.x.s.b.b(_cursor, "backendId");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfIconId = f.x.s.b.b(_cursor, "iconId");
      final int _cursorIndexOfName = f.x.s.b.b(_cursor, "name");
      final int _cursorIndexOfIsFeatured = f.x.s.b.b(_cursor, "isFeatured");
      final int _cursorIndexOfGroupName = f.x.s.b.b(_cursor, "groupName");
      final FeatureEntity _result;
      // When no row matches, this returns null instead of throwing, so callers must check for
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
        // Any non-zero stored value reads as true. For example, a stored 2 gives true.
        _tmpIsFeatured = _tmp != 0;
        final String _tmpGroupName;
        _tmpGroupName = _cursor.getString(_cursorIndexOfGroupName);
        _result = new FeatureEntity(_tmpId,_tmpBackendId,_tmpItineraryId,_tmpIconId,_tmpName,_tmpIsFeatured,_tmpGroupName);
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
  public List<FeatureEntity> getFeatures(final long itineraryId) {
    final l_2 _statement = l_2.f("SELECT * FROM DbFeature WHERE itineraryId=?", 1);
    int _argIndex = 1;
    _statement.a0(_argIndex, itineraryId);
    __db.b();
    final Cursor _cursor = f.x.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = f.x.s.b.b(_cursor, "id");
      final int _cursorIndexOfBackendId = f.x.s.b.b(_cursor, "backendId");
      final int _cursorIndexOfItineraryId = f.x.s.b.b(_cursor, "itineraryId");
      final int _cursorIndexOfIconId = f.x.s.b.b(_cursor, "iconId");
      final int _cursorIndexOfName = f.x.s.b.b(_cursor, "name");
      final int _cursorIndexOfIsFeatured = f.x.s.b.b(_cursor, "isFeatured");
      final int _cursorIndexOfGroupName = f.x.s.b.b(_cursor, "groupName");
      // The list is sized from the row count up front. An itinerary with no rows gives an empty
      // list, never null.
      final List<FeatureEntity> _result = new ArrayList<FeatureEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FeatureEntity _item;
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
        _item = new FeatureEntity(_tmpId,_tmpBackendId,_tmpItineraryId,_tmpIconId,_tmpName,_tmpIsFeatured,_tmpGroupName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.w();
    }
  }

  @Override
  public x<List<Long>> saveAll(final List<? extends FeatureEntity> features) {
    // The work is wrapped in a Callable, so nothing runs until the returned value is subscribed
    // to. The whole batch then runs inside one begin/finish block.
    return x.p(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.c();
        try {
          List<Long> _result = __insertionAdapterOfFeatureEntity.k(features);
          // This step runs only if every insert succeeded. The finally block runs on both success
          // and failure.
          __db.t();
          return _result;
        } finally {
          __db.g();
        }
      }
    });
  }

  @Override
  public void deleteAll(final List<? extends FeatureEntity> feature) {
    // Delete, insert and update all use the same begin, mark and finish sequence as saveAll, but
    // they run synchronously on the calling thread.
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfFeatureEntity.i(feature);
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public void insertFeature(final FeatureEntity feature) {
    __db.b();
    __db.c();
    try {
      __insertionAdapterOfFeatureEntity.i(feature);
      __db.t();
    } finally {
      __db.g();
    }
  }

  @Override
  public void update(final FeatureEntity feature) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfFeatureEntity.h(feature);
      __db.t();
    } finally {
      __db.g();
    }
  }
}
