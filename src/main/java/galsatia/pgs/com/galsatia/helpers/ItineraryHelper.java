/*
 * Opens and maintains the app's SQLite database through ORMLite: a fresh install gets every table
 * at schema version 40 in one pass, while an older install is brought forward by onUpgrade running
 * a chain of version-gated migration steps. Each step changes tables with raw SQL or TableUtils,
 * and the early steps also move files from the app's files directory into per-itinerary folders
 * and record them as asset rows. Some steps call remote services to remove or re-register push
 * tokens and write the returned login ids back into rows. Upgrade start and end are announced
 * through local broadcasts and a running flag on the application object.
 */
package galsatia.pgs.com.galsatia.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.di.setters.MainApplication;
import app.inject.prefs.DownloadTaskManager;
import app.db.entity.Notification;
import app.notification.di.UtcOffsetKt;
import app.rx2.ErrorLoggingCompletableObserver;
import app.rx2.ErrorLoggingObserver;
import app.rx2.ErrorLoggingSingleObserver;
import app.util.ThreadLogger;
import app.storage.files.FileUtilsKt;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galsatia.apps.redmountain.R;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.UUID;

import javax.inject.Inject;

import kotlin.Unit;

import okhttp3.ResponseBody;

import retrofit2.Response;

import galsatia.pgs.com.galsatia.components.holders.ItineraryHolder;
import galsatia.pgs.com.galsatia.components.network.model.gcm.DeviceData;
import galsatia.pgs.com.galsatia.components.network.model.weather.WeatherForecast;
import galsatia.pgs.com.galsatia.components.network.retrofit.DeviceRegistrationApi;
import galsatia.pgs.com.galsatia.components.network.retrofit.GalsatiaApiRequest;
import galsatia.pgs.com.galsatia.features.flights.model.database.Flight;
import galsatia.pgs.com.galsatia.features.notifications.fcm.FirebaseManager;
import galsatia.pgs.com.galsatia.features.weather.model.forecast.Forecast;
import galsatia.pgs.com.galsatia.model.Client;
import galsatia.pgs.com.galsatia.model.Daily;
import galsatia.pgs.com.galsatia.model.DailyDocument;
import galsatia.pgs.com.galsatia.model.Itinerary;
import galsatia.pgs.com.galsatia.model.MenuButton;
import galsatia.pgs.com.galsatia.model.ReferenceHistory;
import galsatia.pgs.com.galsatia.model.ScreenLabel;
import galsatia.pgs.com.galsatia.model.Weather;
import galsatia.pgs.com.galsatia.model.activities.DailyActivity;
import galsatia.pgs.com.galsatia.model.activities.DailyActivityFileAsset;
import galsatia.pgs.com.galsatia.model.assets.Asset;
import galsatia.pgs.com.galsatia.model.assets.Document;
import galsatia.pgs.com.galsatia.model.assets.FileAsset;
import galsatia.pgs.com.galsatia.model.common.Button;
import galsatia.pgs.com.galsatia.model.common.ButtonFileAsset;
import galsatia.pgs.com.galsatia.model.directory.Directory;
import galsatia.pgs.com.galsatia.model.directory.DirectoryFileAsset;
import galsatia.pgs.com.galsatia.model.inspirations.Inspiration;
import galsatia.pgs.com.galsatia.model.inspirations.OverlayImageDb;
import galsatia.pgs.com.galsatia.model.inspirations.OverlayRow;
import galsatia.pgs.com.galsatia.model.journal.Journal;
import galsatia.pgs.com.galsatia.model.location.Location;
import galsatia.pgs.com.galsatia.model.location.PoiItinerary;
import galsatia.pgs.com.galsatia.model.location.PointOfInterests;
import galsatia.pgs.com.galsatia.model.vouchers.Voucher;
import galsatia.pgs.com.galsatia.model.vouchers.VoucherFileAsset;
import galsatia.pgs.com.galsatia.utils.logs.LogUtils;

/**
 * Database ORM helper
 */
public class ItineraryHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Log tag handed to LogUtils whenever a migration step catches and logs an exception.
     */
    public static final String TAG = ItineraryHelper.class.getSimpleName();

    /**
     * Read once, by the version 33 step, for the stored itinerary id that is pushed into
     * itineraryHolder.
     */
    @Inject
    public SharedPreferences itineraryPreferences;
    /**
     * Holds the push token that the version 31 step reuses when it registers separate
     * inspirations.
     */
    @Inject
    public SharedPreferences tokenPreferences;
    /**
     * Only touched by the version 37 step, which removes the stored temperature-scale setting.
     */
    @Inject
    public SharedPreferences tempPreferences;
    /**
     * Only touched by the version 36 step, which removes the first-start key.
     */
    @Inject
    public SharedPreferences appPreferences;
    /**
     * Receives the task queued at the end of the legacy data migration, with flags saying which
     * document kinds were found.
     */
    @Inject
    public DownloadTaskManager itineraryImporter;
    /**
     * Sends the upgrade start and end broadcasts; onUpgrade uses it at once, so it must already be
     * injected when the database is first opened.
     */
    @Inject
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Shared holder of the current itinerary id: the legacy migration and the version 33 step set
     * it, and the upgrade-end broadcast reads it.
     */
    @Inject
    public ItineraryHolder itineraryHolder;
    /**
     * Used by the version 36 step to refresh push registration for itineraries whose nesting
     * configuration is still unset.
     */
    @Inject
    public FirebaseManager firebaseManager;
    /**
     * Remote API used to remove push tokens, on its own in the version 23 step and before
     * re-registering in the version 31 step.
     */
    @Inject
    public GalsatiaApiRequest galsatiaApiRequest;
    /**
     * Parses and re-serialises the stored weather JSON in the version 15 step.
     */
    @Inject
    public Gson gson;
    /**
     * Registers devices; a successful response triggers the loginId write-back in the version 31
     * step.
     */
    @Inject
    public DeviceRegistrationApi deviceRegistrationApi;


    /**
     * Source of getFilesDir for every file path built during migration and of the default shared
     * preferences read by the legacy migration.
     */
    public final Context context;

    /**
     * Passing schema version 40 makes SQLiteOpenHelper call onCreate for a new database file and
     * onUpgrade when the stored version is lower; the ormlite_config raw resource gives ORMLite
     * its table configuration up front.
     */
    public ItineraryHelper(Context context) {
        super(context, "hello.db", null, 40, R.raw.ormlite_config);
        // Injection runs here, before any database open, so the injected fields are filled by the
        // time onCreate or onUpgrade use them.
        MainApplication.Companion.getInstance().getAppComponent().inject(this);
        this.context = context;
    }

    /**
     * Builds the complete current schema in one pass for a fresh install; no migration step runs
     * on this path, so a new database takes its shape only from the entity classes listed here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        ThreadLogger.INSTANCE.logForClass(ItineraryHelper.class, "ItineraryHelper onCreate");
        try {
            LogUtils.INSTANCE.logInfo("onCreate");
            // Tags crash reports with the schema version; the number is written out literally, so
            // it has to be kept equal to the version passed to the constructor by hand.
            FirebaseCrashlytics.getInstance().setCustomKey("DATABASE_VERSION", 40);
            TableUtils.createTable(connectionSource, Itinerary.class);
            TableUtils.createTable(connectionSource, Daily.class);
            TableUtils.createTable(connectionSource, MenuButton.class);
            TableUtils.createTable(connectionSource, Document.class);
            TableUtils.createTable(connectionSource, Location.class);
            TableUtils.createTable(connectionSource, Weather.class);
            TableUtils.createTable(connectionSource, PointOfInterests.class);
            TableUtils.createTable(connectionSource, PoiItinerary.class);
            TableUtils.createTable(connectionSource, Journal.class);
            TableUtils.createTable(connectionSource, Client.class);
            TableUtils.createTable(connectionSource, Asset.class);
            TableUtils.createTable(connectionSource, Inspiration.class);
            TableUtils.createTable(connectionSource, OverlayRow.class);
            TableUtils.createTable(connectionSource, OverlayImageDb.class);
            TableUtils.createTable(connectionSource, ReferenceHistory.class);
            TableUtils.createTable(connectionSource, Flight.class);
            TableUtils.createTable(connectionSource, ScreenLabel.class);
            TableUtils.createTable(connectionSource, DailyDocument.class);
            TableUtils.createTable(connectionSource, Directory.class);
            TableUtils.createTable(connectionSource, Button.class);
            TableUtils.createTable(connectionSource, FileAsset.class);
            TableUtils.createTable(connectionSource, DirectoryFileAsset.class);
            TableUtils.createTable(connectionSource, ButtonFileAsset.class);
            TableUtils.createTable(connectionSource, Voucher.class);
            TableUtils.createTable(connectionSource, VoucherFileAsset.class);
            TableUtils.createTable(connectionSource, DailyActivity.class);
            TableUtils.createTable(connectionSource, DailyActivityFileAsset.class);
        } catch (SQLException e) {
            // A failure on any table aborts creation: rethrowing unchecked lets SQLiteOpenHelper
            // end its transaction without success, so no partial schema or version number is kept
            // and the next open runs onCreate again.
            LogUtils.INSTANCE.logException(TAG, e, true);
            throw new IllegalStateException(e);
        }
    }


    /**
     * SQLiteOpenHelper calls this after onCreate or onUpgrade, so the migrations run before
     * foreign keys are switched on for this connection; SQLite leaves them off by default.
     */
    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
        // A read-only connection gets no foreign-key setting and is returned as it is.
        if (sqLiteDatabase.isReadOnly()) {
            return;
        }
        sqLiteDatabase.setForeignKeyConstraintsEnabled(true);
    }

    /**
     * Runs the whole migration chain on the calling thread and surrounds it with start and end
     * broadcasts, so listeners can tell when the stored data is being rewritten.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource,
                          final int oldVersion, final int newVersion) {
        ThreadLogger.INSTANCE.logForClass(ItineraryHelper.class, "ItineraryHelper onUpgrade");

        // The application-wide flag stays true until sendUpgradeEndBroadcast clears it, which
        // happens on both the success and the error path.
        MainApplication.Companion.getInstance().setUpgradeRunning(true);

        Intent intent = new Intent("dbUpgradeStartIntent");
        localBroadcastManager.sendBroadcast(intent);
        // Completable.create with no scheduler runs migrate inside subscribe, on this thread; an
        // exception thrown by migrate is routed to the observer's onError instead of escaping
        // subscribe.
        Completable migration = Completable.create((CompletableEmitter emitter) -> migrate(oldVersion, sqLiteDatabase, connectionSource, emitter));
        // One-element array so the anonymous observer can hand an error back out; inner classes
        // and lambdas can only capture effectively final locals.
        final Throwable[] failure = new Throwable[1];

        migration
                .subscribe(new ErrorLoggingCompletableObserver() {
                    // The Disposable is discarded; the migration is not cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The end broadcast goes out before onUpgrade returns, because subscribe
                        // does not return until migrate has finished.
                        onUpgradeFinished(ItineraryHelper.this);
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The base observer's onError runs first, then the error is stored for the
                        // check after subscribe.
                        super.onError(error);
                        failure[0] = error;
                        onUpgradeFinished(ItineraryHelper.this);
                    }
                });
        // Rethrowing makes SQLiteOpenHelper roll back the upgrade transaction and keep the old
        // stored version, so every step is tried again on the next open. File moves, deletes and
        // server calls made before the failure are not undone, and the end broadcast has already
        // been sent.
        if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }

    }

    /**
     * Applies each schema step whose threshold is above the stored version, in ascending order: a
     * database at version 10 runs every step, while one at 37, 38 or 39 runs only the version 40
     * step. Later steps assume the tables and columns added by earlier ones exist.
     */
    private void migrate(final int oldVersion, final SQLiteDatabase sqLiteDatabase,
                         final ConnectionSource connectionSource, CompletableEmitter emitter) throws Exception {



        // Versions 11 and 12 both add pdfdata.filename: from version 10 the first adds it after
        // checking, and the unconditional ALTER of the version 12 step then fails on the duplicate
        // column and is only logged.
        if (oldVersion < 11) {
            ensurePdfFilenameColumn(sqLiteDatabase, connectionSource);
        }

        if (oldVersion < 12) {
            addPdfFilenameColumn(sqLiteDatabase);
        }

        if (oldVersion < 13) {
            createJournalTables(connectionSource);
        }

        // Moves the older storage into the current tables and file layout. Its caught failures
        // call emitter.onError; after that the later steps still run, the final onComplete is
        // ignored by the emitter, and onUpgrade rethrows once migrate returns.
        if (oldVersion < 14) {

            migrateLegacyData(sqLiteDatabase, connectionSource, emitter);

        }

        if (oldVersion < 15) {
            addDownloadDate(sqLiteDatabase);
        }

        if (oldVersion < 16) {
            addLeadSurnameColumn(sqLiteDatabase);
        }

        if (oldVersion < 17) {
            addJournalHideColumn(sqLiteDatabase);
        }

        if (oldVersion < 18) {
            addOperatorNotificationsColumn(sqLiteDatabase);
        }

        if (oldVersion < 19) {
            addNotificationShowed(sqLiteDatabase);
        }

        if (oldVersion < 20) {
            addWebpageUrlColumns(sqLiteDatabase);
        }

        if (oldVersion < 21) {
            createInspirationTables(sqLiteDatabase);
        }

        if (oldVersion < 22) {
            fixNotifiedAtMillis(sqLiteDatabase);
        }

        if (oldVersion < 23) {
            removeItineraryTokens(sqLiteDatabase);
        }

        // Step 24 has to come after steps 19 and 21, because its copy reads the showed, createdAt
        // and inspiration_id columns they add to NOTIFICATION.
        if (oldVersion < 24) {
            rebuildNotificationTable(sqLiteDatabase);
        }

        if (oldVersion < 25) {
            uppercaseJournalUuids(sqLiteDatabase);
        }

        // Step 26 also creates the Flight table, so on that path step 27 finds it present; step 27
        // still creates it for a database already at version 26.
        if (oldVersion < 26) {
            addFlightsUpdateDate(connectionSource, sqLiteDatabase);
        }

        if (oldVersion < 27) {
            createFlightTable(connectionSource);
        }

        if (oldVersion < 28) {
            addFlightMapFilePath(sqLiteDatabase);
        }

        if (oldVersion < 29) {
            migratePointsOfInterests(connectionSource, sqLiteDatabase);
        }

        if (oldVersion < 30) {
            addDailyTablesAndLocationOptions(connectionSource, sqLiteDatabase);
        }

        if (oldVersion < 31) {
            createDirectoryTables(connectionSource, sqLiteDatabase);
        }

        if (oldVersion < 32) {
            addMenuButtonPersonalDetails(sqLiteDatabase);
        }

        if (oldVersion < 33) {
            addItineraryNestingConfiguration(sqLiteDatabase);
        }
        
        if (oldVersion < 34) {
            addItineraryPersonalDetails(sqLiteDatabase);
        }

        if (oldVersion < 35) {
            addItineraryDescriptions(sqLiteDatabase);
        }
        if (oldVersion < 36) {
            addItineraryDownloadOptions(sqLiteDatabase);
        }
        if (oldVersion < 37) {
            addTemperatureScale(sqLiteDatabase);
        }
        // No step exists for 38 or 39; stores at 37 through 39 all take only this step, which
        // re-attempts columns the version 36 and 37 steps may already have added.
        if (oldVersion < 40) {
            addPositionColumns(sqLiteDatabase);
        }

        // Signals success to the observer; reaching here after an earlier onError has no effect.
        emitter.onComplete();
    }

    /**
     * Converts data from the older storage: rebuilds four tables into ORMLite's layout, copies
     * values from default shared preferences into them, moves images and documents into a
     * per-holiday folder tree with matching asset and document rows, queues a task, and then drops
     * the old tables. The legacy tables are read by the file moves and the icon update, so the
     * drops must stay last.
     */
    public final void migrateLegacyData(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, CompletableEmitter emitter) {
        //Migrations from old storage
        try {
            rebuildItineraryTable(sqLiteDatabase);
            rebuildWeatherTable(sqLiteDatabase);
            rebuildLocationTable(sqLiteDatabase);
            rebuildPointsOfInterestTable(sqLiteDatabase);

            TableUtils.createTableIfNotExists(connectionSource, Document.class);
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);

            // Values kept outside the database; the defaults (holiday 1, empty token, update time
            // 1, cache not received) apply when a key was never written.
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            int holidayId = sp.getInt("holidayId", 1);
            String oldToken = sp.getString("holidayLogin", "");
            long oldWeatherUpdateDate = sp.getLong("weatherLastUpdate", 1);
            boolean cacheIsReceived = sp.getBoolean("isMapCacheReceived", false);
            // Every Itinerary row gets the same old token and weather time, since the old store
            // holds a single holiday.
            sqLiteDatabase.execSQL("UPDATE Itinerary SET refNumber = ?", new Object[]{oldToken});
            sqLiteDatabase.execSQL("UPDATE Itinerary SET weatherUpdateDate = "
                    + oldWeatherUpdateDate);



            // Published so the end-of-upgrade broadcast carries this holiday's id.
            itineraryHolder.setItineraryId((long) holidayId);

            String path = context.getFilesDir().getPath() + "/";
            // mkdir creates only the last path segment, so each parent is made before its child;
            // an existing folder makes mkdir return false and is left as it is.
            new File(path + holidayId).mkdir();
            new File(path + holidayId + "/doc").mkdir();
            new File(path + holidayId + "/images").mkdir();
            new File(path + holidayId + "/map").mkdir();
            new File(path + holidayId + "/map/location").mkdir();
            // The shared POI icon folder is renamed in place, not copied.
            new File(path + "iconspoi").renameTo(new File(path + "poi_icon"));
            // All Weather rows are attached to the legacy holiday.
            sqLiteDatabase.execSQL("UPDATE Weather SET itinerary_id = " + holidayId);
            // These file moves run before the drops below, since each reads imagesdata, pdfdata or
            // a joined document table; the two flags record whether any destination or location
            // document rows existed.
            migrateHolidayImages(sqLiteDatabase, holidayId, path);
            migrateTravelDocuments(sqLiteDatabase, holidayId, path);
            boolean hasDestinationDocs = migrateDestinationDocuments(sqLiteDatabase, holidayId, path);
            boolean hasLocationDocs = migrateLocationDocuments(sqLiteDatabase, holidayId, path);
            migratePoiDocuments(sqLiteDatabase, holidayId, path);
            updatePoiIcons(sqLiteDatabase);
            // Queues a task in the download manager keyed by the holiday id, passing the two
            // document flags and the map-cache flag read from preferences.
            itineraryImporter.putTask(holidayId, hasDestinationDocs, hasLocationDocs, cacheIsReceived);
            // Legacy tables are dropped only after every step above has read them; IF EXISTS keeps
            // a missing table from failing the step.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS icon");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS pdfdata");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS travel_document");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS destination_document");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS faqdata");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS imagesdata");
            // The old preview cache folder is deleted together with all its contents.
            final File file = new File(path + "previewcache");
            FileUtilsKt.deleteRecursively(file);

        } catch (SQLException | IOException e) {
            // Only checked SQL and I/O failures land here; they mark the whole upgrade as failed
            // but do not stop the later steps in migrate. Unchecked exceptions pass out to
            // Completable.create instead.
            emitter.onError(e);
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Keeps only the first Itinerary row: it is read, the table is dropped and recreated from the
     * Itinerary entity, and the row is written back in the new column layout.
     */
    public final void rebuildItineraryTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Itinerary LIMIT 1", null);

        // Moving the cursor fills its window now, so the row's values stay readable after the
        // table is dropped on the next line.
        if (cursor != null) cursor.moveToFirst();

        sqLiteDatabase.execSQL("DROP TABLE Itinerary");

        TableUtils.createTableIfNotExists(connectionSource, Itinerary.class);
        // An empty old table leaves the new one empty.
        if (cursor != null && cursor.getCount() > 0) {
            // Values are positional, so their number and order must match the columns ORMLite
            // creates for Itinerary at this point. Old columns are fetched by name; text goes
            // through bind arguments, where String.valueOf turns a NULL column into the
            // four-letter text null, and the literal values fill columns the old table did not
            // have.
            sqLiteDatabase.execSQL("INSERT INTO Itinerary VALUES("
                    + cursor.getInt(cursor.getColumnIndex("id")) + ", "
                    + "'' , ?, "
                    + cursor.getLong(cursor.getColumnIndex("operatorLogoLastUpdate")) + ", ?, ?, "
                    + cursor.getLong(cursor.getColumnIndex("departureDate")) + ", "
                    + cursor.getLong(cursor.getColumnIndex("returnDate")) + ", ?, "
                    + cursor.getLong(cursor.getColumnIndex("photoLastUpdate")) + ", ?, ?, ?, "
                    + "'GMT +00:00', "
                    + "0, "
                    + "null, "
                    + "null, "
                    + "null, "
                    + "0, "
                    + "null, "
                    + "null, "
                    + "0"
                    + ")", new Object[]{
                    String.valueOf(cursor.getString(cursor.getColumnIndex("operatorLogo"))),
                    String.valueOf(cursor.getString(cursor.getColumnIndex("destination"))),
                    String.valueOf(cursor.getString(cursor.getColumnIndex("travelerName"))),
                    String.valueOf(cursor.getString(cursor.getColumnIndex("photo"))),
                    String.valueOf(cursor.getString(cursor.getColumnIndex("holidayType"))),
                    String.valueOf(cursor.getString(cursor.getColumnIndex("travelDocumentsLabel"))),
                    String.valueOf(cursor.getString(cursor.getColumnIndex("destinationDocumentsLabel")))});
            cursor.close();
        }
    }

    /**
     * Copies every Weather row into the recreated table, keeping id, stored JSON and location_id,
     * and writing null for the added column.
     */
    public final void rebuildWeatherTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Weather", null);
        // As in rebuildItineraryTable, moving first loads the rows before the DROP below.
        if (cursor != null) cursor.moveToFirst();

        sqLiteDatabase.execSQL("DROP TABLE Weather");

        TableUtils.createTableIfNotExists(connectionSource, Weather.class);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // Positional insert in the new column order; the JSON text is bound, so quotes
                    // inside it need no escaping.
                    sqLiteDatabase.execSQL("INSERT INTO Weather VALUES("
                            + cursor.getInt(cursor.getColumnIndex("id")) + ", ?, "
                            + "null, "
                            + cursor.getInt(cursor.getColumnIndex("location_id")) + ")",
                            new Object[]{String.valueOf(cursor.getString(cursor.getColumnIndex("json")))});
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Rebuilds Location in the new column order. The old position value goes into the first
     * column, and the old id and itinerary_id are kept, so rows keep their ids and their itinerary
     * link.
     */
    public final void rebuildLocationTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Location", null);
        if (cursor != null) cursor.moveToFirst();
        sqLiteDatabase.execSQL("DROP TABLE Location");

        TableUtils.createTableIfNotExists(connectionSource, Location.class);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // The four text values are bound; null fills the column added in the new
                    // layout, and the coordinates are written as double literals.
                    sqLiteDatabase.execSQL("INSERT INTO Location VALUES("
                            + cursor.getInt(cursor.getColumnIndex("position")) + ", ?, ?, ?, ?, "
                            + "null , "
                            + cursor.getInt(cursor.getColumnIndex("itinerary_id")) + ", "
                            + cursor.getInt(cursor.getColumnIndex("id")) + ", "
                            + cursor.getDouble(cursor.getColumnIndex("latitude")) + ", "
                            + cursor.getDouble(cursor.getColumnIndex("longitude")) + ")",
                            new Object[]{
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("name"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("property"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("pdfUrl"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("pdfUrlLastUpdate")))});
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Rebuilds points_of_interests the same way: five text values are bound, two new columns
     * receive null, and id, itinerary_id and coordinates are kept.
     */
    public final void rebuildPointsOfInterestTable(SQLiteDatabase sqLiteDatabase) throws SQLException {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM points_of_interests", null);
        if (cursor != null) cursor.moveToFirst();
        sqLiteDatabase.execSQL("DROP TABLE points_of_interests");

        TableUtils.createTableIfNotExists(connectionSource, PointOfInterests.class);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    sqLiteDatabase.execSQL("INSERT INTO points_of_interests VALUES(?, ?, ?, "
                            + "null, "
                            + "null, ?, ?, "
                            + cursor.getInt(cursor.getColumnIndex("itinerary_id")) + ", "
                            + "null, "
                            + cursor.getInt(cursor.getColumnIndex("id")) + ", "
                            + cursor.getDouble(cursor.getColumnIndex("latitude")) + ", "
                            + cursor.getDouble(cursor.getColumnIndex("longitude")) + ")",
                            new Object[]{
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("infoLabel"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("country"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("fileUrl"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("lastUpdate"))),
                                    String.valueOf(cursor.getString(cursor.getColumnIndex("longDescription")))});
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Only the first imagesdata row for the holiday is used: column 1 holds the logo bytes and
     * column 2 the background bytes. Each is decoded, written as a PNG under <holidayId>/images
     * and recorded as an asset row of the matching type.
     */
    public final void migrateHolidayImages(SQLiteDatabase sqLiteDatabase, int holidayId, String path) throws IOException {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM imagesdata WHERE holidayId = " + holidayId, null);

        // With no row for this holiday there is nothing to move, and the cursor is closed at once.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return;
        }
        if (cursor != null) {
            byte[] imageLogoBytes = cursor.getBlob(1);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            // Decoding to 32-bit ARGB avoids losing colour depth before the PNG is written.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            File logoFile = new File(path + holidayId + "/images/logo.png");
            FileOutputStream logoFileOutputStream = new FileOutputStream(logoFile);
            Bitmap logoBitmap = BitmapFactory.decodeByteArray(imageLogoBytes, 0,
                    imageLogoBytes.length, options);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, logoFileOutputStream);
            logoFileOutputStream.flush();
            logoFileOutputStream.close();
            // Asset row: the id is null for the database to assign, then holiday id, absolute file
            // path, file name, an empty slot that the document assets fill with their source URL,
            // and the asset type.
            sqLiteDatabase.execSQL("INSERT INTO asset VALUES(null, " + holidayId
                    + ", ?, 'logo.png', '', 'ITINERARY_LOGO_IMAGE')",
                    new Object[]{logoFile.getAbsolutePath()});


            // The background follows the same path with the same decode options.
            byte[] imageBackgroundBytes = cursor.getBlob(2);
            File backgroundFile = new File(path + holidayId + "/images/background.png");
            FileOutputStream backgroundFileOutputStream = new FileOutputStream(backgroundFile);
            Bitmap backgroundBitmap = BitmapFactory.decodeByteArray(imageBackgroundBytes, 0,
                    imageBackgroundBytes.length, options);
            backgroundBitmap.compress(Bitmap.CompressFormat.PNG, 100, backgroundFileOutputStream);
            backgroundFileOutputStream.flush();
            backgroundFileOutputStream.close();

            sqLiteDatabase.execSQL("INSERT INTO asset VALUES(null, " + holidayId
                    + ", ?, "
                    + "'background.png', ''"
                    + ", 'ITINERARY_BACKGROUND_IMAGE')",
                    new Object[]{backgroundFile.getAbsolutePath()});

            cursor.close();
        }
    }

    /**
     * Each pdfdata row joined with its travel_document gets its file moved and an asset row
     * through saveDocumentAsset, then a document row pointing at that asset.
     */
    public final void migrateTravelDocuments(SQLiteDatabase sqLiteDatabase, int holidayId, String path) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM pdfdata INNER JOIN " +
                "travel_document ON pdfdata.documentId=travel_document.id", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // The asset has to exist first, because insertDocumentRow stores its id.
                    int assetId = saveDocumentAsset(cursor, sqLiteDatabase, holidayId, path,
                            "TRAVEL_DOC");
                    ItineraryHelper.this.insertDocumentRow(cursor, sqLiteDatabase, assetId,
                            "TRAVEL_DOC");
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

    }

    /**
     * Same as migrateTravelDocuments for destination documents; returns true as soon as one joined
     * row exists, and false for an empty join.
     */
    public final boolean migrateDestinationDocuments(SQLiteDatabase sqLiteDatabase, int holidayId, String path) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM pdfdata " +
                "INNER JOIN destination_document ON pdfdata.documentId=destination_document.id", null);
        boolean hasDestinationDocs = false;

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    hasDestinationDocs = true;

                    int assetId = saveDocumentAsset(cursor, sqLiteDatabase, holidayId, path,
                            "DESTINATION_DOC");
                    ItineraryHelper.this.insertDocumentRow(cursor, sqLiteDatabase, assetId,
                            "DESTINATION_DOC");
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return hasDestinationDocs;
    }


    /**
     * Location documents get an asset row only; saveDocumentAsset links it by setting asset_id on
     * the location, and no document row is made. Returns whether any joined row existed.
     */
    public final boolean migrateLocationDocuments(SQLiteDatabase sqLiteDatabase, int holidayId, String path) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM pdfdata " +
                "INNER JOIN location ON pdfdata.documentId=location._id", null);
        boolean hasLocationDocs = false;

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    hasLocationDocs = true;

                    ItineraryHelper.this.saveDocumentAsset(cursor, sqLiteDatabase, holidayId, path,
                            "LOCATION_DOCS");
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
        return hasLocationDocs;
    }

    /**
     * For each pdfdata row joined to a POI, the pdfType column chooses image or PDF handling, and
     * the resulting asset id is stored on the POI. When saveDocumentAsset skips a row, as for an
     * empty fileUrl or an unmatched type, the POI gets asset_id 0.
     */
    public final void migratePoiDocuments(SQLiteDatabase sqLiteDatabase, int holidayId, String path) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM pdfdata " +
                "INNER JOIN points_of_interests ON pdfdata.documentId=points_of_interests._id", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    String pdfType = cursor.getString(cursor.getColumnIndex("pdfType"));
                    int poiId = cursor.getInt(cursor.getColumnIndex("id"));
                    int assetId = saveDocumentAsset(cursor, sqLiteDatabase, holidayId, path, pdfType);
                    sqLiteDatabase.execSQL("UPDATE points_of_interests SET asset_id = " + assetId
                            + " WHERE id = " + poiId);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }


    /**
     * Moves one legacy file into the per-holiday tree and creates its asset row, returning the new
     * asset id, or 0 when the type matches no case or a POI row has no fileUrl. POI and location
     * files go under map/location/<assetId>, so their row is inserted before the move and its
     * localPath set after; travel and destination files go under doc/<documentId> and are moved
     * before the insert.
     */
    public final int saveDocumentAsset(Cursor cursor, SQLiteDatabase sqLiteDatabase, int holidayId,
                                       String path, String pdfType) {
        int assetId = 0;
        int documentId = cursor.getInt(cursor.getColumnIndex("documentId"));
        String label;
        switch (pdfType) {
            case "pointOfInterestsPdf":
            case "pointOfInterestsImage":

                int dbId = cursor.getInt(cursor.getColumnIndex("_id"));

                String fileUrl = cursor.getString(cursor.getColumnIndex("fileUrl"));
                // An empty fileUrl means there is no file to move; breaking out returns 0.
                if (fileUrl.isEmpty()) break;

                // The legacy type names are mapped to the asset types used from here on.
                pdfType = pdfType.equals("pointOfInterestsImage") ? "POI_IMAGE" : "POI_DOCS";
                label = FileUtilsKt.getFileName(fileUrl);
                File assetFile;
                if (pdfType.equals("POI_IMAGE")) {
                    if (label == null) {
                        label = "";
                    }
                    // Extension after the last dot: label view.jpg gives jpg and, for _id 12, the
                    // source file poi_12.jpg; a label without a dot is kept whole, since
                    // lastIndexOf returns -1.
                    String fileExtension = label.substring(label.lastIndexOf(".") + 1);
                    assetFile = new File(path + "poi_" + dbId + "." + fileExtension);
                } else {
                    assetFile = new File(path + "poi_" + dbId + ".pdf");
                }

                // localPath is inserted as an empty string and set after the move, because the
                // target folder is named after the id this insert produces.
                sqLiteDatabase.execSQL("INSERT INTO asset VALUES(null, " + holidayId
                        + ", '', ?, ?, ?)",
                        new Object[]{String.valueOf(label), fileUrl, pdfType});
                // Takes the largest _id as the new row's id, which matches the inserted row only
                // while each insert receives a higher id than any before it.
                Cursor assetCursor = sqLiteDatabase.rawQuery("SELECT * FROM asset ORDER BY _id", null);
                assetCursor.moveToLast();
                assetId = assetCursor.getInt(0);
                assetCursor.close();

                // Example: holiday 3, asset 57 and label a.pdf give 3/map/location/57/a.pdf under
                // the files directory.
                new File(path + holidayId + "/map/location/" + assetId).mkdir();
                File newPoiAssetFile = new File(path + holidayId + "/map/location/" + assetId + "/" + label);
                assetFile.renameTo(newPoiAssetFile);
                sqLiteDatabase.execSQL("UPDATE asset SET localPath = ? WHERE _id = " + assetId,
                        new Object[]{newPoiAssetFile.getAbsolutePath()});
                break;
            case "TRAVEL_DOC":
            case "DESTINATION_DOC":
                String url = cursor.getString(cursor.getColumnIndex("url"));
                label = FileUtilsKt.getFileName(url);
                // Legacy document files were stored flat as pdf_<documentId>.pdf; for holiday 3,
                // pdf_7.pdf moves to 3/doc/7/<label>.
                File docFile = new File(path + "pdf_" + documentId + ".pdf");
                new File(path + holidayId + "/doc/" + documentId).mkdir();
                File newDocFile = new File(path + holidayId + "/doc/" + documentId + "/" + label);
                docFile.renameTo(newDocFile);

                // Here the final path is already known, so the asset row is written complete in
                // one insert.
                sqLiteDatabase.execSQL("INSERT INTO asset VALUES(null, " + holidayId
                        + ", ?, ?, ?, ?)",
                        new Object[]{newDocFile.getAbsolutePath(), String.valueOf(label),
                                String.valueOf(url), pdfType});
                Cursor docCursor = sqLiteDatabase.rawQuery("SELECT * FROM asset ORDER BY _id", null);
                docCursor.moveToLast();
                assetId = docCursor.getInt(0);
                docCursor.close();
                break;
            case "LOCATION_DOCS":
                // The legacy file name uses locationId, and the same id selects the location row
                // that receives asset_id below.
                int locationId = cursor.getInt(cursor.getColumnIndex("locationId"));
                String locationUrl = cursor.getString(cursor.getColumnIndex("pdfUrl"));

                label = FileUtilsKt.getFileName(locationUrl);
                sqLiteDatabase.execSQL("INSERT INTO asset VALUES(null, " + holidayId
                        + ", '', ?, ?, ?)",
                        new Object[]{String.valueOf(label), String.valueOf(locationUrl), pdfType});
                Cursor locationCursor = sqLiteDatabase.rawQuery("SELECT * FROM asset ORDER BY _id", null);
                locationCursor.moveToLast();
                assetId = locationCursor.getInt(0);
                locationCursor.close();

                File locationFile = new File(path + "pdf_" + locationId + ".pdf");
                new File(path + holidayId + "/map/location/" + assetId).mkdir();
                File newLocationFile = new File(path + holidayId + "/map/location/" + assetId + "/" + label);
                locationFile.renameTo(newLocationFile);

                sqLiteDatabase.execSQL("UPDATE asset SET localPath = ? WHERE _id = " + assetId,
                        new Object[]{newLocationFile.getAbsolutePath()});
                // Links the location to its new asset, since location documents get no document
                // row.
                sqLiteDatabase.execSQL("UPDATE location SET asset_id = " + assetId
                        + " WHERE id = " + locationId);
                break;
        }
        return assetId;
    }

    /**
     * Writes the document row for a travel or destination document, keeping the legacy document id
     * as the new row id and linking it to the asset made just before. Text goes through
     * String.valueOf, so NULL becomes the text null, while holidayId is bound as read.
     */
    public final void insertDocumentRow(Cursor cursor, SQLiteDatabase sqLiteDatabase, int assetId, String pdfType) {
        int id = cursor.getInt(cursor.getColumnIndex("documentId"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String lastUpdate = cursor.getString(cursor.getColumnIndex("lastUpdate"));
        String holidayId = cursor.getString(cursor.getColumnIndex("holidayId"));

        // Positional: id, name, url, lastUpdate, holiday id, a literal 0, type and asset id, in
        // the document table's column order.
        sqLiteDatabase.execSQL(
                "INSERT INTO document VALUES(" + id + ", ?, ?, ?, ?, " + 0 + ", ?, "
                        + assetId
                        + ")",
                new Object[]{String.valueOf(name), String.valueOf(url), String.valueOf(lastUpdate),
                        holidayId, String.valueOf(pdfType)});
    }

    /**
     * Adds pdfdata.filename unconditionally; if the column is already there, SQLite raises
     * SQLiteException, which is logged so the upgrade continues.
     */
    public final void addPdfFilenameColumn(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("ALTER TABLE 'pdfdata' ADD 'filename' INTEGER");
        } catch (SQLiteException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Also creates the points_of_interests table if it is missing, then adds pdfdata.filename only
     * when the column is absent.
     */
    public final void ensurePdfFilenameColumn(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, PointOfInterests.class);

            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM pdfdata", null);
            // getColumnIndex returns -1 for a column the query did not return, which is how
            // absence is detected; the query needs no rows for this.
            int fileNameColumnIndex = cursor.getColumnIndex("filename");
            cursor.close();

            if (fileNameColumnIndex < 0)
                sqLiteDatabase.execSQL("ALTER TABLE 'pdfdata' ADD 'filename' INTEGER");
        } catch (SQLException e) {
            // Only TableUtils' checked SQLException is caught here; a failing raw query or ALTER
            // throws the unchecked Android exception, which fails the upgrade.
            LogUtils.INSTANCE.logException(TAG, e, true);
        }

    }

    /**
     * Copies each POI's icon label from the legacy icon table into the iconId and iconLabel
     * columns of points_of_interests, so it must run before the icon table is dropped.
     */
    public final void updatePoiIcons(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM points_of_interests", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // POIs without an icon are skipped.
                    if (!cursor.isNull(cursor.getColumnIndex("icon_id"))) {
                        int iconId = cursor.getInt(cursor.getColumnIndex("icon_id"));
                        int poiId = cursor.getInt(cursor.getColumnIndex("id"));

                        Cursor cursorIcon = sqLiteDatabase.rawQuery("SELECT * FROM icon " +
                                "WHERE id = " + iconId, null);
                        // An icon_id with no matching icon row leaves the POI unchanged.
                        if (cursorIcon.moveToFirst()) {
                            String iconLabel = cursorIcon.getString(cursorIcon.getColumnIndex("label"));
                            cursorIcon.close();
                            sqLiteDatabase.execSQL("UPDATE points_of_interests SET iconId = " + iconId
                                    + ", iconLabel = ?"
                                    + " WHERE _id = " + poiId, new Object[]{iconLabel});
                        }
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }

    /**
     * Creates the four inspiration-related tables if missing, then adds their link columns to
     * existing tables.
     */
    public final void createInspirationTables(SQLiteDatabase sqLiteDatabase) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Inspiration.class);
            TableUtils.createTableIfNotExists(connectionSource, OverlayRow.class);
            TableUtils.createTableIfNotExists(connectionSource, OverlayImageDb.class);
            TableUtils.createTableIfNotExists(connectionSource, ReferenceHistory.class);
            // The ALTERs inside throw the unchecked Android exception, not the checked
            // SQLException caught below, so a failing ALTER fails the whole upgrade.
            addInspirationColumns(sqLiteDatabase);
        } catch (SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    public final void addInspirationColumns(SQLiteDatabase sqLiteDatabase) {
        // Builds ALTER TABLE NOTIFICATION ADD column createdAt LONG; SQLite accepts LONG as a type
        // name and gives it numeric affinity.
        sqLiteDatabase.execSQL("ALTER TABLE NOTIFICATION ADD column "
                + String.format("%s LONG", "createdAt"));
        sqLiteDatabase.execSQL("ALTER TABLE NOTIFICATION ADD column "
                + String.format("%s LONG", "inspiration_id"));
        sqLiteDatabase.execSQL("ALTER TABLE asset ADD column "
                + String.format("%s LONG", "inspiration_id"));
        sqLiteDatabase.execSQL("ALTER TABLE asset ADD column "
                + String.format("%s LONG", "overlay_img_id"));
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column "
                + String.format("%s LONG", "inspiration_id"));
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column "
                + String.format("%s LONG", "loginTime"));
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column "
                + String.format("%s SMALLINT", "autoopeningEnabled"));

    }

    /**
     * For each itinerary row, asks the server to remove the push token stored in gcmRegisterId for
     * its refNumber. The response is ignored and the rows are left unchanged.
     */
    public final void removeItineraryTokens(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ITINERARY", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    String refNumber = cursor.getString(cursor.getColumnIndex("refNumber"));
                    String firebaseToken = cursor.getString(cursor.getColumnIndex("gcmRegisterId"));

                    // No scheduler is set here, so the thread the request runs on depends on what
                    // removeTokenForEntry returns; errors reach the base observer's onError.
                    galsatiaApiRequest.removeTokenForEntry(firebaseToken, refNumber)
                            .subscribe(new ErrorLoggingSingleObserver<ResponseBody>() {

                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(ResponseBody response) {

                                }
                            });
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Converts notification times stored in seconds to milliseconds, judging by digit count: a
     * value with fewer than 13 digits is multiplied by 1000.
     */
    public final void fixNotifiedAtMillis(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM NOTIFICATION", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    long notifiedAt = cursor.getLong(cursor.getColumnIndex("notifiedAt"));

                    // Example: 1500000000 has 10 digits and becomes 1500000000000; a 13-digit
                    // value is left alone, as are negative values such as -1. Zero passes the test
                    // but stays 0.
                    if (notifiedAt > -1 && String.valueOf(notifiedAt).length() < 13) {
                        sqLiteDatabase.execSQL("UPDATE NOTIFICATION SET notifiedAt = "
                                + notifiedAt * 1000 + " WHERE _id = "
                                + cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Adds a nullable webpageUrl text column to three tables; existing rows get NULL.
     */
    public final void addWebpageUrlColumns(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE document ADD column webpageUrl VARCHAR");
        sqLiteDatabase.execSQL("ALTER TABLE location ADD column webpageUrl VARCHAR");
        sqLiteDatabase.execSQL("ALTER TABLE points_of_interests ADD column webpageUrl VARCHAR");
    }

    /**
     * Existing notifications get NULL in showed.
     */
    public final void addNotificationShowed(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Notification ADD column showed SMALLINT");
    }

    /**
     * Adds Itinerary.downloadDate and rewrites each Weather row's JSON from the WeatherForecast
     * shape to the Forecast shape.
     */
    public final void addDownloadDate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column downloadDate INTEGER");
        // default value for existing rows
        sqLiteDatabase.execSQL("UPDATE Itinerary SET downloadDate = -1");
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Weather", null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex("json"));
                    // The stored JSON has to parse as WeatherForecast; Forecast.fillFrom maps it,
                    // and the result is written back to the same row by _id.
                    WeatherForecast weatherForecast = gson.fromJson(json, WeatherForecast.class);
                    // converts the stored weather JSON to the forecast format
                    Forecast forecast = new Forecast();
                    forecast.fillFrom(weatherForecast);
                    sqLiteDatabase.execSQL("UPDATE Weather SET json = ? WHERE _id = "
                            + cursor.getInt(cursor.getColumnIndex("_id")), new Object[]{gson.toJson(forecast)});
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Adds a nullable surname column; existing itineraries get NULL.
     */
    public final void addLeadSurnameColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column leadSurname VARCHAR");
    }

    /**
     * Existing itineraries get 0, so the new flag has a defined value.
     */
    public final void addJournalHideColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column hideJournal SMALLINT");
        sqLiteDatabase.execSQL("UPDATE Itinerary SET hideJournal = 0");
    }

    /**
     * Existing itineraries start with operator feature notifications set to 1.
     */
    public final void addOperatorNotificationsColumn(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column operatorUserFeatureNotifications SMALLINT");
        sqLiteDatabase.execSQL("UPDATE Itinerary SET operatorUserFeatureNotifications = 1");
    }

    /**
     * Creates the journal, client and asset tables if absent; a failure is logged and the upgrade
     * continues.
     */
    public final void createJournalTables(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Journal.class);
            TableUtils.createTableIfNotExists(connectionSource, Client.class);
            TableUtils.createTableIfNotExists(connectionSource, Asset.class);
        } catch (SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Rewrites each journal uuid in upper case, matching the row by its old uuid value.
     */
    public final void uppercaseJournalUuids(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM journal", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    // Rows sharing a uuid are updated together; an already upper-case uuid is
                    // written back unchanged.
                    sqLiteDatabase.execSQL("UPDATE journal SET uuid = ? WHERE uuid = ?",
                            new Object[]{cursor.getString(cursor.getColumnIndex("uuid")).toUpperCase(),
                                    cursor.getString(cursor.getColumnIndex("uuid"))});
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Creates the Flight table if absent; for stores below 26 the version 26 step has already made
     * it.
     */
    public final void createFlightTable(ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, Flight.class);
        } catch (SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Flight must exist for this ALTER, so it runs after steps 26 and 27.
     */
    public final void addFlightMapFilePath(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Flight ADD column mapFilePath VARCHAR");
    }

    /**
     * Adds Itinerary.flightsUpdateDate, sets every existing row to the upgrade time in
     * milliseconds, and creates the Flight table if absent.
     */
    public final void addFlightsUpdateDate(ConnectionSource connectionSource, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD column flightsUpdateDate LONG");
        sqLiteDatabase.execSQL("UPDATE Itinerary SET flightsUpdateDate = "
                + System.currentTimeMillis());
        try {
            TableUtils.createTableIfNotExists(connectionSource, Flight.class);
        } catch (SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Adds Flight.status, creates the POI-itinerary link table, adds asset.poi_id, deletes POI
     * assets tied to an itinerary, and rebuilds points_of_interests in a new column layout.
     */
    public final void migratePointsOfInterests(ConnectionSource connectionSource, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Flight ADD column status VARCHAR");

        try {
            TableUtils.createTableIfNotExists(connectionSource, PoiItinerary.class);
        } catch (SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }

        sqLiteDatabase.execSQL("ALTER TABLE asset ADD column poi_id INT");
        // Deletes POI image and document assets that carry an itinerary_id, including the ones the
        // legacy migration created.
        sqLiteDatabase.execSQL("DELETE FROM asset WHERE itinerary_id IS NOT NULL AND (type == "
                + "'POI_IMAGE' OR type == 'POI_DOCS')");

        try {
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM points_of_interests", null);
            // Loads the rows before the DROP below so they remain readable.
            if (cursor != null) cursor.moveToFirst();
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS points_of_interests");

            TableUtils.createTableIfNotExists(connectionSource, PointOfInterests.class);
            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    do {
                        // Positional insert: column 0 of the old row becomes the new first value,
                        // iconId and lastUpdate go in as numbers, and six text values are bound,
                        // each NULL becoming the text null.
                        sqLiteDatabase.execSQL("INSERT INTO points_of_interests VALUES("
                                + cursor.getInt(0) + ", ?, ?, ?, ?, "
                                + cursor.getInt(cursor.getColumnIndex("iconId")) + ", ?, "
                                + cursor.getLong(cursor.getColumnIndex("lastUpdate")) + ", ?)",
                                new Object[]{
                                        String.valueOf(cursor.getString(cursor.getColumnIndex("infoLabel"))),
                                        String.valueOf(cursor.getString(cursor.getColumnIndex("country"))),
                                        String.valueOf(cursor.getString(cursor.getColumnIndex("fileUrl"))),
                                        String.valueOf(cursor.getString(cursor.getColumnIndex("webpageUrl"))),
                                        String.valueOf(cursor.getString(cursor.getColumnIndex("iconLabel"))),
                                        String.valueOf(cursor.getString(cursor.getColumnIndex("longDescription")))});

                    } while (cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            // Any failure in the rebuild, checked or unchecked, is logged and the upgrade
            // continues with the next step.
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Drops the brief tables, creates the daily, menu button, screen label and daily document
     * tables, then adds a daily link to Flight and four options to Location.
     */
    public final void addDailyTablesAndLocationOptions(ConnectionSource connectionSource, SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS brief");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS BRIEF_ASSET");
            TableUtils.createTableIfNotExists(connectionSource, Daily.class);
            TableUtils.createTableIfNotExists(connectionSource, MenuButton.class);
            TableUtils.createTableIfNotExists(connectionSource, ScreenLabel.class);
            TableUtils.createTableIfNotExists(connectionSource, DailyDocument.class);
        } catch (SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
        // These ALTERs sit outside the try, so a failure here throws out of migrate and fails the
        // upgrade.
        sqLiteDatabase.execSQL("ALTER TABLE Flight ADD column daily_id LONG");
        sqLiteDatabase.execSQL("ALTER TABLE Location ADD column showInMaps SMALLINT");
        sqLiteDatabase.execSQL("ALTER TABLE Location ADD column showInWeather SMALLINT");
        sqLiteDatabase.execSQL("ALTER TABLE Location ADD column availableOffline SMALLINT");
        sqLiteDatabase.execSQL("ALTER TABLE Location ADD column timezoneName VARCHAR");
    }

    /**
     * Drops NOTIFICATION, creates the directory, button, file asset, voucher and daily activity
     * tables with their asset link tables, adds columns to Itinerary, inspiration and menu_button,
     * sets defaults, and re-registers devices.
     */
    public final void createDirectoryTables(ConnectionSource connectionSource, SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NOTIFICATION");
            TableUtils.createTableIfNotExists(connectionSource, Directory.class);
            TableUtils.createTableIfNotExists(connectionSource, Button.class);
            TableUtils.createTableIfNotExists(connectionSource, FileAsset.class);
            TableUtils.createTableIfNotExists(connectionSource, DirectoryFileAsset.class);
            TableUtils.createTableIfNotExists(connectionSource, ButtonFileAsset.class);
            TableUtils.createTableIfNotExists(connectionSource, Voucher.class);
            TableUtils.createTableIfNotExists(connectionSource, VoucherFileAsset.class);
            TableUtils.createTableIfNotExists(connectionSource, DailyActivity.class);
            TableUtils.createTableIfNotExists(connectionSource, DailyActivityFileAsset.class);
            // These columns must exist before the registration calls below, which write loginId
            // and firebaseToken.
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN dailyActivitiesDays SMALLINT");
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN type VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN loginId VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN homeScreenDescription VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN dndCutOffTime VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE inspiration ADD COLUMN firebaseToken VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE inspiration ADD COLUMN loginId VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE menu_button ADD COLUMN startAt SMALLINT");
            sqLiteDatabase.execSQL("ALTER TABLE menu_button ADD COLUMN endAt SMALLINT");
            sqLiteDatabase.execSQL("ALTER TABLE menu_button ADD COLUMN startAtRelativeTo VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE menu_button ADD COLUMN endAtRelativeTo VARCHAR");
            // Existing itineraries get 7 daily activity days and type trip; the other new columns
            // start NULL.
            sqLiteDatabase.execSQL("UPDATE Itinerary SET dailyActivitiesDays=7");
            sqLiteDatabase.execSQL("UPDATE Itinerary SET type = 'trip'");
            // Each itinerary and each separate inspiration is registered again with the server
            // under a fresh random login id.
            registerItineraryDevices(sqLiteDatabase);
            registerInspirationDevices(sqLiteDatabase);
        } catch (SQLException e) {
            // Only TableUtils' checked SQLException arrives here; an ALTER failure throws the
            // unchecked Android exception and fails the upgrade.
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }

    /**
     * Adds the column and sets it explicitly to NULL for every existing menu button.
     */
    public final void addMenuButtonPersonalDetails(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE menu_button ADD COLUMN requirePersonalDetails SMALLINT");
        sqLiteDatabase.execSQL("UPDATE menu_button SET requirePersonalDetails = null");
    }

    /**
     * Copies the stored itinerary id, -1 when none was stored, into itineraryHolder for the end
     * broadcast, then adds two nesting columns.
     */
    public final void addItineraryNestingConfiguration(SQLiteDatabase sqLiteDatabase) {
        long itineraryId = itineraryPreferences.getLong("itinerary_id", -1);
        itineraryHolder.setItineraryId(itineraryId);
        // currentNestingConfiguration starts NULL in every row; the version 36 step selects rows
        // by exactly that.
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN currentNestingConfiguration INTEGER");
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN isLoggedSeparately SMALLINT");
    }

    public final void addItineraryPersonalDetails(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN requirePersonalDetails SMALLINT");
    }

    public final void addItineraryDescriptions(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN longDescription VARCHAR");
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN shortDescription VARCHAR");
    }

    /**
     * Adds download and refresh columns to Itinerary, removes the first-start key from app
     * preferences, refreshes push registration for itineraries with no nesting configuration, and
     * adds position columns to four tables.
     */
    public final void addItineraryDownloadOptions(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN downloadVideos SMALLINT");
        sqLiteDatabase.execSQL("UPDATE Itinerary SET downloadVideos = 1");
        appPreferences.edit().remove("FIRST_START_KEY_EXTRA").apply();

        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN lastRefreshTimestamp INTEGER");
        sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN checkInTime VARCHAR");
        // Runs after the version 33 step added currentNestingConfiguration, which this query
        // filters on.
        registerNestedItineraries(sqLiteDatabase);
        // Inside one try, the first failing ALTER or UPDATE skips the rest of the block; Daily
        // sits in its own block, so it is attempted either way.
        try {
            sqLiteDatabase.execSQL("ALTER TABLE directories ADD COLUMN position INTEGER");
            // Existing rows start at position 0.
            sqLiteDatabase.execSQL("UPDATE directories SET position = 0");
            sqLiteDatabase.execSQL("ALTER TABLE vouchers ADD COLUMN position INTEGER");
            sqLiteDatabase.execSQL("UPDATE vouchers SET position = 0");
            sqLiteDatabase.execSQL("ALTER TABLE daily_activities ADD COLUMN position INTEGER");
            sqLiteDatabase.execSQL("UPDATE daily_activities SET position = 0");
        } catch (android.database.SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }

        try {
            sqLiteDatabase.execSQL("ALTER TABLE Daily ADD COLUMN position INTEGER");
            sqLiteDatabase.execSQL("UPDATE Daily SET position = 0");
        } catch (android.database.SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }

    }

    /**
     * Removes the stored temperature-scale preference, adds Itinerary.temperatureScale, deletes
     * the flights folder, and adds Flight.asset_id.
     */
    public final void addTemperatureScale(SQLiteDatabase sqLiteDatabase) {
        tempPreferences.edit().remove("PREFS_TEMP_SCALE").apply();
        // A failure on the first ALTER skips the folder delete and the Flight column; it is logged
        // and the upgrade continues.
        try {
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN temperatureScale VARCHAR");
            FileUtilsKt.deleteRecursively(new File(context.getFilesDir().getPath() + "/flights"));
            sqLiteDatabase.execSQL("ALTER TABLE Flight ADD column asset_id INT");
        } catch (android.database.SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
    }


    /**
     * Re-attempts the columns added by the version 36 and 37 steps; where they already exist,
     * SQLite rejects the ALTER and the exception is only logged. Within a block, a failure skips
     * the statements after it, and the three separate blocks keep one group's failure from
     * skipping the others.
     */
    public final void addPositionColumns(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.execSQL("ALTER TABLE directories ADD COLUMN position INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE vouchers ADD COLUMN position INTEGER");
            sqLiteDatabase.execSQL("ALTER TABLE daily_activities ADD COLUMN position INTEGER");
        } catch (android.database.SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }

        // Attempted even when the block above failed.
        try {
            sqLiteDatabase.execSQL("ALTER TABLE Daily ADD COLUMN position INTEGER");
        } catch (android.database.SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }
        try {
            sqLiteDatabase.execSQL("ALTER TABLE Itinerary ADD COLUMN temperatureScale VARCHAR");
            sqLiteDatabase.execSQL("ALTER TABLE Flight ADD column asset_id INT");
        } catch (android.database.SQLException e) {
            LogUtils.INSTANCE.logException(TAG, e, true);
        }

    }

    /**
     * Copies every notification into a NOTIFICATION table recreated from the Notification entity,
     * carrying over columns added by the version 19 and 21 steps.
     */
    public final void rebuildNotificationTable(SQLiteDatabase sqLiteDatabase) {
        try {
            // NOTIFICATION is read, dropped and recreated from Notification. The rows are then
            // copied back in positional order.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM NOTIFICATION", null);
            if (cursor != null) cursor.moveToFirst();
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS NOTIFICATION");

            // The cursor was loaded above, so its rows remain readable after the drop.
            TableUtils.createTableIfNotExists(connectionSource, Notification.class);
            if (cursor == null) return;

            if (cursor.moveToFirst()) {
                do {
                    // Column 0 of the old row becomes the new first value; numbers are written
                    // inline, and the content, url and locationName text is bound, each NULL
                    // becoming the text null.
                    sqLiteDatabase.execSQL("INSERT INTO NOTIFICATION VALUES("
                            + cursor.getInt(0) + ", ?, ?, "
                            + cursor.getInt(cursor.getColumnIndex("type")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("notifiedAt")) + ", "
                            + cursor.getInt(cursor.getColumnIndex("read")) + ", "
                            + cursor.getInt(cursor.getColumnIndex("showed")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("itinerary_id")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("inspiration_id")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("locationOfDay")) + ", "
                            + cursor.getDouble(cursor.getColumnIndex("latitude")) + ", "
                            + cursor.getDouble(cursor.getColumnIndex("longitude")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("fromDay")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("toDay")) + ", ?, "
                            + cursor.getInt(cursor.getColumnIndex("showAt")) + ", "
                            + cursor.getInt(cursor.getColumnIndex("deliveryAt")) + ", "
                            + cursor.getLong(cursor.getColumnIndex("createdAt"))
                            + ")", new Object[]{
                            String.valueOf(cursor.getString(cursor.getColumnIndex("content"))),
                            String.valueOf(cursor.getString(cursor.getColumnIndex("url"))),
                            String.valueOf(cursor.getString(cursor.getColumnIndex("locationName")))});

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            // Any failure here stops the upgrade: the unchecked exception reaches onUpgrade's
            // observer, which rethrows it.
            LogUtils.INSTANCE.logException(TAG, e, true);
            throw new RuntimeException("Database update to 24 failed. Can't proceed.");
        }

    }

    /**
     * Re-registers each itinerary's device: removes the stored push token for its refNumber, then
     * registers a DeviceData with a new random login id, and on success writes that login id into
     * the row.
     */
    public final void registerItineraryDevices(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ITINERARY", null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    final String refNumber = cursor.getString(cursor.getColumnIndex("refNumber"));
                    final String firebaseToken = cursor.getString(cursor.getColumnIndex("gcmRegisterId"));
                    // Current UTC offset text from UtcOffsetKt, sent with the registration.
                    final String timeZone = UtcOffsetKt.currentUtcOffset();
                    final int itineraryId = cursor.getInt(cursor.getColumnIndex("_id"));
                    final DeviceData deviceData = new DeviceData(UUID.randomUUID().toString(),
                            refNumber, firebaseToken, timeZone, null, "com.example.travelapp");
                    // flatMap chains the registration after the removal, so a failed removal skips
                    // the registration; onError drops the error without logging it.
                    galsatiaApiRequest.removeTokenForEntry(firebaseToken, refNumber)
                            .flatMap(e -> registerDevice(deviceData, e))
                            .subscribe(new SingleObserver<Response<ResponseBody>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Response<ResponseBody> response) {
                                    // Writes through the same SQLiteDatabase the upgrade is using;
                                    // the row is chosen by its _id.
                                    sqLiteDatabase.execSQL("UPDATE Itinerary SET loginId = ? WHERE _id = "
                                            + itineraryId, new Object[]{deviceData.getLoginId()});
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Refreshes push registration for each itinerary whose currentNestingConfiguration is NULL,
     * passing refNumber, gcmRegisterId, loginId and true.
     */
    public final void registerNestedItineraries(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM Itinerary WHERE currentNestingConfiguration IS NULL", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String refNumber = cursor.getString(cursor.getColumnIndex("refNumber"));
                    String firebaseToken = cursor.getString(cursor.getColumnIndex("gcmRegisterId"));
                    String loginId = cursor.getString(cursor.getColumnIndex("loginId"));

                    // Results are ignored; errors go to ErrorLoggingObserver's own onError.
                    firebaseManager.refreshRegistration(refNumber, firebaseToken, loginId, true)
                            .subscribe(new ErrorLoggingObserver<Unit>() {
                                @Override
                                public void onNext(Unit unit) {
                                }
                            });
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Registers each inspiration marked separateInspiration == 1 under the stored push token with
     * a fresh random login id, and on success stores the token and login id on the matching
     * inspiration rows.
     */
    public final void registerInspirationDevices(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM inspiration " +
                "WHERE separateInspiration == 1", null);
        // With no stored token, TextUtils.isEmpty is true and no inspiration is registered.
        final String token = tokenPreferences.getString("TOKEN", "");
        if (cursor != null && !TextUtils.isEmpty(token)) {
            if (cursor.moveToFirst()) {
                do {
                    final String referenceCode = cursor.getString(cursor.getColumnIndex("referenceCode"));
                    final String timeZone = UtcOffsetKt.currentUtcOffset();
                    final DeviceData deviceData = new DeviceData(UUID.randomUUID().toString(),
                            referenceCode, token, timeZone, null, "com.example.travelapp");

                    // No token removal comes before this registration, unlike
                    // registerItineraryDevices.
                    deviceRegistrationApi.registerDevice(deviceData)
                            .subscribe(new SingleObserver<Response<ResponseBody>>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Response<ResponseBody> response) {
                                    // Matched by referenceCode, so every row sharing the code
                                    // receives the same token and login id.
                                    sqLiteDatabase.execSQL("UPDATE inspiration SET firebaseToken = ?, " +
                                                    "loginId = ? " +
                                                    "WHERE referenceCode = ? ",
                                            new Object[]{token, deviceData.getLoginId(), referenceCode});
                                }

                                @Override
                                public void onError(Throwable e) {

                                }
                            });
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }


    /**
     * Adapter for flatMap: ignores the removal response body and starts the registration request.
     */
    private SingleSource<Response<ResponseBody>> registerDevice(DeviceData registration, ResponseBody token) throws Exception {
        return deviceRegistrationApi.registerDevice(registration);
    }

    /**
     * Static entry point used from both observer callbacks in onUpgrade.
     */
    public static void onUpgradeFinished(ItineraryHelper helper) {
        helper.sendUpgradeEndBroadcast();
    }

    /**
     * Clears the upgrade flag before broadcasting the end, so receivers already see it cleared.
     */
    public final void sendUpgradeEndBroadcast() {
        MainApplication.Companion.getInstance().setUpgradeRunning(false);
        Intent intent = new Intent("dbUpgradeEndIntent");
        // The extra holds whatever itineraryHolder has at this point; during an upgrade only the
        // legacy step and the version 33 step set it.
        intent.putExtra("itineraryId", itineraryHolder.getItineraryId());
        localBroadcastManager.sendBroadcast(intent);
    }
}
