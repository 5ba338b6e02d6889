/*
 * Keeps download schedule entries in one SQLite table and offers the queries the rest of the app
 * runs on it. A row is inserted with name, url, size and download flag, later gets its download id
 * through updateScheduleItem, and is then found by that id to mark it downloaded or to read its
 * name. onCreate builds the table, and onUpgrade drops it and builds it again, so an upgrade loses
 * every stored row. getAllScheduleList reads columns by position, so it relies on the column order
 * fixed in onCreate.
 */
package scheduler.jio.com.jioscheduler.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import scheduler.jio.com.jioscheduler.model.ScheduleItem;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "scheduler";

    // Schedule table name
    private static final String TABLE_NAME = "scheduler_list";

    // Schedule Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_URL = "url";
    private static final String KEY_IS_DOWNLOADED = "is_downloaded";
    /**
     * Starts at -1 for every new row, since addScheduleItem never sets it, and only matches a real
     * download after updateScheduleItem stores one.
     */
    private static final String KEY_DOWNLOAD_ID = "download_id";
    private static final String KEY_SIZE = "size";


    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Column order here is id, name, url, is_downloaded, download_id, size; getAllScheduleList
        // reads cursor indexes 0 to 5 in exactly that order, so adding or moving a column means
        // changing those reads.
        String CREATE_SCHEDULE_LIST_TABLE = "CREATE TABLE "
                + TABLE_NAME
                + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_NAME
                + " TEXT," + KEY_URL + " TEXT,"
                + KEY_IS_DOWNLOADED + " INTEGER DEFAULT 0,"
                + KEY_DOWNLOAD_ID + " INTEGER DEFAULT -1,"
                + KEY_SIZE + " INTEGER"  +")";

        db.execSQL(CREATE_SCHEDULE_LIST_TABLE);
    }

    /**
     * Runs only when DATABASE_VERSION is raised above the stored version; dropping and recreating
     * the single table discards all saved schedule items.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    /**
     * Adding a schedule item
     */

    public void addScheduleItem(ScheduleItem scheduleItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The id column is left out so SQLite assigns the next AUTOINCREMENT value, and
        // download_id falls back to its default of -1.
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, scheduleItem.getName());
        values.put(KEY_SIZE, scheduleItem.getSize());
        values.put(KEY_URL, scheduleItem.getUrl());
        values.put(KEY_IS_DOWNLOADED, scheduleItem.getIs_downloaded());

        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Getting a schedule item (returns an empty item)
     */

    ScheduleItem getScheduleItem(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(TABLE_NAME, new String[]{KEY_ID,
                KEY_NAME, KEY_SIZE}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        ScheduleItem scheduleItem = new ScheduleItem();
        cursor.close();

        return scheduleItem;
    }

    /**
     * Getting all schedule items
     */
    public List<ScheduleItem> getAllScheduleList() {
        List<ScheduleItem> scheduleItemList = new ArrayList<ScheduleItem>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Builds a new item for each row; an empty table skips the loop and returns an empty
            // list.
            do {
                ScheduleItem scheduleItem = new ScheduleItem();
                // Values come back as strings and go through Integer.parseInt, so a stored value
                // that is not a number, or is outside int range, throws NumberFormatException.
                scheduleItem.setId(Integer.parseInt(cursor.getString(0)));
                scheduleItem.setName(cursor.getString(1));
                scheduleItem.setUrl(cursor.getString(2));
                scheduleItem.setIs_downloaded(Integer.parseInt(cursor.getString(3)));
                scheduleItem.setDownload_id(Integer.parseInt(cursor.getString(4)));
                scheduleItem.setSize(Integer.parseInt(cursor.getString(5)));
                // Adding item to list
                scheduleItemList.add(scheduleItem);
            } while (cursor.moveToNext());
        }
        cursor.close();

        // return item list
        return scheduleItemList;
    }

    /**
     * Updating the download id of a schedule item
     */
    public int updateScheduleItem(ScheduleItem scheduleItem) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DOWNLOAD_ID, scheduleItem.getDownload_id());
        // Writes only download_id, on the row whose id matches the item's id, and returns the
        // number of rows changed, which is 0 when no row has that id.
        return db.update(TABLE_NAME, values, KEY_ID + " = ?",
                new String[]{String.valueOf(scheduleItem.getId())});
    }
    /**
     * Marking a download as finished
     */
    public int updateDownloadStatus(Long download_id) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IS_DOWNLOADED, 1);
        // Every row with this download id gets is_downloaded set to 1 while its other columns stay
        // as they were, and the count of changed rows is returned.
        return db.update(TABLE_NAME, values, KEY_DOWNLOAD_ID + " = ?",
                new String[]{String.valueOf(download_id)});
    }
    /**
     * Marking a download as finished with an invalid URL
     */
    public int updateDownloadStatus(Long download_id, boolean isInvalid) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_IS_DOWNLOADED, 1);
        // Besides setting the flag, the name is replaced by this exact text, which ScheduleAdapter
        // compares, ignoring case, to draw the name in red.
        values.put(KEY_NAME, "URL IS INVALID");
        return db.update(TABLE_NAME, values, KEY_DOWNLOAD_ID + " = ?",
                new String[]{String.valueOf(download_id)});
    }

    /**
     * Deleting a schedule item
     */

    public void deleteScheduleItem(ScheduleItem scheduleItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, KEY_ID + " = ?",
                new String[]{String.valueOf(scheduleItem.getId())});
        db.close();
    }

    /**
     * Getting item count
     */
    public int getScheduleCount() {
        // Counts rows by fetching every row and asking the cursor for its size, giving 0 for an
        // empty table.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    /**
     * Returns the name of the first row with this download id, or "" with no match.
     */
    public String getName(String downloadId) {
        // Any failure in opening the database or running the query is printed and turns into the
        // same empty string as a missing row, so callers cannot tell the two cases apart.
        try {
            String countQuery = "SELECT  name FROM " + TABLE_NAME+ " WHERE download_id = ?";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(countQuery, new String[]{downloadId});
            String name = cursor.moveToFirst() ? cursor.getString(0) : "";
            cursor.close();

            // return name
            return name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Gives the current time as dd-MM-yyyy HH:mm:ss, with a 24-hour clock and the device's default
     * locale.
     */
    private String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


}
