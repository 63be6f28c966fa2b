/*
 * Covers the details screen and the actions it shares with the list. Helpers open a fresh
 * DataBaseHelper on the test application, build DetailsActivity for a row id, read a TextView's
 * text and read the DONE column straight from NOTESTABLE. The tests check the shown formats and
 * repeat summaries, the done toggle from both screens, deleting with its alarm cancelled and the
 * return to MainActivity, and the shared text. Some of them reach the details screen the way a
 * user does, through MainActivity's list, by way of MainActivityTest's helpers.
 */
package in.zalnetra.notesremindersandalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    static DataBaseHelper db() {
        return new DataBaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Passes the row id as the "rowId" extra and runs the full lifecycle up to resumed.
     */
    static DetailsActivity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("rowId", id);
        return Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Queries the row directly, so it assumes the row exists; moveToFirst on a missing row would
     * leave getInt with no row to read.
     */
    static int done(int id) {
        android.database.Cursor cursor = db().getReadableDatabase().rawQuery(
                "SELECT DONE FROM NOTESTABLE WHERE _id = ?", new String[]{Integer.toString(id)});
        cursor.moveToFirst();
        int done = cursor.getInt(0);
        cursor.close();
        return done;
    }

    @Test
    public void tappingARowOpensItsDetailsInTheChosenFormats() {
        // With "date_format" set to "2" and "time_format" to "1", the stored "03/02/2027" and
        // "22:15" are shown as "2027/02/03" and "22:15".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("date_format", "2").putString("time_format", "1").commit();
        // "Days" with an interval of 3 is summed up as "Repeat Every 3 Days".
        int id = db().insertRecord("Backup", "the laptop", "03/02/2027", "22:15", "Reminder", "Days", 3, "");
        MainActivity main = MainActivityTest.launch(null);
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Called for its layout pass, so that the list has a first child to click.
        MainActivityTest.titles(main, R.id.recyclerViewReminders);
        ((RecyclerView) main.findViewById(R.id.recyclerViewReminders)).getChildAt(0).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(id, started.getIntExtra("rowId", 0));

        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, started).setup().get();
        assertEquals("Backup", text(details, R.id.titleDetails));
        assertEquals("the laptop", text(details, R.id.contentDetails));
        assertEquals("2027/02/03", text(details, R.id.detailsDateTextView));
        assertEquals("22:15", text(details, R.id.detailsTimeTextView));
        assertEquals("Repeat Every 3 Days", text(details, R.id.detailsRepeatTextView));
    }

    @Test
    public void repeatSummaries() {
        // "Month" with 1 reads "Repeat Every Month", "SUN, SAT, " with 0 drops the trailing
        // separator, "No Repeat" is shown as is, and a Note hides the repeat line.
        assertEquals("Repeat Every Month", text(open(db().insertRecord("a", "", "03/02/2027", "10:00", "Alarm", "Month", 1, "")),
                R.id.detailsRepeatTextView));
        assertEquals("Repeat On Days\nSUN, SAT", text(open(db().insertRecord("b", "", "03/02/2027", "10:00", "Alarm", "SUN, SAT, ", 0, "")),
                R.id.detailsRepeatTextView));
        assertEquals("No Repeat", text(open(db().insertRecord("c", "", "03/02/2027", "10:00", "Alarm", "No Repeat", 1, "")),
                R.id.detailsRepeatTextView));
        assertEquals(View.GONE, open(db().insertRecord("d", "", "03/02/2027", "10:00", "Note", "No Repeat", 1, ""))
                .findViewById(R.id.detailsRepeatTextView).getVisibility());
    }

    @Test
    public void doneIsMarkedFromTheListAndFromDetails() {
        // The list button sets DONE to 1, then the details button toggles it to 0 and back to 1,
        // so both screens act on the same column.
        int id = db().insertRecord("Milk", "", "03/02/2027", "10:00", "Note", "No Repeat", 1, "");
        MainActivity main = MainActivityTest.launch(null);
        MainActivityTest.titles(main, R.id.recyclerViewNotes);
        View listButton = ((RecyclerView) main.findViewById(R.id.recyclerViewNotes)).getChildAt(0).findViewById(R.id.likeButtonList);
        listButton.performClick();
        assertEquals(1, done(id));

        DetailsActivity details = open(id);
        details.findViewById(R.id.likeButtonDetails).performClick();
        assertEquals(0, done(id));
        details.findViewById(R.id.likeButtonDetails).performClick();
        assertEquals(1, done(id));
    }

    @Test
    public void deleteRemovesTheRowAndCancelsItsAlarm() {
        int id = db().insertRecord("Dentist", "", "03/02/2099", "10:00", "Reminder", "No Repeat", 1, "");
        // An alarm is scheduled first so the delete has one to cancel.
        StaticCollection.setAlarm(id, RuntimeEnvironment.getApplication(), AlarmReceiver.class, "Reminder", "Dentist", "",
                "03/02/2099", "10:00", "No Repeat", 1, Calendar.getInstance());
        DetailsActivity details = open(id);
        shadowOf(details).clickMenuItem(R.id.actionDeleteDetails);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The table is empty, no alarm is left, and MainActivity is started with "Deleted" and the
        // "Reminder" tab.
        assertFalse(db().getReadableDatabase().rawQuery("SELECT * FROM NOTESTABLE", null).moveToFirst());
        assertTrue(SaveActivityTest.alarms().getScheduledAlarms().isEmpty());
        Intent main = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Deleted", main.getStringExtra("saveToast"));
        assertEquals("Reminder", main.getStringExtra("typeForTab"));
    }

    @Test
    public void shareSendsTheEntryAsText() {
        DetailsActivity details = open(db().insertRecord("Dentist", "bring card", "03/02/2099", "10:00", "Reminder", "No Repeat", 1, ""));
        shadowOf(details).clickMenuItem(R.id.actionShareDetails);
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the date, " @ ", the time, then the title and the content on their
        // own lines.
        assertEquals("03/02/2099 @ 10:00\nTitle: Dentist\nContent: bring card", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
