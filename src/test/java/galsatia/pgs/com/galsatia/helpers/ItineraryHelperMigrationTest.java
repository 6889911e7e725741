/*
 * Builds a version-39 database file by hand, with the tables the upgrade touches and one row in
 * directories. It then opens the file through ItineraryHelper so that its upgrade path runs. The
 * test checks that the version becomes 40, that each table gains its new column, and that the
 * existing row survives with the new column empty.
 */
package galsatia.pgs.com.galsatia.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs with the manifest's application (App), since ItineraryHelper injects itself through it. */
@RunWith(RobolectricTestRunner.class)
public class ItineraryHelperMigrationTest {

    @Test
    public void upgradeFrom39AddsPositionColumnsAndKeepsRows() {
        Context context = RuntimeEnvironment.getApplication();
        // The test relies on this being the file ItineraryHelper opens, so the helper finds an
        // existing database at version 39 instead of creating a fresh one.
        File file = context.getDatabasePath("hello.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE directories (_id INTEGER PRIMARY KEY, title VARCHAR)");
        old.execSQL("CREATE TABLE vouchers (_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE daily_activities (_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE Daily (_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE Itinerary (_id INTEGER PRIMARY KEY)");
        old.execSQL("CREATE TABLE Flight (_id INTEGER PRIMARY KEY)");
        // One row is written before the upgrade and checked afterwards, to show that rows are
        // kept.
        old.execSQL("INSERT INTO directories (title) VALUES (?)", new Object[]{"Hotels"});
        // A user_version of 39 makes the helper treat the file as an old schema and run its
        // upgrade rather than its create.
        old.setVersion(39);
        old.close();

        ItineraryHelper helper = new ItineraryHelper(context);
        try {
            // getWritableDatabase is where SQLiteOpenHelper compares the file's version with its
            // own and runs the upgrade.
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals(40, db.getVersion());
            assertTrue(columns(db, "directories").contains("position"));
            assertTrue(columns(db, "vouchers").contains("position"));
            assertTrue(columns(db, "daily_activities").contains("position"));
            assertTrue(columns(db, "Daily").contains("position"));
            assertTrue(columns(db, "Itinerary").contains("temperatureScale"));
            assertTrue(columns(db, "Flight").contains("asset_id"));
            try (Cursor cursor = db.rawQuery("SELECT title, position FROM directories", null)) {
                assertTrue(cursor.moveToFirst());
                assertEquals("Hotels", cursor.getString(0));
                // The kept row holds NULL in the added column, so existing rows get no value from
                // the upgrade.
                assertTrue(cursor.isNull(1));
                assertEquals(1, cursor.getCount());
            }
        } finally {
            // Closing in finally releases the file even when an assertion fails.
            helper.close();
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        }
        return names;
    }
}
