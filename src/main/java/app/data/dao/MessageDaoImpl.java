/*
 * Stores and reads rows of the `message` table through Room, converting between `DbMessage`
 * objects and SQLite rows. Reads come back as RxJava `Single` or `Flowable` streams, or as a plain
 * list; writes are either `Completable`s or blocking calls. The constructor builds one insertion
 * adapter and several reusable update and delete statements. Methods acquire one of these, bind
 * it, run it inside a transaction and release it. Deferred methods touch the database only when
 * their stream is subscribed, while blocking methods run on the caller's thread. Three methods
 * hand their work to default bodies in `MessageDao.DefaultImpls`, passing this instance as the DAO
 * to act on.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.database.ModelTypeConverter;
import app.db.entity.DbMessage;
import app.messaging.model.Message;
import app.messaging.model.MessagingThread;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Pair;
import kotlin.Unit;

import galsatia.pgs.com.galsatia.model.MessageType;

public final class MessageDaoImpl
  implements MessageDao
{
  /**
   * Shared by the insert binding and by every read that maps a `type` column. It converts
   * `MessageType` to and from the text stored in that column.
   */
  public final ModelTypeConverter __modelTypeConverter = new ModelTypeConverter();
  /**
   * Supplies the transactions that wrap each write and the query helper behind each read.
   */
  public final RoomDatabase __db;
  /**
   * Writes rows with INSERT OR REPLACE, so a row whose primary key already exists is overwritten
   * instead of raising a conflict.
   */
  public final EntityInsertionAdapter<DbMessage> __insertionAdapterOfDbMessage;
  /**
   * Each `SharedSQLiteStatement` hands out one compiled statement that is reused across calls. A
   * caller must release it, in a finally block as done below, so a later acquire can reuse it
   * instead of compiling a new one.
   */
  public final SharedSQLiteStatement __preparedStmtOfUpdateBackendId;
  public final SharedSQLiteStatement __preparedStmtOfMarkAsRead;
  public final SharedSQLiteStatement __preparedStmtOfMarkNotificationRead;
  public final SharedSQLiteStatement __preparedStmtOfMarkItineraryRead;
  public final SharedSQLiteStatement __preparedStmtOfDeleteItineraryMessages;
  
  public MessageDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDbMessage = new EntityInsertionAdapter<DbMessage>(__db) {
      @Override
      public String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, which makes SQLite assign a fresh rowid. For
        // example, a `DbMessage` with id 0 becomes a new row, while one with id 42 replaces row 42
        // if it exists.
        return "INSERT OR REPLACE INTO `message` (`id`,`backendId`,`itineraryId`,`notificationId`,`text`,`type`,`timestamp`,`isRead`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }
      
      @Override
      public void bind(final SupportSQLiteStatement statement, final DbMessage value) {
        // Bind indexes are 1-based and follow the column order in `createQuery`, so reordering one
        // side needs the same change on the other.
        statement.bindLong(1, value.getId());
        // Nullable fields go through `bindNull`, because `bindString` and `bindLong` need a real
        // value.
        if (value.getBackendId() == null) {
          statement.bindNull(2);
        }
        else {
          statement.bindString(2, value.getBackendId());
        }
        statement.bindLong(3, value.getItineraryId());
        if (value.getNotificationId() == null) {
          statement.bindNull(4);
        }
        else {
          statement.bindLong(4, value.getNotificationId());
        }
        if (value.getText() == null) {
          statement.bindNull(5);
        }
        else {
          statement.bindString(5, value.getText());
        }
        // The enum is stored as the converter's string form, and a null string is stored as SQL
        // NULL.
        final String _tmp = __modelTypeConverter.messageTypeToString(value.getType());
        if (_tmp == null) {
          statement.bindNull(6);
        }
        else {
          statement.bindString(6, _tmp);
        }
        statement.bindLong(7, value.getTimestamp());
        // SQLite has no boolean type, so `isRead` is stored as 1 or 0. The read paths turn any
        // non-zero value back into true.
        statement.bindLong(8, (long) (value.isRead() ? 1 : 0));
      }
    };
    this.__preparedStmtOfUpdateBackendId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE message SET backendId = ? WHERE id = ?";
      }
    };
    this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE message SET isRead = 1 WHERE id =?";
      }
    };
    this.__preparedStmtOfMarkNotificationRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE message SET isRead = 1 WHERE notificationId =?";
      }
    };
    this.__preparedStmtOfMarkItineraryRead = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE message SET isRead = 1 WHERE itineraryId =?";
      }
    };
    this.__preparedStmtOfDeleteItineraryMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This one delete statement is shared by `deleteItineraryMessages`, `deleteAllMessages`
        // and `clearDeletedMessages`.
        return "DELETE FROM message WHERE itineraryId =?";
      }
    };
  }
  
  @Override
  public Completable deleteItineraryMessages(final long itineraryId) {
    // `fromCallable` runs the body on each subscription, on whatever scheduler the subscriber
    // uses. Nothing is deleted until then, and any exception arrives as `onError`.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The value is bound before the transaction begins, but the statement runs inside it. The
        // release comes after `endTransaction` in the finally block, so the statement goes back
        // for reuse even if the delete throws.
        final SupportSQLiteStatement acquire = __preparedStmtOfDeleteItineraryMessages.acquire();
        acquire.bindLong(1, itineraryId);
        __db.beginTransaction();
        try {
          acquire.executeUpdateDelete();
          // Marking the transaction successful before `endTransaction` commits it. If
          // `executeUpdateDelete` throws, this line is skipped and `endTransaction` rolls back.
          __db.setTransactionSuccessful();
        }
        finally {
          __db.endTransaction();
          __preparedStmtOfDeleteItineraryMessages.release(acquire);
        }
        return null;
      }
    });
  }
  
  @Override
  public Completable deleteAllMessages(final long itineraryId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Uses the same statement and binding as `deleteItineraryMessages`, so the rows removed
        // are the ones whose `itineraryId` equals the argument.
        final SupportSQLiteStatement acquire = __preparedStmtOfDeleteItineraryMessages.acquire();
        acquire.bindLong(1, itineraryId);
        __db.beginTransaction();
        try {
          acquire.executeUpdateDelete();
          __db.setTransactionSuccessful();
        }
        finally {
          __db.endTransaction();
          __preparedStmtOfDeleteItineraryMessages.release(acquire);
        }
        return null;
      }
    });
  }
  
  // Default implementation lives in the interface.
  @Override
  public Single<Unit> addNewMessages(final long itineraryId, final List<DbMessage> messages) {
    // Passes `this` so the interface's default body runs its calls against this DAO instance.
    return MessageDao.DefaultImpls.addNewMessages(this, itineraryId, messages);
  }
  
  @Override
  public Single<DbMessage> findMessage(final long id) {
    // The pooled query is acquired and bound when `findMessage` is called, not on subscribe. It is
    // released only in the callable's `finalize`, so every re-subscription to the same `Single`
    // reuses the bound id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message WHERE id =?", 1);
    _statement.bindLong(1, id);
    // `createSingle` runs the callable on subscription; an exception thrown inside, including the
    // empty-result one below, becomes `onError`.
    return RxRoom.createSingle(new Callable<DbMessage>() {
      @Override
      public void finalize() {
        _statement.release();
      }
      
      @Override
      public DbMessage call() throws Exception {
        // The `false` argument asks for the cursor as returned instead of a copied one, and `null`
        // passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are resolved by name once, before any row is read.
          // `getColumnIndexOrThrow` throws if the result set lacks a column, for example after a
          // schema change.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
          final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
          final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
          DbMessage _result = null;
          // Only the first row is read; any further rows are ignored.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpBackendId;
            _tmpBackendId = _cursor.getString(_cursorIndexOfBackendId);
            final long _tmpItineraryId;
            _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
            final Long _tmpNotificationId;
            // Checked with `isNull` first so that a stored NULL stays null and is not read as 0,
            // which could be mistaken for a real id.
            if (_cursor.isNull(_cursorIndexOfNotificationId)) {
              _tmpNotificationId = null;
            }
            else {
              _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
            }
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __modelTypeConverter.parseMessageType(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final boolean _tmpIsRead;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
            _tmpIsRead = (_tmp_1 != 0);
            _result = new DbMessage(_tmpId, _tmpBackendId, _tmpItineraryId, _tmpNotificationId, _tmpText, _tmpType, _tmpTimestamp, _tmpIsRead);
          }
          // RxJava streams cannot emit null, so a missing row is reported as
          // `EmptyResultSetException` through the `Single`'s error path.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        }
        finally {
          _cursor.close();
        }
      }
    });
  }
  
  @Override
  public Single<Integer> getMessageCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM message", 0);
    return RxRoom.createSingle(new Callable<Integer>() {
      @Override
      public void finalize() {
        _statement.release();
      }
      
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          Integer _result = null;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            // Column 0 is the only column the COUNT query returns.
            if (_cursor.isNull(0)) {
              _tmp = null;
            }
            else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          }
          // Turns a missing or NULL count into an error instead of emitting null, the same way
          // `findMessage` handles a missing row.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        }
        finally {
          _cursor.close();
        }
      }
    });
  }
  
  @Override
  public void clearDeletedMessages(final long itineraryId) {
    // Throws if called while a suspending transaction is active on this thread. After that check
    // the delete runs synchronously on the caller's thread.
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _internalAcquire = this.__preparedStmtOfDeleteItineraryMessages.acquire();
    _internalAcquire.bindLong(1, itineraryId);
    this.__db.beginTransaction();
    try {
      _internalAcquire.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    }
    finally {
      this.__db.endTransaction();
      this.__preparedStmtOfDeleteItineraryMessages.release(_internalAcquire);
    }
  }
  
  @Override
  public long insertMessage(final DbMessage message) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    long _result;
    try {
      // Returns the rowid written. For a message with id 0 this is the newly assigned id;
      // otherwise it is the id that was inserted or replaced.
      _result = this.__insertionAdapterOfDbMessage.insertAndReturnId(message);
      this.__db.setTransactionSuccessful();
    }
    finally {
      this.__db.endTransaction();
    }
    // The id is returned only after `endTransaction`, so the caller never sees an id from a write
    // that was rolled back.
    return _result;
  }
  
  @Override
  public Completable saveMessage(final DbMessage message) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // Unlike `insertMessage`, the insert is deferred until subscription and no id is returned.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDbMessage.insert(message);
          __db.setTransactionSuccessful();
        }
        finally {
          __db.endTransaction();
        }
        return null;
      }
    });
  }
  
  @Override
  public Flowable<List<MessagingThread>> getAllMessages() {
    // Produces one row per `itineraryId`. `unreadCount` sums 1 for each row with `isRead=0`, so
    // three messages with `isRead` values 0, 1, 0 give an `unreadCount` of 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT SUM(CASE WHEN isRead=0 THEN 1 ELSE 0 END) AS unreadCount, itineraryId, text, type FROM message\n        WHERE itineraryId IN (\n            SELECT itineraryId FROM message GROUP BY itineraryId HAVING MIN(timestamp) ORDER BY timestamp ASC\n        ) \n        GROUP BY itineraryId HAVING MAX(timestamp)", 0);
    // Room watches the `message` table; after any write to it, the callable runs again and a fresh
    // list is emitted. The `false` means the query does not run inside a transaction.
    return RxRoom.createFlowable(this.__db, false, new String[] { "message" }, new Callable<List<MessagingThread>>() {
      @Override
      public void finalize() {
        _statement.release();
      }
      
      @Override
      public List<MessagingThread> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unreadCount");
          final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          // The list is sized to the row count up front so adding rows never has to grow it.
          final List<MessagingThread> _result = new ArrayList<MessagingThread>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final int _tmpUnreadCount;
            _tmpUnreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            final long _tmpItineraryId;
            _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __modelTypeConverter.parseMessageType(_tmp);
            _result.add(new MessagingThread(null, _tmpText, _tmpItineraryId, _tmpType, _tmpUnreadCount));
          }
          return _result;
        }
        finally {
          _cursor.close();
        }
      }
    });
  }
  
  // Default implementation lives in the interface.
  @Override
  public Completable deleteMessagesByIds(final List<Pair<Long, String>> backendIds) {
    return MessageDao.DefaultImpls.deleteMessagesByIds(this, backendIds);
  }
  
  @Override
  public Flowable<Integer> countAllMessages() {
    // Emits a new unread total after each change to the `message` table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM message WHERE isRead = 0", 0);
    return RxRoom.createFlowable(this.__db, false, new String[] { "message" }, new Callable<Integer>() {
      @Override
      public void finalize() {
        _statement.release();
      }
      
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Unlike `getMessageCount`, a missing value is returned as null instead of raising
          // `EmptyResultSetException`.
          Integer _result = null;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            }
            else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          }
          return _result;
        }
        finally {
          _cursor.close();
        }
      }
    });
  }
  
  @Override
  public Flowable<Integer> countUnreadForItinerary(final long itineraryId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM message WHERE itineraryId IS NOT ?", 1);
    // The itinerary id is bound once when the `Flowable` is built, and every re-run after a table
    // change reuses it.
    _statement.bindLong(1, itineraryId);
    return RxRoom.createFlowable(this.__db, false, new String[] { "message" }, new Callable<Integer>() {
      @Override
      public void finalize() {
        _statement.release();
      }
      
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          Integer _result = null;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            }
            else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          }
          return _result;
        }
        finally {
          _cursor.close();
        }
      }
    });
  }
  
  @Override
  public void setBackendId(final long id, final String backendId) {
    this.__db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _internalAcquire = this.__preparedStmtOfUpdateBackendId.acquire();
    // Passing a null `backendId` stores NULL, clearing the column.
    if (backendId == null) {
      _internalAcquire.bindNull(1);
    }
    else {
      _internalAcquire.bindString(1, backendId);
    }
    // Parameter 2 fills the `WHERE id = ?` clause. If no row has that id, the update changes
    // nothing and no error is raised.
    _internalAcquire.bindLong(2, id);
    this.__db.beginTransaction();
    try {
      _internalAcquire.executeUpdateDelete();
      this.__db.setTransactionSuccessful();
    }
    finally {
      this.__db.endTransaction();
      this.__preparedStmtOfUpdateBackendId.release(_internalAcquire);
    }
  }
  
  @Override
  public List<DbMessage> getMessagesForItinerary(final long itineraryId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM message WHERE itineraryId =?", 1);
    _statement.bindLong(1, itineraryId);
    // Runs synchronously, so the caller must already be off the main thread.
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
      final int _cursorIndexOfItineraryId = CursorUtil.getColumnIndexOrThrow(_cursor, "itineraryId");
      final int _cursorIndexOfNotificationId = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationId");
      final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
      final List<DbMessage> _result = new ArrayList<DbMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpBackendId;
        _tmpBackendId = _cursor.getString(_cursorIndexOfBackendId);
        final long _tmpItineraryId;
        _tmpItineraryId = _cursor.getLong(_cursorIndexOfItineraryId);
        final Long _tmpNotificationId;
        if (_cursor.isNull(_cursorIndexOfNotificationId)) {
          _tmpNotificationId = null;
        }
        else {
          _tmpNotificationId = _cursor.getLong(_cursorIndexOfNotificationId);
        }
        final String _tmpText;
        _tmpText = _cursor.getString(_cursorIndexOfText);
        final MessageType _tmpType;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfType);
        _tmpType = this.__modelTypeConverter.parseMessageType(_tmp);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        final boolean _tmpIsRead;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
        _tmpIsRead = (_tmp_1 != 0);
        _result.add(new DbMessage(_tmpId, _tmpBackendId, _tmpItineraryId, _tmpNotificationId, _tmpText, _tmpType, _tmpTimestamp, _tmpIsRead));
      }
      // An itinerary with no messages gives an empty list, not null.
      return _result;
    }
    finally {
      _cursor.close();
      // No Rx wrapper owns this query, so it is released here as soon as the cursor is closed.
      _statement.release();
    }
  }
  
  @Override
  public void updateMessages(final List<DbMessage> messages) {
    this.__db.assertNotSuspendingTransaction();
    this.__db.beginTransaction();
    try {
      // The whole list is written in one transaction. Each element replaces the row with its id,
      // or is inserted if that id is absent, and one failure rolls back all of them. An empty list
      // commits without changing anything.
      this.__insertionAdapterOfDbMessage.insert(messages);
      this.__db.setTransactionSuccessful();
    }
    finally {
      this.__db.endTransaction();
    }
  }
  
  @Override
  public Flowable<List<Message>> getMessageSummaries(final long itineraryId) {
    // The LEFT JOIN keeps messages that have no matching notification, and gives them NULL `url`
    // and `flightId`. Rows come oldest first by timestamp.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT message.text, message.type, message.timestamp, notification.url, notification.flightId FROM message \n        LEFT JOIN notification ON message.notificationId = notification.id WHERE message.itineraryId =? \n        ORDER BY message.timestamp ASC", 1);
    _statement.bindLong(1, itineraryId);
    // Both joined tables are observed, so a change to either one re-runs the query and emits a new
    // list.
    return RxRoom.createFlowable(this.__db, false, new String[] { "message", "notification" }, new Callable<List<Message>>() {
      @Override
      public void finalize() {
        _statement.release();
      }
      
      @Override
      public List<Message> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
          final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
          final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final MessageType _tmpType;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfType);
            _tmpType = __modelTypeConverter.parseMessageType(_tmp);
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            final String _tmpUrl;
            _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
            final Integer _tmpFlightId;
            // `flightId` is NULL whenever the join found no notification, so it is kept as a
            // nullable `Integer` rather than read as 0.
            if (_cursor.isNull(_cursorIndexOfFlightId)) {
              _tmpFlightId = null;
            }
            else {
              _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
            }
            _result.add(new Message(_tmpText, _tmpType, _tmpTimestamp, _tmpUrl, _tmpFlightId));
          }
          return _result;
        }
        finally {
          _cursor.close();
        }
      }
    });
  }
  
  // Default implementation lives in the interface.
  @Override
  public Completable sendTextMessage(final String backendId, final long itineraryId, final String text, final long timestamp) {
    // Passes `this` so the default body in the interface works through this DAO.
    return MessageDao.DefaultImpls.sendTextMessage(this, backendId, itineraryId, text, timestamp);
  }
  
  @Override
  public Completable markMessageRead(final long notificationId) {
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // The argument is bound to the `notificationId` column, so every message linked to that
        // notification is marked read. For example, two messages with `notificationId` 7 both get
        // `isRead = 1`.
        final SupportSQLiteStatement acquire = __preparedStmtOfMarkNotificationRead.acquire();
        acquire.bindLong(1, notificationId);
        __db.beginTransaction();
        try {
          acquire.executeUpdateDelete();
          __db.setTransactionSuccessful();
        }
        finally {
          __db.endTransaction();
          __preparedStmtOfMarkNotificationRead.release(acquire);
        }
        return null;
      }
    });
  }
}
