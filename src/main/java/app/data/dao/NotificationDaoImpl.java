/*
 * Stores Notification rows in a SQLite table named notification and reads them back through a
 * RoomDatabase. Writes use one of two routes. Entity adapters bind all 21 columns of a
 * Notification. Shared prepared UPDATE or DELETE statements change a few columns of rows picked by
 * id, itinerary, backendId, inspiration or type. Every write runs inside a transaction. Reads take
 * a pooled RoomSQLiteQuery, turn each cursor row into a Notification with ModelTypeConverter for
 * the type and relativeTo columns, then release the query. Single and Completable results wait for
 * subscription before touching the database. A notifiedAt of -1 is written by the reset updates
 * and searched for by the pending-row queries.
 */
package app.data.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.entity.DbPostNotification;
import app.db.entity.Notification;
import app.optional.Optional;
import app.database.ModelTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;
import galsatia.pgs.com.galsatia.components.network.model.messaging.PostNotification;
import galsatia.pgs.com.galsatia.model.NotificationType;
import galsatia.pgs.com.galsatia.model.RelativeTo;

/**
 * Implements NotificationDao against the one RoomDatabase given to the constructor. The adapters,
 * the shared statements and the converter are built once there and reused by every call
 * afterwards, so an instance is tied to that database for its whole life. Blocking methods return
 * plain values or void. The RxJava methods return a Single or Completable whose body runs only
 * when subscribed.
 */
public final class NotificationDaoImpl implements NotificationDao {
    /**
     * Database handle used by every adapter, shared statement and query in this class. Each method
     * checks, begins and ends its transactions on it and opens its cursors against it.
     */
    public final RoomDatabase __db;

    /**
     * Binds a whole Notification to an INSERT OR REPLACE. Only insertNotification uses it.
     */
    public final EntityInsertionAdapter<Notification> __insertionAdapterOfNotification;

    /**
     * Deletes one row by id alone. Every other field of the Notification passed to delete is
     * ignored.
     */
    public final EntityDeletionOrUpdateAdapter<Notification> __deletionAdapterOfNotification;

    /**
     * Rewrites all 21 columns of the row whose id matches. Both updateNotification and
     * saveNotification use it, so one change to its binding affects both the blocking and the
     * deferred update.
     */
    public final EntityDeletionOrUpdateAdapter<Notification> __updateAdapterOfNotification;

    /**
     * Sets isRead to 1 on a single id. deleteForItinerary acquires it.
     */
    public final SharedSQLiteStatement __preparedStmtOfMarkAsRead;

    /**
     * Marks as read the rows of one itinerary whose notifiedAt is not -1. deleteSentForItinerary
     * uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfMarkAllRead;

    /**
     * Puts isRead back to 0 and notifiedAt back to -1 for one itinerary and type. deleteByType
     * uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfResetNotificationQuery;

    /**
     * Writes notifiedAt on one row chosen by id. setNotificationSent uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateNotifiedAtQuery;

    /**
     * Deletes every row of an itinerary. deleteNotification uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByItineraryQuery;

    /**
     * Deletes every row with a given inspiration value. clearItinerary uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteByInspirationQuery;

    /**
     * Rewrites the schedule columns of rows chosen by itinerary and backendId, and returns those
     * rows to notifiedAt -1 and isRead 0. scheduleNotification uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateBackendQuery;

    /**
     * Rewrites text, link and location columns of every row with a given backendId, in any
     * itinerary. saveLocationNotification uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateLocationQuery;

    /**
     * Rewrites only content and url for a given backendId. updateNotificationText uses it.
     */
    public final SharedSQLiteStatement __preparedStmtOfUpdateContentAndUrlQuery;

    /**
     * Turns NotificationType into the Integer stored in the type column and back, and RelativeTo
     * into the String stored in relativeTo and back. Wherever it returns null, the code binds SQL
     * NULL instead of a value.
     */
    public final ModelTypeConverter __converters = new ModelTypeConverter();


    /**
     * Builds the insert, delete and update adapters and the shared statements, all on the given
     * database. Each createQuery below supplies the SQL text that its adapter or statement
     * compiles. The bind methods fill the placeholders of that text in order, so a change to a SQL
     * string needs the matching change to its bind code.
     */
    public NotificationDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfNotification = new EntityInsertionAdapter<Notification>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, so a Notification that has never been
                // stored gets a key chosen by SQLite instead of 0. insertAndReturnId then reports
                // that key. OR REPLACE means that a non-zero id already in the table replaces that
                // row rather than failing the insert.
                return "INSERT OR REPLACE INTO `notification` (`id`,`backendId`,`content`,`url`,`type`,`notifiedAt`,`isRead`,`isShowed`,`itinerary`,`inspiration`,`locationOfDay`,`latitude`,`longitude`,`fromDay`,`toDay`,`locationName`,`showAt`,`deliveryAt`,`relativeTo`,`createdAt`,`flightId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Notification value) {
                // id is a primitive and is always bound. The nullif in the SQL deals with 0, so no
                // special case is needed here.
                stmt.bindLong(1, value.getId());
                // Each boxed field is checked before binding because bindLong, bindDouble and
                // bindString take primitive or non-null values. Unboxing a null Long would throw
                // NullPointerException, so a null field is written as SQL NULL instead.
                if (value.getBackendId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getBackendId());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                final Integer _tmp;
                // The type column holds whatever Integer the converter returns for the enum. When
                // that result is null, the column is stored as NULL.
                _tmp = __converters.notificationTypeToInt(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                // notifiedAt is a primitive long on the entity, so it is never NULL in rows
                // written here. -1 is the value that findAllByType and getAllByType select on.
                stmt.bindLong(6, value.getNotifiedAt());
                final int _tmp_1;
                // Booleans are stored as 1 for true and 0 for false. The read side treats any
                // non-zero value as true.
                _tmp_1 = value.isRead() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isShowed() ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                if (value.getItinerary() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getItinerary());
                }
                if (value.getInspiration() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getInspiration());
                }
                if (value.getLocationOfDay() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getLocationOfDay());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(12);
                } else {
                    // Coordinates are bound as doubles, so their fractional part is kept. Latitude
                    // and longitude are checked independently, and either one may be NULL on its
                    // own.
                    stmt.bindDouble(12, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindDouble(13, value.getLongitude());
                }
                if (value.getFromDay() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getFromDay());
                }
                if (value.getToDay() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getToDay());
                }
                if (value.getLocationName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocationName());
                }
                if (value.getShowAt() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.getShowAt());
                }
                if (value.getDeliveryAt() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getDeliveryAt());
                }
                final String _tmp_3;
                // relativeTo is stored as the converter's String form, and as NULL when the
                // converter returns null.
                _tmp_3 = __converters.relativeToString(value.getRelativeTo());
                if (_tmp_3 == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, _tmp_3);
                }
                if (value.getCreatedAt() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getCreatedAt());
                }
                if (value.getFlightId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, value.getFlightId());
                }
            }
        };
        this.__deletionAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `notification` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Notification value) {
                // Only the id is bound. A Notification whose id is in no row deletes nothing and
                // raises no error.
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfNotification = new EntityDeletionOrUpdateAdapter<Notification>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT makes a constraint violation throw. That exception skips
                // setTransactionSuccessful in the calling method, so endTransaction rolls back the
                // whole transaction, not just this statement.
                return "UPDATE OR ABORT `notification` SET `id` = ?,`backendId` = ?,`content` = ?,`url` = ?,`type` = ?,`notifiedAt` = ?,`isRead` = ?,`isShowed` = ?,`itinerary` = ?,`inspiration` = ?,`locationOfDay` = ?,`latitude` = ?,`longitude` = ?,`fromDay` = ?,`toDay` = ?,`locationName` = ?,`showAt` = ?,`deliveryAt` = ?,`relativeTo` = ?,`createdAt` = ?,`flightId` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Notification value) {
                // Positions 1 to 21 feed the SET list in the same order as the insert binding.
                // Position 22 feeds the WHERE clause.
                stmt.bindLong(1, value.getId());
                if (value.getBackendId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindLong(2, value.getBackendId());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getContent());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                final Integer _tmp;
                _tmp = __converters.notificationTypeToInt(value.getType());
                if (_tmp == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp);
                }
                stmt.bindLong(6, value.getNotifiedAt());
                final int _tmp_1;
                _tmp_1 = value.isRead() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isShowed() ? 1 : 0;
                stmt.bindLong(8, _tmp_2);
                if (value.getItinerary() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindLong(9, value.getItinerary());
                }
                if (value.getInspiration() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getInspiration());
                }
                if (value.getLocationOfDay() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindLong(11, value.getLocationOfDay());
                }
                if (value.getLatitude() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindDouble(12, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindDouble(13, value.getLongitude());
                }
                if (value.getFromDay() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getFromDay());
                }
                if (value.getToDay() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindLong(15, value.getToDay());
                }
                if (value.getLocationName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getLocationName());
                }
                if (value.getShowAt() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindLong(17, value.getShowAt());
                }
                if (value.getDeliveryAt() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindLong(18, value.getDeliveryAt());
                }
                final String _tmp_3;
                _tmp_3 = __converters.relativeToString(value.getRelativeTo());
                if (_tmp_3 == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, _tmp_3);
                }
                if (value.getCreatedAt() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindLong(20, value.getCreatedAt());
                }
                if (value.getFlightId() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindLong(21, value.getFlightId());
                }
                // The WHERE id is the same value as position 1, so the key itself never changes. A
                // Notification whose id matches no row updates nothing and the call still
                // completes normally.
                stmt.bindLong(22, value.getId());
            }
        };
        this.__preparedStmtOfMarkAsRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE notification SET isRead = 1 WHERE id = ?";
                return _query;
            }
        };
        this.__preparedStmtOfMarkAllRead = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // IS NOT compares NULL as an ordinary value, so only rows whose notifiedAt is
                // exactly -1 stay unread. For example, three rows of one itinerary with notifiedAt
                // -1, 1700 and 1800 end with only the first still unread.
                String _query = "UPDATE notification SET isRead = 1 WHERE itinerary =? AND notifiedAt IS NOT -1";
                return _query;
            }
        };
        this.__preparedStmtOfResetNotificationQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Both flags go back to their starting values: isRead 0 and notifiedAt -1. The
                // rows therefore match the pending-row queries again.
                String _query = "UPDATE notification SET isRead = 0, notifiedAt = -1 WHERE itinerary =? AND type = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateNotifiedAtQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE notification SET notifiedAt = ? WHERE id =?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByItineraryQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes the rows outright instead of flagging them, so they cannot be found or
                // reset afterwards.
                String _query = "DELETE FROM notification WHERE itinerary = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "DELETE FROM notification WHERE itinerary = ? AND type =?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByInspirationQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on the inspiration column. clearItinerary passes its inspirationId here.
                String _query = "DELETE FROM notification WHERE inspiration = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateBackendQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Besides the five new values, the row goes back to notifiedAt -1 and isRead 0. A
                // rescheduled row is therefore pending again and shows as unread. Placeholders 6
                // and 7 select the row by itinerary and backendId, in that order.
                String _query = "UPDATE notification SET content =?, url =?, showAt =?, deliveryAt =?, relativeTo =?, notifiedAt = -1, isRead = 0 WHERE itinerary =? AND backendId =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateLocationQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches on backendId alone, so every row with that backendId is rewritten
                // whatever its itinerary. notifiedAt, isRead, type and the schedule columns are
                // left as they were.
                String _query = "UPDATE notification SET content =?, url =?, latitude =?, longitude =?, fromDay =?, toDay =?, locationName =? WHERE backendId =?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateContentAndUrlQuery = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Like the location update, matches on backendId alone and leaves every other
                // column untouched.
                String _query = "UPDATE notification SET content =?, url =? WHERE backendId =?";
                return _query;
            }
        };
    }

    /**
     * Inserts or replaces one row and returns the row id from insertAndReturnId. For a
     * Notification with id 0, that is the key SQLite has just assigned.
     */
    @Override
    public long insertNotification(final Notification notification) {
        // Room's check that this blocking call is not made inside a suspending transaction. It
        // throws in that case, before any SQL runs.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        // setTransactionSuccessful is reached only after the insert returns. If the adapter
        // throws, the finally block ends the transaction without it, the insert is rolled back and
        // the exception goes to the caller.
        try {
            long _result = __insertionAdapterOfNotification.insertAndReturnId(notification);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes the row with the entity's id. handle returns a count of affected rows that is
     * discarded here, so deleting a row that is not there is silent.
     */
    @Override
    public void delete(final Notification notification) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The deletion runs inside the transaction begun just above, so it is committed only
            // when setTransactionSuccessful follows it.
            __deletionAdapterOfNotification.handle(notification);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Blocking full-row update by id. Like delete, it ignores how many rows changed, so a
     * Notification whose id is not stored yet is not inserted by this call.
     */
    @Override
    public void updateNotification(final Notification notification) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __updateAdapterOfNotification.handle(notification);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Same update as updateNotification, but deferred. Nothing touches the database until the
     * Completable is subscribed, and each subscription runs the update again in a new transaction.
     * An exception from the update reaches the subscriber as onError instead of being thrown to
     * the caller.
     */
    @Override
    public Completable saveNotification(final Notification notification) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __updateAdapterOfNotification.handle(notification);
                    __db.setTransactionSuccessful();
                    // Completable.fromCallable only needs the call to finish. Void has no values,
                    // so null is the only possible return.
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    /**
     * Deferred single-row update that runs the shared mark-as-read statement. On subscription it
     * sets isRead to 1 on the row whose id equals notificationId, and removes no row.
     */
    @Override
    public Completable deleteForItinerary(final long notificationId) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                // The statement is acquired and bound inside call, not when the method is called.
                // Each subscription therefore binds the id itself and gives the statement back in
                // finally, even when the update throws.
                final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAsRead.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, notificationId);
                __db.beginTransaction();
                try {
                    // executeUpdateDelete reports how many rows changed, and that number is
                    // ignored. An id with no row completes the Completable normally.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfMarkAsRead.release(_stmt);
                }
            }
        });
    }

    /**
     * Deferred like the method above. On subscription it marks as read every row of itineraryId
     * whose notifiedAt is not -1, and deletes nothing.
     */
    @Override
    public Completable deleteSentForItinerary(final long itineraryId) {
        return Completable.fromCallable(new Callable<Void>() {
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfMarkAllRead.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, itineraryId);
                __db.beginTransaction();
                try {
                    // The changed-row count is dropped, so an itinerary with no matching rows
                    // still completes without error.
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    // The release in finally runs after endTransaction, so the shared statement
                    // returns for reuse once the transaction is closed, whether it committed or
                    // rolled back.
                    __preparedStmtOfMarkAllRead.release(_stmt);
                }
            }
        });
    }

    /**
     * Resets instead of deleting. Every row of the itinerary with the given type gets isRead 0 and
     * notifiedAt -1, and so becomes pending again for findAllByType and getAllByType.
     */
    @Override
    public void deleteByType(final long itineraryId, final NotificationType type) {
        __db.assertNotSuspendingTransaction();
        // The values are bound to the shared statement before beginTransaction. The statement
        // holds them until it runs, so binding outside the transaction does not change what
        // executes inside it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfResetNotificationQuery.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        final Integer _tmp;
        // The type goes through the same converter used when rows are written, so the comparison
        // uses the stored Integer form. A null conversion binds NULL, and then no row matches
        // because type = NULL is never true in SQL.
        _tmp = __converters.notificationTypeToInt(type);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Returning the statement in finally lets the next caller acquire it, whether or not
            // the update threw.
            __preparedStmtOfResetNotificationQuery.release(_stmt);
        }
    }

    @Override
    public void setNotificationSent(final int timestamp, final long notificationId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNotifiedAtQuery.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, notificationId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, timestamp);
        // Runs in its own transaction, and returns the shared statement in finally whether or not
        // the update succeeds.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateNotifiedAtQuery.release(_stmt);
        }
    }

    /**
     * Deletes every notification row of the itinerary. itineraryId is the only filter, so type,
     * read state and notifiedAt make no difference.
     */
    @Override
    public void deleteNotification(final long itineraryId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByItineraryQuery.acquire();
        int _argIndex = 1;
        // A single placeholder carries the itinerary id, and nothing else is bound.
        _stmt.bindLong(_argIndex, itineraryId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByItineraryQuery.release(_stmt);
        }
    }

    /**
     * Deletes all rows whose inspiration column equals the given id. Rows with a NULL inspiration
     * never match, so they are never touched.
     */
    @Override
    public void clearItinerary(final long inspirationId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByInspirationQuery.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, inspirationId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByInspirationQuery.release(_stmt);
        }
    }

    /**
     * Updates and never inserts. If no row has both this itinerary and this backendId, nothing
     * changes and the call returns normally. Arguments map to columns as text to content, link to
     * url, displayAt to showAt, deliveryAt to deliveryAt, and relativeTo through the converter.
     */
    @Override
    public void scheduleNotification(final long backendId, final long itineraryId,
            final String text, final String link, final Long displayAt, final Long deliveryAt,
            final RelativeTo relativeTo) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBackendQuery.acquire();
        int _argIndex = 1;
        // A null text, link, time or relativeTo is written as NULL. It clears the earlier value
        // instead of keeping it, so callers must pass every field they want to keep.
        if (text == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, text);
        }
        _argIndex = 2;
        if (link == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, link);
        }
        _argIndex = 3;
        if (displayAt == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, displayAt);
        }
        _argIndex = 4;
        if (deliveryAt == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, deliveryAt);
        }
        _argIndex = 5;
        final String _tmp;
        // relativeTo is stored in the converter's String form, the same form the adapters write
        // and parseRelativeTo reads back.
        _tmp = __converters.relativeToString(relativeTo);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, _tmp);
        }
        // Placeholders 6 and 7 belong to the WHERE clause, itinerary first and then backendId, as
        // in the SQL text. The method signature takes backendId first, so the two must not be
        // swapped here.
        _argIndex = 6;
        _stmt.bindLong(_argIndex, itineraryId);
        _argIndex = 7;
        _stmt.bindLong(_argIndex, backendId);
        __db.beginTransaction();
        try {
            // Content, schedule and the reset of notifiedAt and isRead are written by one
            // statement, so a reader sees either the old row or the whole new one.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateBackendQuery.release(_stmt);
        }
    }

    /**
     * Rewrites content and url on every row with this backendId, across all itineraries. Passing
     * null clears the column rather than leaving it alone.
     */
    @Override
    public void updateNotificationText(final long backendId, final String text,
            final String link) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateContentAndUrlQuery.acquire();
        int _argIndex = 1;
        if (text == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, text);
        }
        _argIndex = 2;
        if (link == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, link);
        }
        _argIndex = 3;
        // Position 3 is the WHERE backendId, the only filter in this statement.
        _stmt.bindLong(_argIndex, backendId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateContentAndUrlQuery.release(_stmt);
        }
    }

    /**
     * Writes text to content, plus url, the coordinates, fromDay, toDay and locationName, onto
     * every row with this backendId. It never inserts, and it does not reset notifiedAt or isRead.
     */
    @Override
    public void saveLocationNotification(final long backendId, final String text, final String url,
            final Double latitude, final Double longitude, final Long fromDay, final Long toDay,
            final String locationName) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLocationQuery.acquire();
        int _argIndex = 1;
        if (text == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, text);
        }
        _argIndex = 2;
        if (url == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, url);
        }
        _argIndex = 3;
        // Latitude and longitude are bound as doubles or as NULL independently, so one can be
        // cleared while the other is set.
        if (latitude == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindDouble(_argIndex, latitude);
        }
        _argIndex = 4;
        if (longitude == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindDouble(_argIndex, longitude);
        }
        _argIndex = 5;
        // fromDay and toDay are bound as longs or NULL. Nothing here checks that fromDay is not
        // after toDay.
        if (fromDay == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, fromDay);
        }
        _argIndex = 6;
        if (toDay == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, toDay);
        }
        _argIndex = 7;
        if (locationName == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, locationName);
        }
        // Position 8, the last one, is the WHERE backendId.
        _argIndex = 8;
        _stmt.bindLong(_argIndex, backendId);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateLocationQuery.release(_stmt);
        }
    }

    /**
     * Blocking lookup by id. It returns null when no row matches, whereas getNotification signals
     * an error for the same case.
     */
    @Override
    public Notification findById(final long id) {
        final String _sql = "SELECT * FROM notification WHERE id =?";
        // RoomSQLiteQuery.acquire takes the SQL and its argument count, 1 here, and may hand back
        // a pooled query object. That is why release is called in finally once the cursor is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        // false asks for the cursor as the database returns it, without copying it into memory
        // first, and null passes no cancellation signal. The cursor stays open until the finally
        // block.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indices are looked up by name once, before any row is read. Each lookup
            // throws if SELECT * no longer returns that column, so a schema change fails here
            // instead of producing wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
            final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
            final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
            final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
            final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
            final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
            final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
            final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
            final Notification _result;
            // Only the first row is read, and any further rows are ignored. An empty cursor leads
            // to the null branch.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                // id and notifiedAt are read without a null check because the entity keeps them as
                // primitives.
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpBackendId;
                // Cursor.getLong returns 0 for a NULL column. Nullable numbers are therefore
                // tested with isNull first, which keeps NULL as null instead of turning it into 0.
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                }
                final String _tmpContent;
                // Text columns are read directly, and a NULL column comes back as a null String.
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final Integer _tmpType;
                // The raw Integer, null included, is passed to parseNotificationType, which
                // decides what a missing or unknown number becomes.
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final NotificationType _tmpType_1;
                _tmpType_1 = __converters.parseNotificationType(_tmpType);
                final long _tmpNotifiedAt;
                _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                final boolean _tmpIsRead;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRead);
                // Any non-zero value reads as true, so a stored 2 would also mean read, not just
                // 1.
                _tmpIsRead = _tmp != 0;
                final boolean _tmpIsShowed;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsShowed);
                _tmpIsShowed = _tmp_1 != 0;
                final Long _tmpItinerary;
                if (_cursor.isNull(_cursorIndexOfItinerary)) {
                    _tmpItinerary = null;
                } else {
                    _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                }
                final Long _tmpInspiration;
                if (_cursor.isNull(_cursorIndexOfInspiration)) {
                    _tmpInspiration = null;
                } else {
                    _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                }
                final Integer _tmpLocationOfDay;
                if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                    _tmpLocationOfDay = null;
                } else {
                    // locationOfDay is read with getInt into an Integer, as the entity field
                    // expects.
                    _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                }
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                final Long _tmpFromDay;
                if (_cursor.isNull(_cursorIndexOfFromDay)) {
                    _tmpFromDay = null;
                } else {
                    _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                }
                final Long _tmpToDay;
                if (_cursor.isNull(_cursorIndexOfToDay)) {
                    _tmpToDay = null;
                } else {
                    _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                }
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                final Long _tmpShowAt;
                if (_cursor.isNull(_cursorIndexOfShowAt)) {
                    _tmpShowAt = null;
                } else {
                    _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                }
                final Long _tmpDeliveryAt;
                if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                    _tmpDeliveryAt = null;
                } else {
                    _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                }
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRelativeTo);
                final RelativeTo _tmpRelativeTo;
                // parseRelativeTo gets the raw string, possibly null, and produces the RelativeTo
                // stored on the entity.
                _tmpRelativeTo = __converters.parseRelativeTo(_tmp_2);
                final Long _tmpCreatedAt;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmpCreatedAt = null;
                } else {
                    _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                final Integer _tmpFlightId;
                if (_cursor.isNull(_cursorIndexOfFlightId)) {
                    _tmpFlightId = null;
                } else {
                    // flightId is read with getInt into an Integer, and NULL stays null.
                    _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                }
                // Argument order must match the Notification constructor. Several neighbouring
                // arguments share a type, so a swapped pair would compile and silently exchange
                // values.
                _result = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Both the cursor close and the query release run on success, on an empty result, and
            // when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Same query as findById, but returned as an RxJava Single. The id is bound when the method is
     * called, while the cursor is opened only on subscription, inside call.
     */
    @Override
    public Single<Notification> getNotification(final long id) {
        final String _sql = "SELECT * FROM notification WHERE id =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // RxRoom.createSingle wraps the Callable, so the read runs when the Single is subscribed
        // and its result or exception becomes the Single's outcome.
        return RxRoom.createSingle(new Callable<Notification>() {
            @Override
            public Notification call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
                    final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
                    final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
                    final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
                    final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
                    final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
                    final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
                    final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
                    final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
                    final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
                    final Notification _result;
                    // As in findById, only the first row is mapped.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final Long _tmpBackendId;
                        if (_cursor.isNull(_cursorIndexOfBackendId)) {
                            _tmpBackendId = null;
                        } else {
                            _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                        }
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final Integer _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                        }
                        final NotificationType _tmpType_1;
                        _tmpType_1 = __converters.parseNotificationType(_tmpType);
                        final long _tmpNotifiedAt;
                        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                        final boolean _tmpIsRead;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsRead);
                        _tmpIsRead = _tmp != 0;
                        final boolean _tmpIsShowed;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsShowed);
                        _tmpIsShowed = _tmp_1 != 0;
                        final Long _tmpItinerary;
                        if (_cursor.isNull(_cursorIndexOfItinerary)) {
                            _tmpItinerary = null;
                        } else {
                            _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                        }
                        final Long _tmpInspiration;
                        if (_cursor.isNull(_cursorIndexOfInspiration)) {
                            _tmpInspiration = null;
                        } else {
                            _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                        }
                        final Integer _tmpLocationOfDay;
                        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                            _tmpLocationOfDay = null;
                        } else {
                            _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                        }
                        final Double _tmpLatitude;
                        if (_cursor.isNull(_cursorIndexOfLatitude)) {
                            _tmpLatitude = null;
                        } else {
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        }
                        final Double _tmpLongitude;
                        if (_cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpLongitude = null;
                        } else {
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        }
                        final Long _tmpFromDay;
                        if (_cursor.isNull(_cursorIndexOfFromDay)) {
                            _tmpFromDay = null;
                        } else {
                            _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                        }
                        final Long _tmpToDay;
                        if (_cursor.isNull(_cursorIndexOfToDay)) {
                            _tmpToDay = null;
                        } else {
                            _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                        }
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        final Long _tmpShowAt;
                        if (_cursor.isNull(_cursorIndexOfShowAt)) {
                            _tmpShowAt = null;
                        } else {
                            _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                        }
                        final Long _tmpDeliveryAt;
                        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                            _tmpDeliveryAt = null;
                        } else {
                            _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                        }
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfRelativeTo);
                        final RelativeTo _tmpRelativeTo;
                        _tmpRelativeTo = __converters.parseRelativeTo(_tmp_2);
                        final Long _tmpCreatedAt;
                        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                            _tmpCreatedAt = null;
                        } else {
                            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        }
                        final Integer _tmpFlightId;
                        if (_cursor.isNull(_cursorIndexOfFlightId)) {
                            _tmpFlightId = null;
                        } else {
                            _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                        }
                        _result = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so a missing row becomes EmptyResultSetException
                    // and reaches the subscriber as onError. The message includes the SQL text
                    // taken from the statement.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The bound query stays held, so a later
                    // subscription to the same Single runs it again.
                    _cursor.close();
                }
            }

            // The pooled query is released only when the Callable itself is finalized by the
            // garbage collector. Every subscription, including a retry, reuses the same bound
            // query until then.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Looks up a row by itinerary and backendId. The notificationId argument is compared with the
     * backendId column, not with id. Returns the first matching row, or null when none matches.
     */
    @Override
    public Notification findByItineraryAndId(final long notificationId, final long itineraryId) {
        final String _sql = "SELECT * FROM notification WHERE itinerary =? AND backendId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The SQL order is itinerary then backendId, the reverse of the argument order.
        // itineraryId is therefore bound at 1 and notificationId at 2.
        _statement.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, notificationId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
            final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
            final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
            final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
            final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
            final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
            final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
            final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
            final Notification _result;
            // If several rows share the pair, which one comes first is not fixed, because the
            // query has no ORDER BY.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpBackendId;
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                }
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final NotificationType _tmpType_1;
                _tmpType_1 = __converters.parseNotificationType(_tmpType);
                final long _tmpNotifiedAt;
                _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                final boolean _tmpIsRead;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp != 0;
                final boolean _tmpIsShowed;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsShowed);
                _tmpIsShowed = _tmp_1 != 0;
                final Long _tmpItinerary;
                if (_cursor.isNull(_cursorIndexOfItinerary)) {
                    _tmpItinerary = null;
                } else {
                    _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                }
                final Long _tmpInspiration;
                if (_cursor.isNull(_cursorIndexOfInspiration)) {
                    _tmpInspiration = null;
                } else {
                    _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                }
                final Integer _tmpLocationOfDay;
                if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                    _tmpLocationOfDay = null;
                } else {
                    _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                }
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                final Long _tmpFromDay;
                if (_cursor.isNull(_cursorIndexOfFromDay)) {
                    _tmpFromDay = null;
                } else {
                    _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                }
                final Long _tmpToDay;
                if (_cursor.isNull(_cursorIndexOfToDay)) {
                    _tmpToDay = null;
                } else {
                    _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                }
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                final Long _tmpShowAt;
                if (_cursor.isNull(_cursorIndexOfShowAt)) {
                    _tmpShowAt = null;
                } else {
                    _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                }
                final Long _tmpDeliveryAt;
                if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                    _tmpDeliveryAt = null;
                } else {
                    _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                }
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfRelativeTo);
                final RelativeTo _tmpRelativeTo;
                _tmpRelativeTo = __converters.parseRelativeTo(_tmp_2);
                final Long _tmpCreatedAt;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmpCreatedAt = null;
                } else {
                    _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                final Integer _tmpFlightId;
                if (_cursor.isNull(_cursorIndexOfFlightId)) {
                    _tmpFlightId = null;
                } else {
                    _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                }
                _result = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of one itinerary and type whose notifiedAt is still -1, in no fixed order.
     * The result is an empty list, never null, when nothing matches.
     */
    @Override
    public List<Notification> findAllByType(final long itineraryId,
            final NotificationType notificationType) {
        final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =? AND notifiedAt = -1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        final Integer _tmp;
        // The type is converted with notificationTypeToInt, so it is compared with the Integer
        // form the adapters store.
        _tmp = __converters.notificationTypeToInt(notificationType);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        __db.assertNotSuspendingTransaction();
        // Runs on the calling thread and blocks it until the cursor is open. The assert just above
        // rejects calls made inside a suspending transaction.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
        final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
        final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
        final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
        final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
        final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
        final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
        final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
        final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
            final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
        final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
            // getCount sizes the list to the number of matching rows before the loop fills it.
            final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
            // A new cursor sits before its first row, so moveToNext visits every row once, the
            // first one included, and stops when it returns false.
            while(_cursor.moveToNext()) {
                final Notification _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpBackendId;
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                }
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final Integer _tmpType;
            if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
            } else {
                _tmpType = _cursor.getInt(_cursorIndexOfType);
            }
                final NotificationType _tmpType_1;
                _tmpType_1 = __converters.parseNotificationType(_tmpType);
                final long _tmpNotifiedAt;
                _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                final boolean _tmpIsRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp_1 != 0;
                final boolean _tmpIsShowed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
                _tmpIsShowed = _tmp_2 != 0;
                final Long _tmpItinerary;
                if (_cursor.isNull(_cursorIndexOfItinerary)) {
                    _tmpItinerary = null;
                } else {
                    _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                }
                final Long _tmpInspiration;
                if (_cursor.isNull(_cursorIndexOfInspiration)) {
                    _tmpInspiration = null;
                } else {
                    _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                }
                final Integer _tmpLocationOfDay;
                if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                    _tmpLocationOfDay = null;
                } else {
                    _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                }
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                final Long _tmpFromDay;
                if (_cursor.isNull(_cursorIndexOfFromDay)) {
                    _tmpFromDay = null;
                } else {
                    _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                }
                final Long _tmpToDay;
                if (_cursor.isNull(_cursorIndexOfToDay)) {
                    _tmpToDay = null;
                } else {
                    _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                }
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                final Long _tmpShowAt;
                if (_cursor.isNull(_cursorIndexOfShowAt)) {
                    _tmpShowAt = null;
                } else {
                    _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                }
                final Long _tmpDeliveryAt;
                if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                    _tmpDeliveryAt = null;
                } else {
                    _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                }
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
                final RelativeTo _tmpRelativeTo;
                // The RelativeTo is parsed from the stored string for each row separately.
                _tmpRelativeTo = __converters.parseRelativeTo(_tmp_3);
                final Long _tmpCreatedAt;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmpCreatedAt = null;
                } else {
                    _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                final Integer _tmpFlightId;
                if (_cursor.isNull(_cursorIndexOfFlightId)) {
                    _tmpFlightId = null;
                } else {
                    _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                }
                // Each row becomes a separate Notification. Nothing in the list refers back to the
                // cursor once it is closed.
                _item = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Like findAllByType but across all itineraries. It returns every row of the type whose
     * notifiedAt is -1.
     */
    @Override
    public List<Notification> getAllByType(final NotificationType notificationType) {
        final String _sql = "SELECT * FROM notification WHERE type =? AND notifiedAt = -1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        final Integer _tmp;
        _tmp = __converters.notificationTypeToInt(notificationType);
        // If the converter returns null, NULL is bound, type = NULL matches nothing, and the list
        // comes back empty.
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
            final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
            final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
            final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
            final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
            final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
            final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
            final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
            // The list starts with room for every row the cursor reports.
            final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Notification _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpBackendId;
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                }
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final NotificationType _tmpType_1;
                // Stored type numbers go back through the same converter that wrote them.
                _tmpType_1 = __converters.parseNotificationType(_tmpType);
                final long _tmpNotifiedAt;
                _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                final boolean _tmpIsRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp_1 != 0;
                final boolean _tmpIsShowed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
                _tmpIsShowed = _tmp_2 != 0;
                final Long _tmpItinerary;
                if (_cursor.isNull(_cursorIndexOfItinerary)) {
                    _tmpItinerary = null;
                } else {
                    _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                }
                final Long _tmpInspiration;
                if (_cursor.isNull(_cursorIndexOfInspiration)) {
                    _tmpInspiration = null;
                } else {
                    _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                }
                final Integer _tmpLocationOfDay;
                if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                    _tmpLocationOfDay = null;
                } else {
                    _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                }
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                final Long _tmpFromDay;
                if (_cursor.isNull(_cursorIndexOfFromDay)) {
                    _tmpFromDay = null;
                } else {
                    _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                }
                final Long _tmpToDay;
                if (_cursor.isNull(_cursorIndexOfToDay)) {
                    _tmpToDay = null;
                } else {
                    _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                }
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                final Long _tmpShowAt;
                if (_cursor.isNull(_cursorIndexOfShowAt)) {
                    _tmpShowAt = null;
                } else {
                    _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                }
                final Long _tmpDeliveryAt;
                if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                    _tmpDeliveryAt = null;
                } else {
                    _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                }
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
                final RelativeTo _tmpRelativeTo;
                _tmpRelativeTo = __converters.parseRelativeTo(_tmp_3);
                final Long _tmpCreatedAt;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmpCreatedAt = null;
                } else {
                    _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                final Integer _tmpFlightId;
                if (_cursor.isNull(_cursorIndexOfFlightId)) {
                    _tmpFlightId = null;
                } else {
                    _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                }
                _item = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
                _result.add(_item);
            }
            // The list is returned before the finally block closes the cursor and releases the
            // query. Its Notification objects stay valid after that.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row of an itinerary and type regardless of notifiedAt, so both sent and
     * pending rows appear. findAllByType adds the notifiedAt = -1 filter to the same condition.
     */
    @Override
    public List<Notification> getNotifications(final long itineraryId,
            final NotificationType notificationType) {
        final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        final Integer _tmp;
        _tmp = __converters.notificationTypeToInt(notificationType);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        // Runs the query on the calling thread, after the same suspending-transaction check as the
        // other blocking reads.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
        final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
        final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
        final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
        final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
        final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
        final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
            final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
        final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
            final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
        final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
        final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
            // An itinerary with no rows of this type gives an empty list.
            final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Notification _item;
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpBackendId;
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                }
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final NotificationType _tmpType_1;
                _tmpType_1 = __converters.parseNotificationType(_tmpType);
                final long _tmpNotifiedAt;
                _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                final boolean _tmpIsRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp_1 != 0;
                final boolean _tmpIsShowed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
                _tmpIsShowed = _tmp_2 != 0;
                final Long _tmpItinerary;
                if (_cursor.isNull(_cursorIndexOfItinerary)) {
                    _tmpItinerary = null;
                } else {
                    _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                }
                final Long _tmpInspiration;
                if (_cursor.isNull(_cursorIndexOfInspiration)) {
                    _tmpInspiration = null;
                } else {
                    _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                }
                final Integer _tmpLocationOfDay;
                if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                    _tmpLocationOfDay = null;
                } else {
                    _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                }
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                final Long _tmpFromDay;
                if (_cursor.isNull(_cursorIndexOfFromDay)) {
                    _tmpFromDay = null;
                } else {
                    _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                }
                final Long _tmpToDay;
                if (_cursor.isNull(_cursorIndexOfToDay)) {
                    _tmpToDay = null;
                } else {
                    _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                }
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                final Long _tmpShowAt;
                if (_cursor.isNull(_cursorIndexOfShowAt)) {
                    _tmpShowAt = null;
                } else {
                    _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                }
                final Long _tmpDeliveryAt;
                if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                    _tmpDeliveryAt = null;
                } else {
                    _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                }
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
                final RelativeTo _tmpRelativeTo;
                _tmpRelativeTo = __converters.parseRelativeTo(_tmp_3);
                final Long _tmpCreatedAt;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmpCreatedAt = null;
                } else {
                    _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                final Integer _tmpFlightId;
                if (_cursor.isNull(_cursorIndexOfFlightId)) {
                    _tmpFlightId = null;
                } else {
                    _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                }
                _item = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
                _result.add(_item);
            }
            // Rows come back in the order SQLite reads them, since the query has no ORDER BY.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Deferred list of the itinerary's rows whose type equals any of three given types. The query
     * and its four arguments are fixed when the method is called, and the read happens on each
     * subscription.
     */
    @Override
    public Single<List<Notification>> findByTypes(final long itineraryId,
            final NotificationType firstType, final NotificationType secondType,
            final NotificationType thirdType) {
        final String _sql = "SELECT * FROM notification WHERE itinerary =? AND (type =? OR type =? OR type=?)";
        // Four arguments: the itinerary at 1 and the three types at 2, 3 and 4.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        final Integer _tmp;
        _tmp = __converters.notificationTypeToInt(firstType);
        // A type that converts to null binds NULL, and that OR branch can never match. Passing the
        // same type twice just repeats a branch; for example, types A, A, B return the rows of A
        // or B.
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        final Integer _tmp_1;
        _tmp_1 = __converters.notificationTypeToInt(secondType);
        if (_tmp_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_1);
        }
        _argIndex = 4;
        final Integer _tmp_2;
        _tmp_2 = __converters.notificationTypeToInt(thirdType);
        if (_tmp_2 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp_2);
        }
        return RxRoom.createSingle(new Callable<List<Notification>>() {
            @Override
            public List<Notification> call() throws Exception {
                // The cursor is opened on the subscribing thread each time, so a second
                // subscription sees any rows written since the first.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
                    final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
                    final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
                    final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
                    final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
                    final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
                    final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
                    final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
                    final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
                    final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
                    final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
                    final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
                    final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
                    final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
                    final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                    final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
                    // Unlike getNotification, an empty result is emitted as an empty list and is
                    // not an error.
                    final List<Notification> _result = new ArrayList<Notification>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Notification _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final Long _tmpBackendId;
                        if (_cursor.isNull(_cursorIndexOfBackendId)) {
                            _tmpBackendId = null;
                        } else {
                            _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                        }
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        final Integer _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                        }
                        final NotificationType _tmpType_1;
                        // Each row's type is parsed back into the enum before the Notification is
                        // built.
                        _tmpType_1 = __converters.parseNotificationType(_tmpType);
                        final long _tmpNotifiedAt;
                        _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                        final boolean _tmpIsRead;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsRead);
                        _tmpIsRead = _tmp_3 != 0;
                        final boolean _tmpIsShowed;
                        final int _tmp_4;
                        _tmp_4 = _cursor.getInt(_cursorIndexOfIsShowed);
                        _tmpIsShowed = _tmp_4 != 0;
                        final Long _tmpItinerary;
                        if (_cursor.isNull(_cursorIndexOfItinerary)) {
                            _tmpItinerary = null;
                        } else {
                            _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                        }
                        final Long _tmpInspiration;
                        if (_cursor.isNull(_cursorIndexOfInspiration)) {
                            _tmpInspiration = null;
                        } else {
                            _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                        }
                        final Integer _tmpLocationOfDay;
                        if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                            _tmpLocationOfDay = null;
                        } else {
                            _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                        }
                        final Double _tmpLatitude;
                        if (_cursor.isNull(_cursorIndexOfLatitude)) {
                            _tmpLatitude = null;
                        } else {
                            _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                        }
                        final Double _tmpLongitude;
                        if (_cursor.isNull(_cursorIndexOfLongitude)) {
                            _tmpLongitude = null;
                        } else {
                            _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                        }
                        final Long _tmpFromDay;
                        if (_cursor.isNull(_cursorIndexOfFromDay)) {
                            _tmpFromDay = null;
                        } else {
                            _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                        }
                        final Long _tmpToDay;
                        if (_cursor.isNull(_cursorIndexOfToDay)) {
                            _tmpToDay = null;
                        } else {
                            _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                        }
                        final String _tmpLocationName;
                        _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                        final Long _tmpShowAt;
                        if (_cursor.isNull(_cursorIndexOfShowAt)) {
                            _tmpShowAt = null;
                        } else {
                            _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                        }
                        final Long _tmpDeliveryAt;
                        if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                            _tmpDeliveryAt = null;
                        } else {
                            _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                        }
                        final String _tmp_5;
                        _tmp_5 = _cursor.getString(_cursorIndexOfRelativeTo);
                        final RelativeTo _tmpRelativeTo;
                        _tmpRelativeTo = __converters.parseRelativeTo(_tmp_5);
                        final Long _tmpCreatedAt;
                        if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                            _tmpCreatedAt = null;
                        } else {
                            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                        }
                        final Integer _tmpFlightId;
                        if (_cursor.isNull(_cursorIndexOfFlightId)) {
                            _tmpFlightId = null;
                        } else {
                            _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                        }
                        _item = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed. The bound query is kept for further
                    // subscriptions.
                    _cursor.close();
                }
            }

            // The pooled query is released when the Callable is finalized, for the same reason as
            // in getNotification.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Builds its SQL when called, because the IN list needs one placeholder per itinerary id and
     * so the text changes with the list size.
     */
    @Override
    public boolean hasNotificationsOfType(final List<Long> itineraryIds,
            final NotificationType notificationType) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Two ids, for example, give SELECT EXISTS(SELECT * FROM notification WHERE itinerary IN
        // (?,?) AND type =?).
        _stringBuilder.append("SELECT EXISTS(SELECT * FROM notification WHERE itinerary IN (");
        final int _inputSize = itineraryIds.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") AND type =");
        _stringBuilder.append("?");
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // One argument per id plus one for the type, so two ids need three arguments.
        int _argCount = 0 + _inputSize + 1;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Ids are bound in list order starting at position 1. A null element binds NULL, which IN
        // never matches.
        for (Long _item : itineraryIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The type goes in the position after the last id: 3 for two ids, and 1 for an empty list.
        _argIndex = 1 + _inputSize;
        final Integer _tmp;
        _tmp = __converters.notificationTypeToInt(notificationType);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final boolean _result;
            // EXISTS gives one row holding 0 or 1, and a non-zero value means at least one row
            // matched. The empty-cursor branch returns false.
            if(_cursor.moveToFirst()) {
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(0);
                _result = _tmp_1 != 0;
            } else {
                _result = false;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns one row of the itinerary with the given type, or null when there is none. LIMIT 1
     * stops at the first match, which is not fixed because there is no ORDER BY. notifiedAt is not
     * filtered.
     */
    @Override
    public Notification findByType(final long itineraryId, final NotificationType notificationType) {
        final String _sql = "SELECT * FROM notification WHERE itinerary =? AND type =? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        final Integer _tmp;
        _tmp = __converters.notificationTypeToInt(notificationType);
        if (_tmp == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindLong(_argIndex, _tmp);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfBackendId = CursorUtil.getColumnIndexOrThrow(_cursor, "backendId");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfNotifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "notifiedAt");
            final int _cursorIndexOfIsRead = CursorUtil.getColumnIndexOrThrow(_cursor, "isRead");
            final int _cursorIndexOfIsShowed = CursorUtil.getColumnIndexOrThrow(_cursor, "isShowed");
            final int _cursorIndexOfItinerary = CursorUtil.getColumnIndexOrThrow(_cursor, "itinerary");
            final int _cursorIndexOfInspiration = CursorUtil.getColumnIndexOrThrow(_cursor, "inspiration");
            final int _cursorIndexOfLocationOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "locationOfDay");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfFromDay = CursorUtil.getColumnIndexOrThrow(_cursor, "fromDay");
            final int _cursorIndexOfToDay = CursorUtil.getColumnIndexOrThrow(_cursor, "toDay");
            final int _cursorIndexOfLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "locationName");
            final int _cursorIndexOfShowAt = CursorUtil.getColumnIndexOrThrow(_cursor, "showAt");
            final int _cursorIndexOfDeliveryAt = CursorUtil.getColumnIndexOrThrow(_cursor, "deliveryAt");
            final int _cursorIndexOfRelativeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "relativeTo");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfFlightId = CursorUtil.getColumnIndexOrThrow(_cursor, "flightId");
            final Notification _result;
            // LIMIT 1 means the cursor holds at most one row, so moveToFirst alone decides between
            // a Notification and null.
            if (_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final Long _tmpBackendId;
                if (_cursor.isNull(_cursorIndexOfBackendId)) {
                    _tmpBackendId = null;
                } else {
                    _tmpBackendId = _cursor.getLong(_cursorIndexOfBackendId);
                }
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final Integer _tmpType;
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _tmpType = null;
                } else {
                    _tmpType = _cursor.getInt(_cursorIndexOfType);
                }
                final NotificationType _tmpType_1;
                _tmpType_1 = __converters.parseNotificationType(_tmpType);
                final long _tmpNotifiedAt;
                _tmpNotifiedAt = _cursor.getLong(_cursorIndexOfNotifiedAt);
                final boolean _tmpIsRead;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsRead);
                _tmpIsRead = _tmp_1 != 0;
                final boolean _tmpIsShowed;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsShowed);
                _tmpIsShowed = _tmp_2 != 0;
                final Long _tmpItinerary;
                if (_cursor.isNull(_cursorIndexOfItinerary)) {
                    _tmpItinerary = null;
                } else {
                    _tmpItinerary = _cursor.getLong(_cursorIndexOfItinerary);
                }
                final Long _tmpInspiration;
                if (_cursor.isNull(_cursorIndexOfInspiration)) {
                    _tmpInspiration = null;
                } else {
                    _tmpInspiration = _cursor.getLong(_cursorIndexOfInspiration);
                }
                final Integer _tmpLocationOfDay;
                if (_cursor.isNull(_cursorIndexOfLocationOfDay)) {
                    _tmpLocationOfDay = null;
                } else {
                    _tmpLocationOfDay = _cursor.getInt(_cursorIndexOfLocationOfDay);
                }
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                final Long _tmpFromDay;
                if (_cursor.isNull(_cursorIndexOfFromDay)) {
                    _tmpFromDay = null;
                } else {
                    _tmpFromDay = _cursor.getLong(_cursorIndexOfFromDay);
                }
                final Long _tmpToDay;
                if (_cursor.isNull(_cursorIndexOfToDay)) {
                    _tmpToDay = null;
                } else {
                    _tmpToDay = _cursor.getLong(_cursorIndexOfToDay);
                }
                final String _tmpLocationName;
                _tmpLocationName = _cursor.getString(_cursorIndexOfLocationName);
                final Long _tmpShowAt;
                if (_cursor.isNull(_cursorIndexOfShowAt)) {
                    _tmpShowAt = null;
                } else {
                    _tmpShowAt = _cursor.getLong(_cursorIndexOfShowAt);
                }
                final Long _tmpDeliveryAt;
                if (_cursor.isNull(_cursorIndexOfDeliveryAt)) {
                    _tmpDeliveryAt = null;
                } else {
                    _tmpDeliveryAt = _cursor.getLong(_cursorIndexOfDeliveryAt);
                }
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfRelativeTo);
                final RelativeTo _tmpRelativeTo;
                _tmpRelativeTo = __converters.parseRelativeTo(_tmp_3);
                final Long _tmpCreatedAt;
                if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                    _tmpCreatedAt = null;
                } else {
                    _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                }
                final Integer _tmpFlightId;
                if (_cursor.isNull(_cursorIndexOfFlightId)) {
                    _tmpFlightId = null;
                } else {
                    _tmpFlightId = _cursor.getInt(_cursorIndexOfFlightId);
                }
                _result = new Notification(_tmpId, _tmpBackendId, _tmpContent, _tmpUrl, _tmpType_1, _tmpNotifiedAt, _tmpIsRead, _tmpIsShowed, _tmpItinerary, _tmpInspiration, _tmpLocationOfDay, _tmpLatitude, _tmpLongitude, _tmpFromDay, _tmpToDay, _tmpLocationName, _tmpShowAt, _tmpDeliveryAt, _tmpRelativeTo, _tmpCreatedAt, _tmpFlightId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Delegates to NotificationDao.DefaultImpls and passes this instance, so the shared logic
     * there can call back into this DAO's queries.
     */
    @Override
    public Single<Optional<Notification>> findOptionalByType(final long itineraryId,
            final NotificationType notificationType) {
        return NotificationDao.DefaultImpls.findOptionalByType(this, itineraryId, notificationType);
    }

    /**
     * Counts the rows of an itinerary with a given backendId. As in findByItineraryAndId,
     * notificationId is compared with backendId, not with id.
     */
    @Override
    public int countByItinerary(final long notificationId, final long itineraryId) {
        final String _sql = "SELECT COUNT(*) FROM notification WHERE itinerary =? AND backendId =?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        _argIndex = 2;
        // As in findByItineraryAndId, itineraryId is bound first and notificationId second,
        // following the SQL.
        _statement.bindLong(_argIndex, notificationId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) returns one row holding 0 even when nothing matches. The else branch covers
            // a cursor with no rows at all.
            if(_cursor.moveToFirst()) {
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

    /**
     * Reads the message table joined to notification. For each message of the itinerary that has
     * no backendId and refers to a notification, it yields the message's id and timestamp together
     * with that notification's type, content and url.
     */
    @Override
    public Single<List<DbPostNotification>> getNotificationsToSend(final long itineraryId) {
        // LEFT JOIN keeps messages with no matching notification. The notification.type IS NOT
        // NULL condition then drops those, together with any message whose notification has a NULL
        // type.
        final String _sql = "SELECT message.id, message.timestamp, notification.type, notification.content, notification.url FROM message \n"
                + "            LEFT JOIN notification ON message.notificationId = notification.id WHERE message.itineraryId = ? \n"
                + "            AND message.backendId IS NULL \n"
                + "            AND message.notificationId IS NOT NULL \n"
                + "            AND notification.type IS NOT NULL";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, itineraryId);
        return RxRoom.createSingle(new Callable<List<DbPostNotification>>() {
            @Override
            public List<DbPostNotification> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // The id and timestamp columns come from message, not from notification, so id
                    // here is a message id.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
                    final int _cursorIndexOfUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
                    final List<DbPostNotification> _result = new ArrayList<DbPostNotification>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DbPostNotification _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final long _tmpTimestamp;
                        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        final Integer _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                        }
                        final NotificationType _tmpType_1;
                        // parseNotificationType turns the stored Integer back into the enum, the
                        // same way as for full rows.
                        _tmpType_1 = __converters.parseNotificationType(_tmpType);
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final String _tmpUrl;
                        _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                        // DbPostNotification is built from the message id and timestamp and the
                        // notification's type, content and url, in that order.
                        _item = new DbPostNotification(_tmpId, _tmpTimestamp, _tmpType_1, _tmpContent, _tmpUrl);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor closes here. The query stays bound until the Callable is
                    // finalized.
                    _cursor.close();
                }
            }

            // Releases the pooled query when the garbage collector finalizes the Callable.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Delegates to NotificationDao.DefaultImpls and passes this DAO and the itinerary id. The
     * returned Single comes straight from that call.
     */
    @Override
    public Single<Optional<List<PostNotification>>> getPostNotificationsToSend(final long itineraryId) {
        return NotificationDao.DefaultImpls.getPostNotificationsToSend(this, itineraryId);
    }
}
