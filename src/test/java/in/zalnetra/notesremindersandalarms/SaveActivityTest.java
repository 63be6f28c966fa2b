/*
 * Drives SaveActivity end to end as a user would. It opens the editor from MainActivity's add
 * button on a tab, or from DetailsActivity's edit button, fills the title and pickers, and presses
 * save. It then reads three results: the Intent back to MainActivity with its extras, the
 * NOTESTABLE row found by the returned id, and the alarm left in Robolectric's AlarmManager
 * shadow. Robolectric only records started activities, so each next screen is built from the
 * Intent the previous one recorded. pickerFab is clicked before any picker text view in every test
 * here.
 */
package in.zalnetra.notesremindersandalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /** The editor as MainActivity's add button opens it on the given tab. */
    static SaveActivity openEditor(int tab) {
        MainActivity main = MainActivityTest.launch(null);
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        main.findViewById(R.id.fabAdd).performClick();
        // In these tests tab 0 saves a Note and tab 1 a Reminder.
        return Robolectric.buildActivity(SaveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static String[] row(int id) {
        // Reads the row back by primary key; getString returns REPEATINTERVAL as text such as "1",
        // so all six columns compare as strings.
        Cursor cursor = new DataBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(
                "SELECT TITLE, TYPE, DATE, TIME, REPEAT, REPEATINTERVAL FROM NOTESTABLE WHERE _id = ?",
                new String[]{Integer.toString(id)});
        assertTrue(cursor.moveToFirst());
        String[] values = new String[6];
        for (int i = 0; i < 6; i++) {
            values[i] = cursor.getString(i);
        }
        cursor.close();
        return values;
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    static void save(SaveActivity activity, String title) {
        ((EditText) activity.findViewById(R.id.saveTitleText)).setText(title);
        activity.findViewById(R.id.fab).performClick();
        // Idles the main looper so any work the save click posted has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MaterialDialog chooseRepeat(SaveActivity activity, int index) {
        activity.findViewById(R.id.pickerFab).performClick();
        activity.pickerRepeatTextView.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Picks a row of the repeat list and confirms it. For index 6 or 7 the confirm opens a
        // follow-up dialog, which the latest-dialog lookup then returns for the caller to use.
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void emptyTitleIsRefusedAndAReminderIsSavedWithItsAlarm() {
        SaveActivity activity = openEditor(1);
        // An empty title sets an error on the field and schedules nothing; the same activity is
        // then reused for a valid save.
        save(activity, "");
        assertEquals("Title is required", ((EditText) activity.findViewById(R.id.saveTitleText)).getError().toString());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        save(activity, "Dentist");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Reminder", main.getStringExtra("typeForTab"));
        // The leading space in " Saved" is part of the expected extra.
        assertEquals(" Saved", main.getStringExtra("saveToast"));
        int id = main.getIntExtra("insertedIDForAlerter", -1);
        String[] row = row(id);
        assertEquals("Dentist", row[0]);
        assertEquals("Reminder", row[1]);
        // The stored date is the editor calendar in dd/MM/yyyy, whatever the display format.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(activity.calendar.getTime()), row[2]);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm fires at exactly the calendar's time, and its PendingIntent targets
        // AlarmReceiver with rowId, so the receiver can find the row.
        assertEquals(activity.calendar.getTimeInMillis(), alarm.getTriggerAtMs());
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("rowId", -1));
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNoteSavesWithoutAlarmOrRepeat() {
        SaveActivity activity = openEditor(0);
        // A Note hides the repeat line and, as checked below, schedules no alarm.
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.saveRepeatTextView).getVisibility());
        save(activity, "Milk");
        assertEquals("Note", row(shadowOf(activity).getNextStartedActivity().getIntExtra("insertedIDForAlerter", -1))[1]);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void aPastTimeAsksFirst() {
        SaveActivity activity = openEditor(2);
        activity.findViewById(R.id.pickerFab).performClick();
        activity.pickerDateTextView.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2020, 0, 15) is 15 January 2020, a time already
        // past.
        datePicker.updateDate(2020, 0, 15);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(activity, "Late");
        // Nothing is started yet: saving a past time first shows a confirmation dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the looper after the confirm so the save and the switch to MainActivity have run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Cursor cursor = new DataBaseHelper(activity).getReadableDatabase().rawQuery(
                "SELECT DATE FROM NOTESTABLE WHERE TITLE = ?", new String[]{"Late"});
        assertTrue(cursor.moveToFirst());
        // Only the date prefix of the stored value is checked.
        assertTrue(cursor.getString(0).startsWith("15/01/2020"));
        cursor.close();
    }

    @Test
    public void pickerSetsDateTimeAndASingleUnitRepeat() {
        SaveActivity activity = openEditor(1);
        activity.findViewById(R.id.pickerFab).performClick();
        activity.pickerDateTextView.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 4 is May, giving "06/05/2098"; the far-future year keeps the past-time dialog from
        // appearing.
        datePicker.updateDate(2098, 4, 6);
        datePicker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.pickerTimeTextView.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(19, 30);
        timePicker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chooseRepeat(activity, 2);

        assertEquals("06/05/2098", ((TextView) activity.findViewById(R.id.saveDateTextView)).getText().toString());
        // Under the default format, 19:30 is shown in 12-hour form, while the row below stores
        // "19:30".
        assertEquals("07:30 PM", ((TextView) activity.findViewById(R.id.saveTimeTextView)).getText().toString());
        assertEquals("Repeat Every Day", ((TextView) activity.findViewById(R.id.saveRepeatTextView)).getText().toString());
        assertEquals("Every Day", activity.pickerRepeatTextView.getText().toString());
        save(activity, "Walk");
        String[] row = row(shadowOf(activity).getNextStartedActivity().getIntExtra("insertedIDForAlerter", -1));
        // Every Day is stored as REPEAT "Day" with interval 1.
        assertEquals("06/05/2098 19:30 Day 1", row[2] + " " + row[3] + " " + row[4] + " " + row[5]);
    }

    @Test
    public void pickerSetsChosenWeekdays() {
        SaveActivity activity = openEditor(2);
        MaterialDialog days = chooseRepeat(activity, 6);
        // Confirming with no day chosen shows a toast and leaves the dialog open.
        days.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Select at least one day", ShadowToast.getTextOfLatestToast());
        assertTrue(days.isShowing());
        // Indices 1 and 3 yield MON and WED.
        days.setSelectedIndices(new Integer[]{1, 3});
        days.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Repeat On Days\nMON, WED", ((TextView) activity.findViewById(R.id.saveRepeatTextView)).getText().toString());

        activity.findViewById(R.id.pickerFab).performClick();
        assertEquals("On Days", activity.pickerRepeatTextView.getText().toString());
        save(activity, "Gym");
        String[] row = row(shadowOf(activity).getNextStartedActivity().getIntExtra("insertedIDForAlerter", -1));
        // The days are stored each followed by ", ", so the value keeps a trailing separator, and
        // the interval is 0.
        assertEquals("MON, WED, ", row[4]);
        assertEquals("0", row[5]);
    }

    @Test
    public void pickerSetsACustomRepeat() {
        SaveActivity activity = openEditor(1);
        MaterialDialog custom = chooseRepeat(activity, 7);
        ((NumberPicker) custom.getCustomView().findViewById(R.id.dialogInterval)).setValue(3);
        ((NumberPicker) custom.getCustomView().findViewById(R.id.dialogRepeat)).setValue(3);
        // With both number pickers at 3, the label reads "Every 3 Weeks" and the row stores
        // "Weeks" with 3.
        custom.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Repeat Every 3 Weeks", ((TextView) activity.findViewById(R.id.saveRepeatTextView)).getText().toString());

        activity.findViewById(R.id.pickerFab).performClick();
        assertEquals("Every 3 Weeks", activity.pickerRepeatTextView.getText().toString());
        save(activity, "Backup");
        String[] row = row(shadowOf(activity).getNextStartedActivity().getIntExtra("insertedIDForAlerter", -1));
        assertEquals("Weeks", row[4]);
        assertEquals("3", row[5]);
    }

    @Test
    public void cancellingTheWeekdayOrCustomDialogKeepsTheRepeat() {
        SaveActivity activity = openEditor(1);
        chooseRepeat(activity, 2);
        // Confirming row 6 or 7 and then cancelling the follow-up dialog leaves the earlier Every
        // Day in place, so a list choice alone is not committed.
        chooseRepeat(activity, 6).getActionButton(DialogAction.NEGATIVE).performClick();
        chooseRepeat(activity, 7).getActionButton(DialogAction.NEGATIVE).performClick();
        save(activity, "Walk");
        String[] row = row(shadowOf(activity).getNextStartedActivity().getIntExtra("insertedIDForAlerter", -1));
        assertEquals("Day 1", row[4] + " " + row[5]);
    }

    @Test
    public void editKeepsTheIdAndReschedulesTheAlarm() {
        // A far-future reminder is inserted directly; DetailsActivity finds it through the rowId
        // extra.
        int id = new DataBaseHelper(RuntimeEnvironment.getApplication())
                .insertRecord("Dentist", "", "01/02/2099", "10:00", "Reminder", "No Repeat", 1, "");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("rowId", id);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, open).setup().get();
        // The edit button starts SaveActivity, which opens with the stored title already filled
        // in.
        details.findViewById(R.id.fabEdit).performClick();
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Dentist", ((EditText) activity.findViewById(R.id.saveTitleText)).getText().toString());

        save(activity, "Dentist at eleven");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(" Updated", main.getStringExtra("saveToast"));
        // An edit keeps the row id and reports " Updated" instead of " Saved".
        assertEquals(id, main.getIntExtra("insertedIDForAlerter", -1));
        assertEquals("Dentist at eleven", row(id)[0]);
        Calendar expected = Calendar.getInstance();
        // Calendar month 1 is February, matching "01/02/2099". The check compares whole seconds
        // because getInstance keeps the current milliseconds, which set leaves alone.
        expected.set(2099, 1, 1, 10, 0, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(expected.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(id, shadowOf(alarm.operation).getSavedIntent().getIntExtra("rowId", -1));
    }
}
