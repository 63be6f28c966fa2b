/*
 * Converts dates and times between the fixed storage patterns dd/MM/yyyy and HH:mm and the display
 * pattern picked by the date_format and time_format preferences, and schedules one-shot alarms.
 * The four converters share one shape: read the preference, choose a pattern by index, parse with
 * one format and print with the other, returning "N/A" when parsing fails. setAlarm packs a row's
 * fields into a broadcast intent keyed by the row id and hands it to AlarmManager for an exact
 * wake-up.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StaticCollection {

    /**
     * Turns a stored dd/MM/yyyy value into the chosen display pattern. The preference holds the
     * index as a string, a missing value counts as 0, and any index outside 0 to 5 falls back to
     * day-first digits.
     */
    public static String setDateText(Context context, String givenDate) {
        DateFormat fromFormat = new SimpleDateFormat("dd/MM/yyyy");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Log.i("date", sharedPreferences.getString("date_format", "0"));
        DateFormat toFormat;
        // A preference value that is not an integer string makes Integer.valueOf throw
        // NumberFormatException, and nothing here catches it.
        switch (Integer.valueOf(sharedPreferences.getString("date_format", "0"))) {
            case 0:
                toFormat = new SimpleDateFormat("dd/MM/yyyy");
                break;
            case 1:
                toFormat = new SimpleDateFormat("MM/dd/yyyy");
                break;
            case 2:
                toFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 3:
                // MMM prints an abbreviated month name in the default locale, so the output of
                // these patterns depends on the device language.
                toFormat = new SimpleDateFormat("dd/MMM/yyyy");
                break;
            case 4:
                toFormat = new SimpleDateFormat("MMM/dd/yyyy");
                break;
            case 5:
                toFormat = new SimpleDateFormat("yyyy/MMM/dd");
                break;
            default:
                toFormat = new SimpleDateFormat("dd/MM/yyyy");
                break;
        }

        Date date = null;
        try {
            date = fromFormat.parse(givenDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A parse failure is only logged, and the caller gets "N/A" instead of an exception.
        if (date != null) {
            return toFormat.format(date);
        } else {
            return "N/A";
        }
    }

    /**
     * Reverses setDateText by parsing text in the chosen display pattern and rewriting it as
     * dd/MM/yyyy. This switch must list the same patterns in the same order as setDateText, or
     * stored values would be misread.
     */
    public static String setDateToDatabaseFormat(Context context, String givenDate) {
        DateFormat toFormat = new SimpleDateFormat("dd/MM/yyyy");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Log.i("date", sharedPreferences.getString("date_format", "0"));
        DateFormat fromFormat;
        switch (Integer.valueOf(sharedPreferences.getString("date_format", "0"))) {
            case 0:
                fromFormat = new SimpleDateFormat("dd/MM/yyyy");
                break;
            case 1:
                fromFormat = new SimpleDateFormat("MM/dd/yyyy");
                break;
            case 2:
                fromFormat = new SimpleDateFormat("yyyy/MM/dd");
                break;
            case 3:
                fromFormat = new SimpleDateFormat("dd/MMM/yyyy");
                break;
            case 4:
                fromFormat = new SimpleDateFormat("MMM/dd/yyyy");
                break;
            case 5:
                fromFormat = new SimpleDateFormat("yyyy/MMM/dd");
                break;
            default:
                fromFormat = new SimpleDateFormat("dd/MM/yyyy");
                break;
        }

        Date date = null;
        try {
            date = fromFormat.parse(givenDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            return toFormat.format(date);
        } else {
            return "N/A";
        }
    }

    /**
     * Formats a stored 24-hour HH:mm time for display. Index 0, a missing preference and any
     * unknown index give 12-hour output, so 14:05 becomes 02:05 PM in an English locale, while
     * index 1 keeps 14:05.
     */
    public static String setTimeText(Context context, String givenTime) {
        DateFormat fromFormat = new SimpleDateFormat("HH:mm");
        DateFormat toFormat;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        switch (Integer.valueOf(sharedPreferences.getString("time_format", "0"))) {
            case 0:
                toFormat = new SimpleDateFormat("hh:mm aa");
                break;
            case 1:
                toFormat = new SimpleDateFormat("HH:mm");
                break;
            default:
                toFormat = new SimpleDateFormat("hh:mm aa");
                break;
        }

        Date time = null;
        try {
            time = fromFormat.parse(givenTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (time != null) {
            return toFormat.format(time);
        } else {
            return "N/A";
        }
    }

    /**
     * Reverses setTimeText by parsing the displayed 12- or 24-hour text and returning 24-hour
     * HH:mm, turning 02:05 PM back into 14:05. Text that doesn't match the current preference's
     * pattern yields "N/A".
     */
    public static String setTimeToDatabaseFormat(Context context, String givenTime) {
        DateFormat toFormat = new SimpleDateFormat("HH:mm");
        DateFormat fromFormat;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        switch (Integer.valueOf(sharedPreferences.getString("time_format", "0"))) {
            case 0:
                fromFormat = new SimpleDateFormat("hh:mm aa");
                break;
            case 1:
                fromFormat = new SimpleDateFormat("HH:mm");
                break;
            default:
                fromFormat = new SimpleDateFormat("hh:mm aa");
                break;
        }

        Date time = null;
        try {
            time = fromFormat.parse(givenTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (time != null) {
            return toFormat.format(time);
        } else {
            return "N/A";
        }
    }

    /**
     * Schedules one exact wake-up broadcast to secondClass at the calendar's wall-clock time and
     * carries every field as an extra. repeat and repeatInterval are only passed along; no
     * repeating alarm is set here.
     */
    public static void setAlarm(int rowId, Context context, Class secondClass, String type, String title, String content, String date,
                                String time, String repeatToBeSaved, int repeatIntervalToBeSaved, Calendar calendar) {
        Intent intentToFire = new Intent(context, secondClass);
        intentToFire.putExtra("type", type);
        intentToFire.putExtra("title", title);
        intentToFire.putExtra("content", content);
        intentToFire.putExtra("date", date);
        intentToFire.putExtra("time", time);
        intentToFire.putExtra("repeat", repeatToBeSaved);
        intentToFire.putExtra("repeatInterval", repeatIntervalToBeSaved);
        intentToFire.putExtra("rowId", rowId);

        // The row id is the request code, so each row gets its own PendingIntent. Calling again
        // for the same row reuses it: FLAG_UPDATE_CURRENT swaps in the new extras, and
        // AlarmManager replaces the earlier alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, rowId, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From Marshmallow, setExactAndAllowWhileIdle is needed to fire during Doze. From KitKat,
        // plain set became inexact, so setExact is used, and older versions treat set as exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);

        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

}
