/*
 * Stores every record kind in one SQLite table, told apart by the TYPE text (for example "Note" or
 * "Alarm"), and provides the writes the screens use. SQLiteOpenHelper calls onCreate for a fresh
 * install and onUpgrade for an older file, and both must end up with the same set of columns. Each
 * write method opens the writable database, does one insert, update or delete keyed by _id, and
 * closes it again, so no connection is kept between calls. DetailsActivity and FragmentAlarms read
 * the table through their own helper instances, using the column-name constants declared here.
 */
package in.zalnetra.notesremindersandalarms;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper{

    public final static String DB_NAME = "NotesDatabase";
    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs, so a new
     * column must be added both to onCreate and to a new step in onUpgrade.
     */
    public final static int DB_VERSION = 3;
    public final static String NOTES_TABLE_NAME = "NOTESTABLE";
    public final static String NOTES_COLUMN_TITLE = "TITLE";
    public final static String NOTES_COLUMN_CONTENT = "CONTENT";
    public final static String NOTES_COLUMN_DATE = "DATE";
    public final static String NOTES_COLUMN_TIME = "TIME";
    public final static String NOTES_COLUMN_TYPE = "TYPE";
    public final static String NOTES_COLUMN_DONE = "DONE";
    public final static String NOTES_COLUMN_REPEAT = "REPEAT";
    public final static String NOTES_COLUMN_REPEAT_INTERVAL = "REPEATINTERVAL";
    public final static String NOTES_PIC_LOCATION = "PICLOCATION";
    /**
     * Primary key filled by AUTOINCREMENT; every update and delete below matches on it, passing
     * the id as a string bind argument.
     */
    public final static String NOTES_COLUMN__id = "_id";

    public DataBaseHelper(Context context)
    {
        // A null cursor factory selects the default cursor implementation.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the complete version-3 table in one statement. DONE defaults to 0, REPEAT to the
        // text No Repeat and REPEATINTERVAL to 1, so a row written without those values reads as
        // not done and not repeating.
        db.execSQL("CREATE TABLE "+ DataBaseHelper.NOTES_TABLE_NAME +" ("+DataBaseHelper.NOTES_COLUMN__id+" INTEGER PRIMARY KEY AUTOINCREMENT, "+DataBaseHelper.NOTES_COLUMN_TITLE+" TEXT, "+
                DataBaseHelper.NOTES_COLUMN_CONTENT+" TEXT, "+DataBaseHelper.NOTES_COLUMN_DATE+" TEXT, "+
                DataBaseHelper.NOTES_COLUMN_TIME+" TEXT, "+DataBaseHelper.NOTES_COLUMN_TYPE+" TEXT, " +
                DataBaseHelper.NOTES_COLUMN_DONE+" INTEGER DEFAULT 0, "+DataBaseHelper.NOTES_COLUMN_REPEAT +
                " TEXT DEFAULT \"No Repeat\", " + DataBaseHelper.NOTES_COLUMN_REPEAT_INTERVAL + " INTEGER " +
                "DEFAULT 1, " + DataBaseHelper.NOTES_PIC_LOCATION + " TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate ifs, not else-if, so an old database runs every step it lacks, in
        // order. For example, going from 1 to 3 adds DONE and REPEAT, then REPEATINTERVAL and
        // PICLOCATION.
        if (oldVersion < 2) {
            // ADD COLUMN with a DEFAULT gives every existing row that default, so old notes read
            // as DONE 0 and REPEAT No Repeat.
            db.execSQL("ALTER TABLE " + DataBaseHelper.NOTES_TABLE_NAME + " ADD COLUMN " +
                    DataBaseHelper.NOTES_COLUMN_DONE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + DataBaseHelper.NOTES_TABLE_NAME + " ADD COLUMN " +
                    DataBaseHelper.NOTES_COLUMN_REPEAT + " TEXT DEFAULT \"No Repeat\"");
        }
        if (oldVersion < 3) {
            // PICLOCATION has no default, so rows that existed before this step read it as null.
            db.execSQL("ALTER TABLE " + DataBaseHelper.NOTES_TABLE_NAME + " ADD COLUMN " +
                    DataBaseHelper.NOTES_COLUMN_REPEAT_INTERVAL + " INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE " + DataBaseHelper.NOTES_TABLE_NAME + " ADD COLUMN " +
                    DataBaseHelper.NOTES_PIC_LOCATION + " TEXT");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes any connection still open when the helper is garbage collected, since callers
        // create short-lived helpers and do not close them.
        close();
        super.finalize();
    }

    public int insertRecord(String title, String content, String date, String time, String type, String repeat,
                     int repeatInterval, String picLocation) {
        // Every column except DONE and _id is written: DONE takes its default of 0 and _id the
        // next autoincrement value. insert returns the new row id, or -1 on failure, cast here to
        // int, so a caller gets -1 when nothing was stored.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_TITLE, title);
        contentValues.put(NOTES_COLUMN_CONTENT, content);
        contentValues.put(NOTES_COLUMN_DATE, date);
        contentValues.put(NOTES_COLUMN_TIME, time);
        contentValues.put(NOTES_COLUMN_TYPE, type);
        contentValues.put(NOTES_COLUMN_REPEAT, repeat);
        contentValues.put(NOTES_COLUMN_REPEAT_INTERVAL, repeatInterval);
        contentValues.put(NOTES_PIC_LOCATION, picLocation);
        int lastRecord = (int) db.insert(NOTES_TABLE_NAME, null, contentValues);
        db.close();
        return lastRecord;
    }

    public int updateRecord (Integer id, String title, String content, String date, String time, String type,
                      String repeat, int repeatInterval, String picLocation) {

        // Rewrites all editable columns of the row whose _id equals id, and leaves DONE as it was.
        // The Integer id is unboxed and widened for Long.toString, and the value returned is the
        // id passed in, not the number of rows changed.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_TITLE, title);
        contentValues.put(NOTES_COLUMN_CONTENT, content);
        contentValues.put(NOTES_COLUMN_DATE, date);
        contentValues.put(NOTES_COLUMN_TIME, time);
        contentValues.put(NOTES_COLUMN_TYPE, type);
        contentValues.put(NOTES_COLUMN_REPEAT, repeat);
        contentValues.put(NOTES_COLUMN_REPEAT_INTERVAL, repeatInterval);
        contentValues.put(NOTES_PIC_LOCATION, picLocation);
        db.update(DataBaseHelper.NOTES_TABLE_NAME, contentValues, NOTES_COLUMN__id+" = ?", new String[] {Long.toString(id)});
        db.close();
        return id;
    }

    public boolean deleteRecord (long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The boolean result is true regardless of how many rows the delete removed.
        db.delete(DataBaseHelper.NOTES_TABLE_NAME, NOTES_COLUMN__id+" = ?", new String[]{Long.toString(id)});
        db.close();
        return true;
    }

    public void updateDone (long id, int done) {
        // Writes only DONE. Callers pass 1 or 0, and DetailsActivity shows only 1 as done.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_DONE, done);
        db.update(NOTES_TABLE_NAME, contentValues, NOTES_COLUMN__id+" = ?", new String[]{Long.toString(id)});
        db.close();
    }

    public void updateRepeat (long id, String repeat) {
        // Same single-column pattern as updateDone: an id that matches no row makes update change
        // zero rows, with no error.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_REPEAT, repeat);
        db.update(NOTES_TABLE_NAME, contentValues, NOTES_COLUMN__id+" = ?", new String[]{Long.toString(id)});
        db.close();
    }

    public void updateRepeatInterval (long id, int interval) {
        // Writes only REPEATINTERVAL; DetailsActivity reads 0, 1 and other values as different
        // repeat forms.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_REPEAT_INTERVAL, interval);
        db.update(NOTES_TABLE_NAME, contentValues, NOTES_COLUMN__id+" = ?", new String[]{Long.toString(id)});
        db.close();
    }

    public void updateTime (long id, String time) {
        // Writes only TIME, stored as text exactly as given.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_TIME, time);
        db.update(NOTES_TABLE_NAME, contentValues, NOTES_COLUMN__id+" = ?", new String[]{Long.toString(id)});
        db.close();
    }

    public void updateDate (long id, String date) {
        // Writes only DATE; FragmentAlarms compares this text for exact equality, so the stored
        // format must match the one callers query with.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(NOTES_COLUMN_DATE, date);
        db.update(NOTES_TABLE_NAME, contentValues, NOTES_COLUMN__id+" = ?", new String[]{Long.toString(id)});
        db.close();
    }
}
