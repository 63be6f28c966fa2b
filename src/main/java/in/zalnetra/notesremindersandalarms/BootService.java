/*
 * Re-registers alarms and reminders for every stored entry whose time is still ahead. On
 * IntentService's worker thread it walks each NOTESTABLE row, highest _id first, parses DATE and
 * TIME, and skips rows already in the past. For each remaining row not typed "Note" it calls
 * StaticCollection.setAlarm with the row's values. Rows whose date and time cannot be parsed only
 * raise a toast. The fields hold the current row's values and are overwritten on each pass.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BootService extends IntentService {

    int idCursor;
    String titleCursor;
    String contentCursor;
    String dateCursor;
    String timeCursor;
    String typeCursor;
    String repeatCursor;
    int repeatIntervalCursor;
    /**
     * One Calendar is reused for every row; it is reset by setTime before each row can be
     * scheduled.
     */
    Calendar setAlarmTimeAndDate=Calendar.getInstance();

    public BootService() {
        super("BootService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SQLiteOpenHelper dataBaseHelper= new DataBaseHelper(BootService.this);
        SQLiteDatabase db= dataBaseHelper.getReadableDatabase();
        Cursor cursor=db.query("NOTESTABLE",
                new String[]{"_id","TITLE","CONTENT","DATE","TIME","TYPE","REPEAT","REPEATINTERVAL"},
                null,
                null,
                null,
                null,
                "_id DESC");

        // An empty table schedules nothing, and moveToFirst is needed before reading the first
        // row.
        if (cursor.getCount()>0){
            cursor.moveToFirst();
            do{
                // Column indexes are looked up by name, so the order of the projection above does
                // not matter here.
                int id_column=cursor.getColumnIndex("_id");
                int title_column=cursor.getColumnIndex("TITLE");
                int content_column=cursor.getColumnIndex("CONTENT");
                int date_column=cursor.getColumnIndex("DATE");
                int time_column=cursor.getColumnIndex("TIME");
                int type_column=cursor.getColumnIndex("TYPE");
                int repeat_column=cursor.getColumnIndex("REPEAT");
                int repeat_interval_column=cursor.getColumnIndex("REPEATINTERVAL");

                idCursor=cursor.getInt(id_column);
                titleCursor=cursor.getString(title_column);
                contentCursor=cursor.getString(content_column);
                dateCursor=cursor.getString(date_column);
                timeCursor=cursor.getString(time_column);
                typeCursor=cursor.getString(type_column);
                repeatCursor=cursor.getString(repeat_column);
                repeatIntervalCursor=cursor.getInt(repeat_interval_column);

                // Taken per row, so each row is compared with the time its turn is reached.
                Date currentTime = Calendar.getInstance().getTime();
                Date dateLatest=null;

                try
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    dateLatest= dateFormat.parse(dateCursor + " " + timeCursor);
                    setAlarmTimeAndDate.setTime(dateLatest);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }

                // Stays null only when parsing threw, since a successful parse always returns a
                // Date.
                if (dateLatest==null) {

                    Toast.makeText(BootService.this, getString(R.string.null_date_and_time), Toast.LENGTH_LONG).show();
                } else if (dateLatest.before(currentTime)){
                    //previous date and time do nothing
                }else{
                    // Only non-note rows (alarms and reminders) get a scheduled trigger; notes are
                    // skipped even when their time is in the future.
                    if (!typeCursor.equals("Note")){
                        StaticCollection.setAlarm(idCursor,
                                BootService.this,
                                AlarmReceiver.class,
                                typeCursor,
                                titleCursor,
                                contentCursor,
                                dateCursor,
                                timeCursor,
                                repeatCursor,
                                repeatIntervalCursor,
                                setAlarmTimeAndDate);
                    }
                }

            } while(cursor.moveToNext());
        }
        db.close();
        cursor.close();
    }

}
