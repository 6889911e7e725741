/*
 * Implements the Room database for seven tables. A RoomOpenHelper delegate creates, validates and
 * drops their schema, clearAllTables empties them, and one getter per area lazily builds the DAO
 * for it. Room calls createOpenHelper to get the SupportSQLiteOpenHelper. When the file is first
 * opened, the delegate's create or migration hooks run, then onValidateSchema, then onOpen, which
 * hands the connection to the base class and starts the invalidation tracker. The same seven table
 * names appear in createInvalidationTracker, clearAllTables, createAllTables, dropAllTables and
 * onValidateSchema, so adding or renaming a table means editing all five. Every DAO getter locks
 * on this instance and passes it to the DAO it builds.
 */
package galsatia.pgs.com.galsatia.components.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.data.dao.MessageDao;
import app.data.dao.MessageDaoImpl;
import app.data.dao.NotificationDao;
import app.data.dao.NotificationDaoImpl;
import app.data.dao.OperatorInfoDao;
import app.data.dao.OperatorInfoDaoImpl;
import app.data.dao.UserDataDao;
import app.data.dao.UserDataDaoImpl;
import app.data.dao.ItineraryLinkDao;
import app.data.dao.DoNotDisturbDaoImpl;
import app.cache.dao.FeatureDao;
import app.cache.dao.FeatureDao2;
import app.cache.dao.NestedItineraryDao;
import app.cache.dao.NestedItineraryDao2;

public final class GalsatiaDatabase_Impl extends GalsatiaDatabase {

    /**
     * Each DAO field starts null and its getter fills it at most once. Because the field is
     * volatile, a DAO written under the lock is seen by threads that later read the field without
     * locking.
     */
    public volatile MessageDao messageDao;

    public volatile ItineraryLinkDao doNotDisturbDao;

    public volatile FeatureDao featureDao;

    public volatile NestedItineraryDao nestedItineraryDao;

    public volatile NotificationDao notificationDao;

    public volatile OperatorInfoDao operatorInfoDao;

    public volatile UserDataDao userDataDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // No shadow tables and no views are declared, so both maps stay empty; the capacity 0 only
        // sizes the maps.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Registers the seven table names that observers can watch. Writes to any of them are
        // reported to that table's observers, so a new table must be listed here as well as in the
        // schema code below.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "message", "notification", "user_data", "operator_info", "donotdisturbs", "DbNestedItinerary", "DbFeature");
    }

    @Override
    public void clearAllTables() {
        // Checked first so that the blocking deletes, checkpoint and VACUUM below are never
        // started from the main thread.
        super.assertNotMainThread();
        // If the file was not open yet, getting the writable database here also runs the open
        // helper's create, migrate, validate and open callbacks before any delete.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All seven deletes share one transaction. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls every table back, so
            // tables are not left half cleared.
            super.beginTransaction();
            // A DELETE without WHERE removes rows but keeps the table. For AUTOINCREMENT tables,
            // SQLite keeps the highest id used, so new rows do not reuse old ids. No foreign keys
            // are declared, so the order of the deletes does not matter.
            _db.execSQL("DELETE FROM `message`");
            _db.execSQL("DELETE FROM `notification`");
            _db.execSQL("DELETE FROM `user_data`");
            _db.execSQL("DELETE FROM `operator_info`");
            _db.execSQL("DELETE FROM `donotdisturbs`");
            _db.execSQL("DELETE FROM `DbNestedItinerary`");
            _db.execSQL("DELETE FROM `DbFeature`");
            // Reached only when every delete above succeeded; it marks the transaction for commit.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete threw, so the transaction opened above is always closed,
            // either committing or rolling back.
            super.endTransaction();
            // A full WAL checkpoint copies the committed changes from the write-ahead log into the
            // main file. The cursor it returns is closed at once, since only the side effect
            // matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when the caller still
            // holds an outer transaction. Otherwise it rebuilds the file and reclaims the pages
            // freed by the deletes.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(3) sets the schema version to 3. RoomOpenHelper compares this with the version
        // stored in the file to decide whether createAllTables or a migration runs.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every statement uses IF NOT EXISTS, so an existing table is left untouched.
                // Column names, types and NOT NULL flags here must match the TableInfo built for
                // the same table in onValidateSchema, or validation reports a mismatch.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `message` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` TEXT, `itineraryId` INTEGER NOT NULL, `notificationId` INTEGER, `text` TEXT, `type` TEXT, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` INTEGER, `content` TEXT NOT NULL, `url` TEXT, `type` INTEGER NOT NULL, `notifiedAt` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `isShowed` INTEGER NOT NULL, `itinerary` INTEGER, `inspiration` INTEGER, `locationOfDay` INTEGER, `latitude` REAL, `longitude` REAL, `fromDay` INTEGER, `toDay` INTEGER, `locationName` TEXT, `showAt` INTEGER, `deliveryAt` INTEGER, `relativeTo` TEXT, `createdAt` INTEGER, `flightId` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itineraryId` INTEGER NOT NULL, `isDefault` INTEGER NOT NULL, `autoLogin` INTEGER NOT NULL, `passcodeRequested` INTEGER NOT NULL, `name` TEXT, `email` TEXT, `startTimestamp` INTEGER, `endTimestamp` INTEGER)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `operator_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itineraryId` INTEGER NOT NULL, `intro` TEXT, `name` TEXT, `address` TEXT, `phoneNumber` TEXT, `email` TEXT, `website` TEXT, `facebookUrl` TEXT, `twitterUrl` TEXT, `instagramUrl` TEXT)");
                // donotdisturbs and DbNestedItinerary have no AUTOINCREMENT id. Their primary keys
                // are requestedAt and locationId, so inserting a second row with the same value
                // conflicts with the first.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `donotdisturbs` (`requestedAt` INTEGER NOT NULL, `time` INTEGER NOT NULL, `bookingName` TEXT NOT NULL, `roomNumber` TEXT, `deviceToken` TEXT NOT NULL, `validUntil` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, PRIMARY KEY(`requestedAt`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DbNestedItinerary` (`locationId` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, `nestedItineraryId` INTEGER NOT NULL, `shortDescription` TEXT, `longDescription` TEXT, `displayBookNow` INTEGER, PRIMARY KEY(`locationId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DbFeature` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `backendId` INTEGER NOT NULL, `itineraryId` INTEGER NOT NULL, `iconId` INTEGER NOT NULL, `name` TEXT NOT NULL, `isFeatured` INTEGER NOT NULL, `groupName` TEXT NOT NULL)");
                // room_master_table is not one of the seven app tables, so clearAllTables,
                // dropAllTables and the invalidation tracker leave it out.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE under a fixed id keeps a single row, so running it again
                // overwrites the stored hash instead of adding a row. The same hash string is
                // passed to the RoomOpenHelper constructor below, and Room compares the two when
                // the file is opened.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '208f218cf2fe4c855a02c9849e427358')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the seven app tables and keeps room_master_table. RoomOpenHelper
                // calls this in a destructive migration before createAllTables rebuilds the
                // tables.
                _db.execSQL("DROP TABLE IF EXISTS `message`");
                _db.execSQL("DROP TABLE IF EXISTS `notification`");
                _db.execSQL("DROP TABLE IF EXISTS `user_data`");
                _db.execSQL("DROP TABLE IF EXISTS `operator_info`");
                _db.execSQL("DROP TABLE IF EXISTS `donotdisturbs`");
                _db.execSQL("DROP TABLE IF EXISTS `DbNestedItinerary`");
                _db.execSQL("DROP TABLE IF EXISTS `DbFeature`");
                // Callbacks are notified only after every table is gone, so onDestructiveMigration
                // sees a database already emptied.
                if (mCallbacks != null) {
                    // The size is read once before the loop, so the callbacks notified are those
                    // present when the loop starts.
                    for (int _i = 0, _size = mCallbacks.size();
                         _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // RoomOpenHelper calls this after createAllTables on a new file, so callbacks see
                // the tables already in place.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size();
                         _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the connection on the base class first, so the base class and the tracker
                // set up next work on this same connection.
                mDatabase = _db;
                // Done before the callbacks run, so the tracker is ready by the time any callback
                // touches the tables.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any triggers Room uses to keep full-text-search tables in sync, before
                // migrations alter tables; none of the seven tables here is a full-text-search
                // table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Validation goes table by table. It builds the expected TableInfo from literal
                // column specs, reads the real one with TableInfo.read, and returns failure at the
                // first table that differs, so later tables are not checked. Each map's capacity
                // equals its column count, 8 here for message.
                final HashMap<String, TableInfo.Column> _columnsMessage = new HashMap<String, TableInfo.Column>(8);
                // Column arguments are name, type affinity, not-null flag, position in the primary
                // key (0 when not part of it), default value and origin. Here id is NOT NULL and
                // is the first and only key column, matching INTEGER PRIMARY KEY AUTOINCREMENT NOT
                // NULL above.
                _columnsMessage.put("id", new TableInfo.Column
                        ("id", "INTEGER", true, 1, null, 1));
                // backendId is nullable (false) and not a key (0), matching its plain TEXT column
                // in createAllTables. Making it NOT NULL on only one side would fail validation.
                _columnsMessage.put("backendId",
                        new TableInfo.Column("backendId",
                        "TEXT", false, 0, null, 1));
                _columnsMessage.put("itineraryId",
                        new TableInfo.Column("itineraryId",
                        "INTEGER", true, 0, null, 1));
                _columnsMessage.put("notificationId",
                        new TableInfo.Column("notificationId",
                        "INTEGER", false, 0, null, 1));
                _columnsMessage.put("text",
                        new TableInfo.Column("text",
                        "TEXT", false, 0, null, 1));
                _columnsMessage.put("type",
                        new TableInfo.Column("type",
                        "TEXT", false, 0, null, 1));
                _columnsMessage.put("timestamp",
                        new TableInfo.Column("timestamp",
                        "INTEGER", true, 0, null, 1));
                _columnsMessage.put("isRead",
                        new TableInfo.Column("isRead",
                        "INTEGER", true, 0, null, 1));
                // The empty foreign-key and index sets mean the real table must have none either.
                // An index added to the file but not here makes equals fail.
                final HashSet<TableInfo.ForeignKey>
                        _foreignKeysMessage = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesMessage = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMessage = new TableInfo("message", _columnsMessage, _foreignKeysMessage, _indicesMessage);
                // Reads the live columns, foreign keys and indices of message from the open file
                // using SQLite's table metadata.
                final TableInfo _existingMessage = TableInfo.read(_db, "message");
                // TableInfo.equals compares name, columns, foreign keys and indices, so any column
                // whose type, nullability or key position differs fails it. For example, if
                // message.isRead had been created without NOT NULL, the expected notNull true
                // would not match and this branch would return.
                if (!_infoMessage.equals(_existingMessage)) {
                    // The message names the table and its entity class and prints both
                    // descriptions, so it shows which column differs. RoomOpenHelper raises it as
                    // an error instead of opening the database.
                    return new RoomOpenHelper.ValidationResult(false, "message(galsatia.pgs.com.galsatia.model.DbMessage).\n"
                            + " Expected:\n" + _infoMessage + "\n"
                            + " Found:\n" + _existingMessage);
                }
                // notification has 21 columns. Only id, content, type, notifiedAt, isRead and
                // isShowed are NOT NULL; every other column is nullable, as in its CREATE TABLE.
                final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(21);
                _columnsNotification.put("id", new TableInfo.Column
                        ("id", "INTEGER", true, 1, null, 1));
                _columnsNotification.put("backendId",
                        new TableInfo.Column("backendId",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("content",
                        new TableInfo.Column("content",
                        "TEXT", true, 0, null, 1));
                _columnsNotification.put("url",
                        new TableInfo.Column("url",
                        "TEXT", false, 0, null, 1));
                _columnsNotification.put("type",
                        new TableInfo.Column("type",
                        "INTEGER", true, 0, null, 1));
                _columnsNotification.put("notifiedAt",
                        new TableInfo.Column("notifiedAt",
                        "INTEGER", true, 0, null, 1));
                _columnsNotification.put("isRead",
                        new TableInfo.Column("isRead",
                        "INTEGER", true, 0, null, 1));
                _columnsNotification.put("isShowed",
                        new TableInfo.Column("isShowed",
                        "INTEGER", true, 0, null, 1));
                _columnsNotification.put("itinerary",
                        new TableInfo.Column("itinerary",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("inspiration",
                        new TableInfo.Column("inspiration",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("locationOfDay",
                        new TableInfo.Column("locationOfDay",
                        "INTEGER", false, 0, null, 1));
                // latitude and longitude use REAL affinity here and in CREATE TABLE. Declaring
                // either as INTEGER in only one place would fail validation.
                _columnsNotification.put("latitude",
                        new TableInfo.Column("latitude",
                        "REAL", false, 0, null, 1));
                _columnsNotification.put("longitude",
                        new TableInfo.Column("longitude",
                        "REAL", false, 0, null, 1));
                _columnsNotification.put("fromDay",
                        new TableInfo.Column("fromDay",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("toDay",
                        new TableInfo.Column("toDay",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("locationName",
                        new TableInfo.Column("locationName",
                        "TEXT", false, 0, null, 1));
                _columnsNotification.put("showAt",
                        new TableInfo.Column("showAt",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("deliveryAt",
                        new TableInfo.Column("deliveryAt",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("relativeTo",
                        new TableInfo.Column("relativeTo",
                        "TEXT", false, 0, null, 1));
                _columnsNotification.put("createdAt",
                        new TableInfo.Column("createdAt",
                        "INTEGER", false, 0, null, 1));
                _columnsNotification.put("flightId",
                        new TableInfo.Column("flightId",
                        "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesNotification = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                final TableInfo _existingNotification = TableInfo.read(_db, "notification");
                if (!_infoNotification.equals(_existingNotification)) {
                    return new RoomOpenHelper.ValidationResult(false, "notification(galsatia.pgs.com.galsatia.model.Notification).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }
                // Checked only after message and notification have passed. id, itineraryId,
                // isDefault, autoLogin and passcodeRequested are NOT NULL, while name, email and
                // both timestamps are nullable.
                final HashMap<String, TableInfo.Column> _columnsUserData = new HashMap<String, TableInfo.Column>(9);
                _columnsUserData.put("id", new TableInfo.Column
                        ("id", "INTEGER", true, 1, null, 1));
                _columnsUserData.put("itineraryId",
                        new TableInfo.Column("itineraryId",
                        "INTEGER", true, 0, null, 1));
                _columnsUserData.put("isDefault",
                        new TableInfo.Column("isDefault",
                        "INTEGER", true, 0, null, 1));
                _columnsUserData.put("autoLogin",
                        new TableInfo.Column("autoLogin",
                        "INTEGER", true, 0, null, 1));
                _columnsUserData.put("passcodeRequested",
                        new TableInfo.Column("passcodeRequested",
                        "INTEGER", true, 0, null, 1));
                _columnsUserData.put("name",
                        new TableInfo.Column("name",
                        "TEXT", false, 0, null, 1));
                _columnsUserData.put("email",
                        new TableInfo.Column("email",
                        "TEXT", false, 0, null, 1));
                _columnsUserData.put("startTimestamp",
                        new TableInfo.Column("startTimestamp",
                        "INTEGER", false, 0, null, 1));
                _columnsUserData.put("endTimestamp",
                        new TableInfo.Column("endTimestamp",
                        "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey>
                        _foreignKeysUserData = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesUserData = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoUserData = new TableInfo("user_data", _columnsUserData, _foreignKeysUserData, _indicesUserData);
                final TableInfo _existingUserData = TableInfo.read(_db, "user_data");
                if (!_infoUserData.equals(_existingUserData)) {
                    return new RoomOpenHelper.ValidationResult(false, "user_data(galsatia.pgs.com.galsatia.model.DbUserData).\n"
                            + " Expected:\n" + _infoUserData + "\n"
                            + " Found:\n" + _existingUserData);
                }
                // In operator_info only id and itineraryId are NOT NULL; all nine TEXT columns are
                // nullable.
                final HashMap<String, TableInfo.Column> _columnsOperatorInfo = new HashMap<String, TableInfo.Column>(11);
                _columnsOperatorInfo.put("id", new TableInfo.Column
                        ("id", "INTEGER", true, 1, null, 1));
                _columnsOperatorInfo.put("itineraryId",
                        new TableInfo.Column("itineraryId",
                        "INTEGER", true, 0, null, 1));
                _columnsOperatorInfo.put("intro",
                        new TableInfo.Column("intro",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("name",
                        new TableInfo.Column("name",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("address",
                        new TableInfo.Column("address",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("phoneNumber",
                        new TableInfo.Column("phoneNumber",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("email",
                        new TableInfo.Column("email",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("website",
                        new TableInfo.Column("website",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("facebookUrl",
                        new TableInfo.Column("facebookUrl",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("twitterUrl",
                        new TableInfo.Column("twitterUrl",
                        "TEXT", false, 0, null, 1));
                _columnsOperatorInfo.put("instagramUrl",
                        new TableInfo.Column("instagramUrl",
                        "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey>
                        _foreignKeysOperatorInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesOperatorInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOperatorInfo= new TableInfo("operator_info", _columnsOperatorInfo, _foreignKeysOperatorInfo, _indicesOperatorInfo);
                final TableInfo _existingOperatorInfo = TableInfo.read(_db, "operator_info");
                if (!_infoOperatorInfo.equals(_existingOperatorInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "operator_info(galsatia.pgs.com.galsatia.model.DbOperatorInfo).\n"
                            + " Expected:\n" + _infoOperatorInfo + "\n"
                            + " Found:\n" + _existingOperatorInfo);
                }
                final HashMap<String, TableInfo.Column> _columnsDonotdisturbs = new HashMap<String, TableInfo.Column>(7);
                // requestedAt takes key position 1 in place of an id column, matching PRIMARY
                // KEY(`requestedAt`). roomNumber is the one nullable column in this table.
                _columnsDonotdisturbs.put("requestedAt", new TableInfo.Column
                        ("requestedAt", "INTEGER", true, 1, null, 1));
                _columnsDonotdisturbs.put("time",
                        new TableInfo.Column("time",
                        "INTEGER", true, 0, null, 1));
                _columnsDonotdisturbs.put("bookingName",
                        new TableInfo.Column("bookingName",
                        "TEXT", true, 0, null, 1));
                _columnsDonotdisturbs.put("roomNumber",
                        new TableInfo.Column("roomNumber",
                        "TEXT", false, 0, null, 1));
                _columnsDonotdisturbs.put("deviceToken",
                        new TableInfo.Column("deviceToken",
                        "TEXT", true, 0, null, 1));
                _columnsDonotdisturbs.put("validUntil",
                        new TableInfo.Column("validUntil",
                        "INTEGER", true, 0, null, 1));
                _columnsDonotdisturbs.put("itineraryId",
                        new TableInfo.Column("itineraryId",
                        "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey>
                        _foreignKeysDonotdisturbs = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesDonotdisturbs = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDonotdisturbs = new TableInfo("donotdisturbs", _columnsDonotdisturbs, _foreignKeysDonotdisturbs, _indicesDonotdisturbs);
                final TableInfo _existingDonotdisturbs = TableInfo.read(_db, "donotdisturbs");
                if (!_infoDonotdisturbs.equals(_existingDonotdisturbs)) {
                    return new RoomOpenHelper.ValidationResult(false, "donotdisturbs(galsatia.pgs.com.galsatia.model.dnd.DbDoNotDisturb).\n"
                            + " Expected:\n" + _infoDonotdisturbs + "\n"
                            + " Found:\n" + _existingDonotdisturbs);
                }
                final HashMap<String, TableInfo.Column> _columnsDbNestedItinerary = new HashMap<String, TableInfo.Column>(6);
                // locationId takes key position 1, as in PRIMARY KEY(`locationId`). displayBookNow
                // is the only nullable INTEGER column, so rows may hold no value there.
                _columnsDbNestedItinerary.put("locationId", new TableInfo.Column
                        ("locationId", "INTEGER", true, 1, null, 1));
                _columnsDbNestedItinerary.put("itineraryId",
                        new TableInfo.Column("itineraryId",
                        "INTEGER", true, 0, null, 1));
                _columnsDbNestedItinerary.put("nestedItineraryId",
                        new TableInfo.Column("nestedItineraryId",
                        "INTEGER", true, 0, null, 1));
                _columnsDbNestedItinerary.put("shortDescription",
                        new TableInfo.Column("shortDescription",
                        "TEXT", false, 0, null, 1));
                _columnsDbNestedItinerary.put("longDescription",
                        new TableInfo.Column("longDescription",
                        "TEXT", false, 0, null, 1));
                _columnsDbNestedItinerary.put("displayBookNow",
                        new TableInfo.Column("displayBookNow",
                        "INTEGER", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey>
                        _foreignKeysDbNestedItinerary
                        = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesDbNestedItinerary = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbNestedItinerary
                        = new TableInfo("DbNestedItinerary", _columnsDbNestedItinerary
                        , _foreignKeysDbNestedItinerary, _indicesDbNestedItinerary);
                final TableInfo _existingDbNestedItinerary = TableInfo.read(_db, "DbNestedItinerary");
                if (!_infoDbNestedItinerary.equals(_existingDbNestedItinerary)) {
                    return new RoomOpenHelper.ValidationResult(false, "DbNestedItinerary(galsatia.pgs.com.galsatia.components.database.model.nesting.DbNestedItinerary).\n"
                            + " Expected:\n" + _infoDbNestedItinerary + "\n"
                            + " Found:\n" + _existingDbNestedItinerary);
                }
                // DbFeature is the last table checked, and all seven of its columns are NOT NULL.
                final HashMap<String, TableInfo.Column> _columnsDbFeature = new HashMap<String, TableInfo.Column>(7);
                _columnsDbFeature.put("id", new TableInfo.Column
                        ("id", "INTEGER", true, 1, null, 1));
                _columnsDbFeature.put("backendId",
                        new TableInfo.Column("backendId",
                        "INTEGER", true, 0, null, 1));
                _columnsDbFeature.put("itineraryId",
                        new TableInfo.Column("itineraryId",
                        "INTEGER", true, 0, null, 1));
                _columnsDbFeature.put("iconId",
                        new TableInfo.Column("iconId",
                        "INTEGER", true, 0, null, 1));
                _columnsDbFeature.put("name",
                        new TableInfo.Column("name",
                        "TEXT", true, 0, null, 1));
                _columnsDbFeature.put("isFeatured",
                        new TableInfo.Column("isFeatured",
                        "INTEGER", true, 0, null, 1));
                _columnsDbFeature.put("groupName",
                        new TableInfo.Column("groupName",
                        "TEXT", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey>
                        _foreignKeysDbFeature = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index>
                        _indicesDbFeature = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDbFeature = new TableInfo("DbFeature", _columnsDbFeature, _foreignKeysDbFeature, _indicesDbFeature);
                final TableInfo _existingDbFeature = TableInfo.read(_db, "DbFeature");
                if (!_infoDbFeature.equals(_existingDbFeature)) {
                    return new RoomOpenHelper.ValidationResult(false, "DbFeature(galsatia.pgs.com.galsatia.components.database.model.nesting.DbFeature).\n"
                            + " Expected:\n" + _infoDbFeature + "\n"
                            + " Found:\n" + _existingDbFeature);
                }
                // Reached only when all seven tables matched; the message is null because there is
                // nothing to report.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "208f218cf2fe4c855a02c9849e427358", "7a788a98668bc9aef510ca61904d412c");

        // Wraps the open callback in a SupportSQLite configuration that carries the context and
        // file name from Room's configuration. With the platform SQLite helper, a null name means
        // an in-memory database.
        final SupportSQLiteOpenHelper.Configuration.Builder bCfgBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        bCfgBuilder.name(configuration.name);
        bCfgBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration bConfiguration = bCfgBuilder.build();
        // The configured factory builds the helper, which opens nothing yet; the callbacks above
        // run when a readable or writable database is first requested.
        return configuration.sqliteOpenHelperFactory.create(bConfiguration);
    }

    @Override
    public MessageDao getMessageDao() {
        // Fast path: once the DAO exists, it is returned after a single volatile read with no
        // locking.
        if (messageDao != null) {
            return messageDao;
        } else {
            // Locks on this database object, the same lock every DAO getter uses, so first calls
            // to two different getters also wait for each other.
            synchronized(this) {
                // Checked again inside the lock because another thread may have created the DAO
                // between the first check and taking the lock. Without this check, two instances
                // could be built and callers could hold different objects.
                if (messageDao == null) {
                    messageDao = new MessageDaoImpl(this);
                }
                // Returned while still holding the lock, so the caller gets the instance this
                // thread either built or found, never null.
                return messageDao;
            }
        }
    }

    /**
     * Same lazy pattern as messageDao. The field type is ItineraryLinkDao, and it holds a
     * DoNotDisturbDaoImpl.
     */
    @Override
    public ItineraryLinkDao getItineraryLinkDao() {
        if (doNotDisturbDao != null) {
            return doNotDisturbDao;
        } else {
            synchronized(this) {
                if (doNotDisturbDao == null) {
                    // Built at most once per database object; every later call returns this same
                    // DoNotDisturbDaoImpl through the fast path.
                    doNotDisturbDao = new DoNotDisturbDaoImpl(this);
                }
                return doNotDisturbDao;
            }
        }
    }

    /**
     * Same lazy pattern as messageDao, holding a FeatureDao2.
     */
    @Override
    public FeatureDao getFeatureDao() {
        if (featureDao != null) {
            return featureDao;
        } else {
            synchronized(this) {
                if (featureDao == null) {
                    // As with the other getters, only the first call that finds the field null
                    // inside the lock constructs FeatureDao2.
                    featureDao = new FeatureDao2(this);
                }
                return featureDao;
            }
        }
    }

    /**
     * Same lazy pattern as messageDao, holding a NotificationDaoImpl.
     */
    @Override
    public NotificationDao getNotificationDao() {
        if (notificationDao != null) {
            return notificationDao;
        } else {
            synchronized(this) {
                if (notificationDao == null) {
                    // The second null check under the shared lock keeps a single
                    // NotificationDaoImpl even when several threads arrive at once.
                    notificationDao = new NotificationDaoImpl(this);
                }
                return notificationDao;
            }
        }
    }

    /**
     * Same lazy pattern as messageDao, holding a NestedItineraryDao2.
     */
    @Override
    public NestedItineraryDao getNestedItineraryDao() {
        if (nestedItineraryDao != null) {
            return nestedItineraryDao;
        } else {
            synchronized(this) {
                if (nestedItineraryDao == null) {
                    // Built at most once; later callers get the same NestedItineraryDao2 without
                    // locking.
                    nestedItineraryDao = new NestedItineraryDao2(this);
                }
                return nestedItineraryDao;
            }
        }
    }

    /**
     * Same lazy pattern as messageDao, holding an OperatorInfoDaoImpl.
     */
    @Override
    public OperatorInfoDao getOperatorInfoDao() {
        if (operatorInfoDao != null) {
            return operatorInfoDao;
        } else {
            synchronized(this) {
                if (operatorInfoDao == null) {
                    // Built at most once; later callers get the same OperatorInfoDaoImpl without
                    // locking.
                    operatorInfoDao = new OperatorInfoDaoImpl(this);
                }
                return operatorInfoDao;
            }
        }
    }

    /**
     * Same lazy pattern as messageDao, holding a UserDataDaoImpl.
     */
    @Override
    public UserDataDao getUserDataDao() {
        if (userDataDao != null) {
            return userDataDao;
        } else {
            synchronized(this) {
                if (userDataDao == null) {
                    // Built at most once; later callers get the same UserDataDaoImpl without
                    // locking.
                    userDataDao = new UserDataDaoImpl(this);
                }
                return userDataDao;
            }
        }
    }
}
