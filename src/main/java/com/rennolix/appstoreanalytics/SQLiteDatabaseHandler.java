/*
 * Stores app records and their per-date download and update figures in a local SQLite database. It
 * reads them back either as model objects or as per-app download totals. Two tables are kept:
 * Apps, keyed by appID, and AppDetails, keyed by the pair of appID and date, so each app has at
 * most one detail row per date. Most write methods open the writable database, change it and close
 * it again. The download queries join Apps with a grouped sum over AppDetails, so apps without
 * matching detail rows still appear, with a null total. Dates are plain text, so the range filters
 * depend on callers passing yyyy-MM-dd strings, which sort in calendar order.
 */
package com.rennolix.appstoreanalytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade, which drops both tables and all
 * their rows before recreating them.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "AppStoreDB";

    // table name
    private static final String APP_TABLE_NAME = "Apps";
    /**
     * The detail table shares the KEY_ID column name with the apps table, and the download queries
     * join the two tables on it.
     */
    private static final String APP_DETAILS_TABLE_NAME = "AppDetails";

    // app table Columns names
    private static final String KEY_ID = "appID";
    private static final String KEY_NAME = "title";
    private static final String KEY_URL = "url";
    /**
     * This projection leaves out the url column, so objects built by getIOSApp carry only id and
     * title.
     */
    private static final String[] COLUMNS = {KEY_ID,KEY_NAME};

    // app details table Columns names
    private static final String KEY_DATE = "date";
    private static final String KEY_DOWNLOADS = "downloads";
    private static final String KEY_UPDATES = "updates";
    /**
     * The order of these columns fixes the indexes 0 to 3 that getIOSAppDetails reads from the
     * cursor.
     */
    private static final String[] APP_DETAILS_COLUMNS = {KEY_ID,KEY_DATE,KEY_DOWNLOADS,KEY_UPDATES};

    /**
     * SQLiteOpenHelper opens or creates the file lazily, on the first getReadableDatabase or
     * getWritableDatabase call, which is when onCreate runs.
     */
    public SQLiteDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_APPS_TABLE = "CREATE TABLE " + APP_TABLE_NAME + " ( "
                + KEY_ID + " TEXT PRIMARY KEY, " + KEY_NAME + " TEXT," + KEY_URL + " TEXT" + ")";
        db.execSQL(CREATE_APPS_TABLE);

        // The composite key (appID, date) lets one app have many detail rows but only one per date
        // string.
        String CREATE_APP_DETAILS_TABLE = "CREATE TABLE " + APP_DETAILS_TABLE_NAME + " ( "
                + KEY_ID + " TEXT, " + KEY_DATE + " TEXT, "
                + KEY_DOWNLOADS + " TEXT, "
                + KEY_UPDATES + " TEXT, PRIMARY KEY (" + KEY_ID + ", " + KEY_DATE + ")" + ")";
        db.execSQL(CREATE_APP_DETAILS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + APP_TABLE_NAME);
        // Both tables are dropped, so any version change discards every app and every detail row.
        db.execSQL("DROP TABLE IF EXISTS " + APP_DETAILS_TABLE_NAME);
        // Rebuilding through onCreate keeps the schema defined in one place.
        this.onCreate(db);
    }

    public void deleteOneIOSApp(IOSApp iosApp) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(APP_TABLE_NAME, //table name
                KEY_ID+" = ?",  // selections
                new String[]{String.valueOf(iosApp.getAppID())});

        db.close();
    }


    /**
     * The filter is on appID only, so every dated row of that app is removed, not just the row
     * matching this object's date.
     */
    public void deleteOneIOSAppDetail(IOSAppDetails iosAppDetails) {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(APP_DETAILS_TABLE_NAME, //table name
                KEY_ID +" = ?",  // selections
                new String[] { String.valueOf(iosAppDetails.getAppID()) }); //selections args

        db.close();
    }

    /**
     * The int id is bound as a string and compared against the TEXT appID column, so 42 matches
     * the stored text "42".
     */
    public IOSApp getIOSApp(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // build query
        Cursor cursor = db.query(APP_TABLE_NAME, // a. table
                COLUMNS, // b. column names
                " "+KEY_ID+" = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // if we got results get the first one, else there is none
        if (cursor != null && !cursor.moveToFirst()) {
            // An empty result closes the cursor and gives null, so callers must null-check before
            // use.
            cursor.close();
            return null;
        }

        // build object
        IOSApp app = new IOSApp();
        // Indexes 0 and 1 follow the COLUMNS projection: appID, then title.
        app.setAppID(cursor.getString(0));
        app.setTitle(cursor.getString(1));
        cursor.close();

        return app;
    }

    /**
     * Returns only the first matching row, and which date that is isn't fixed, because the query
     * has no order by.
     */
    public IOSAppDetails getIOSAppDetails(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // build query
        Cursor cursor = db.query(APP_DETAILS_TABLE_NAME, // a. table
                APP_DETAILS_COLUMNS, // b. column names
                " "+KEY_ID+" = ?", // c. selections
                new String[]{String.valueOf(id)}, // d. selections args
                null, // e. group by
                null, // f. having
                null, // g. order by
                null); // h. limit

        // if we got results get the first one, else there is none
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        // build object
        IOSAppDetails iosAppDetails = new IOSAppDetails();
        // Indexes 0 to 3 follow APP_DETAILS_COLUMNS: appID, date, downloads, updates.
        iosAppDetails.setAppID(cursor.getString(0));
        iosAppDetails.setDate(cursor.getString(1));
        iosAppDetails.setDownloads(cursor.getString(2));
        iosAppDetails.setUpdates(cursor.getString(3));
        cursor.close();

        return iosAppDetails;
    }

    /**
     * SELECT * returns the columns in CREATE TABLE order, so index 2 is the url, which goes into
     * the icon URL field.
     */
    public List<IOSApp> allIOSApps() {
        List<IOSApp> appList = new LinkedList<IOSApp>();

        // build the query
        String query = "SELECT  * FROM " + APP_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        // go over each row, build app and add it to list
        IOSApp app = null;
        // moveToFirst is false on an empty table, so the loop is skipped and an empty list is
        // returned rather than null.
        if (cursor.moveToFirst()) {
            do {
                app = new IOSApp();
                app.setAppID(cursor.getString(0));
                app.setTitle(cursor.getString(1));
                app.setAppIconURL(cursor.getString(2));
                appList.add(app);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return appList;
    }

    /**
     * Same row walk as allIOSApps, over the detail table; each row becomes one object with its
     * columns in table order.
     */
    public List<IOSAppDetails> allIOSAppDetails() {
        List<IOSAppDetails> appList = new LinkedList<IOSAppDetails>();

        // build the query
        String query = "SELECT  * FROM " + APP_DETAILS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // go over each row, build app details and add it to list
        IOSAppDetails iosAppDetails = null;
        if (cursor.moveToFirst()) {
            do {
                iosAppDetails = new IOSAppDetails();
                iosAppDetails.setAppID(cursor.getString(0));
                iosAppDetails.setDate(cursor.getString(1));
                iosAppDetails.setDownloads(cursor.getString(2));
                iosAppDetails.setUpdates(cursor.getString(3));
                appList.add(iosAppDetails);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return appList;
    }

    /**
     * Gives one row per app with its download sum over all dates; columns 0 to 2 are appID, title
     * and the total.
     */
    public List<IOSAppDownloads> getTotalDownloads() {
        List<IOSAppDownloads> appList = new LinkedList<IOSAppDownloads>();

        // Example: app A has detail rows with downloads "5" and "7", and app B has none. The
        // grouped subquery gives A the total 12, and the left join keeps B with a null total.
        // SQLite sorts NULL below every value, so in descending order A comes first and B last.
        String query = "SELECT a.appID, a.title, c.total_downloads FROM Apps a " +
                "LEFT JOIN (SELECT appID, SUM(downloads) AS total_downloads FROM " +
                "AppDetails GROUP BY appID) c ON a.appID = c.appID ORDER BY " +
                "c.total_downloads DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        IOSAppDownloads iosAppDownloads = null;
        if (cursor.moveToFirst()) {
            do {
                // A null total in the cursor reaches the constructor as a null string.
                iosAppDownloads = new IOSAppDownloads(cursor.getString(0), cursor.getString(1),cursor.getString(2));
                appList.add(iosAppDownloads);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return appList;
    }

    /**
     * Only detail rows whose date text equals the argument exactly are summed; apps without such a
     * row still appear, with a null total.
     */
    public List<IOSAppDownloads> getDownloadsYesterday(String date) {
        List<IOSAppDownloads> appList = new LinkedList<IOSAppDownloads>();

        // build the query
        String query = "SELECT a.appID, a.title, c.total_downloads FROM Apps a " +
                "LEFT JOIN (SELECT appID, SUM(downloads) AS total_downloads FROM " +
                "AppDetails WHERE date = ? GROUP BY appID) c ON a.appID = c.appID ORDER BY " +
                "c.total_downloads DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // The date goes in as a bind argument filling the single ? placeholder.
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(date)});

        // go over each row, build downloads entry and add it to list
        IOSAppDownloads iosAppDownloads = null;
        if (cursor.moveToFirst()) {
            do {
                iosAppDownloads = new IOSAppDownloads(cursor.getString(0), cursor.getString(1),cursor.getString(2));
                appList.add(iosAppDownloads);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return appList;
    }

    /**
     * BETWEEN includes both ends and compares the strings as text, so date1 must be the earlier
     * bound in yyyy-MM-dd form; if the bounds are swapped, no rows match and every total is null.
     */
    public List<IOSAppDownloads> getDownloadsBetweenDates(String date1,String date2) {
        List<IOSAppDownloads> appList = new LinkedList<IOSAppDownloads>();

        // build the query
        String query = "SELECT a.appID, a.title, c.total_downloads FROM Apps a " +
                "LEFT JOIN (SELECT appID, SUM(downloads) AS total_downloads FROM " +
                "AppDetails WHERE date between ? and ? GROUP BY appID) c ON a.appID = c.appID ORDER BY " +
                "c.total_downloads DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(date1), String.valueOf(date2)});

        // go over each row, build downloads entry and add it to list
        IOSAppDownloads iosAppDownloads = null;
        if (cursor.moveToFirst()) {
            do {
                iosAppDownloads = new IOSAppDownloads(cursor.getString(0), cursor.getString(1),cursor.getString(2));
                appList.add(iosAppDownloads);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return appList;
    }

    /**
     * The outer filter on the primary key a.appID leaves at most one row: the app's total over the
     * inclusive date range, or null if it has no rows in that range.
     */
    public List<IOSAppDownloads> getDownloadsBetweenDatesWithAppID(String date1,String date2,String appID) {
        List<IOSAppDownloads> appList = new LinkedList<IOSAppDownloads>();

        // build the query
        String query = "SELECT a.appID, a.title, c.total_downloads FROM Apps a " +
                "LEFT JOIN (SELECT appID, SUM(downloads) AS total_downloads FROM " +
                "AppDetails WHERE  date between ? and ? GROUP BY appID) c ON a.appID = c.appID WHERE a.appID= ?" +
                " ORDER BY c.total_downloads DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // The bind values fill the three placeholders in the order they appear in the query: start
        // date, end date, then app id.
        Cursor cursor = db.rawQuery(query,
                new String[]{String.valueOf(date1), String.valueOf(date2), String.valueOf(appID)});

        // go over each row, build downloads entry and add it to list
        IOSAppDownloads iosAppDownloads = null;
        if (cursor.moveToFirst()) {
            do {
                iosAppDownloads = new IOSAppDownloads(cursor.getString(0), cursor.getString(1),cursor.getString(2));
                appList.add(iosAppDownloads);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return appList;
    }

    /**
     * Writes title, id and icon url as one new Apps row.
     */
    public void addIOSApp(IOSApp app) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, app.getTitle()); // get title
        values.put(KEY_ID, app.getAppID()); // get app id
        values.put(KEY_URL, app.getAppIconURL()); // get app icon url

        // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, so adding
        // an appID that already exists leaves the stored row unchanged.
        db.insert(APP_TABLE_NAME, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        db.close();
    }

    /**
     * A second insert for an existing (appID, date) pair breaks the primary key and is not stored,
     * so figures already saved for a date are not replaced.
     */
    public void addIOSAppDetails(IOSAppDetails iosAppDetails) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, iosAppDetails.getAppID()); // get app id
        values.put(KEY_DATE, iosAppDetails.getDate()); // get date
        values.put(KEY_DOWNLOADS, iosAppDetails.getDownloads()); // get downloads
        values.put(KEY_UPDATES, iosAppDetails.getUpdates()); // get updates

        db.insert(APP_DETAILS_TABLE_NAME, // table
                null, //nullColumnHack
                values); // key/value -> keys = column names/ values = column values

        db.close();
    }

    /**
     * Only the title is changed; the url stays as stored.
     */
    public int updateIOSApp(IOSApp app) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, app.getTitle()); // get title

        // updating row
        int i = db.update(APP_TABLE_NAME, //table
                values, // column/value
                KEY_ID+" = ?", // selections
                new String[]{String.valueOf(app.getAppID())}); //selection args
        db.close();
        // This is the number of rows changed: 0 when no row has this appID, otherwise 1, because
        // appID is the key.
        return i;
    }
}
