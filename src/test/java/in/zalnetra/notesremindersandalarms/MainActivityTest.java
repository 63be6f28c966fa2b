/*
 * Drives MainActivity through a real launch intent and checks what its tabs show. insert adds
 * non-repeating rows, launch builds the activity and keeps its controller in a static field so a
 * test can stop and restart it, and titles lays out a list and reads each row's title. The tests
 * cover the tabs and their order, a rebuild after returning to the screen, search across tabs, the
 * date filter, the saved-entry confirmation and the add button. DetailsActivityTest also uses
 * launch and titles.
 */
package in.zalnetra.notesremindersandalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Every row gets "No Repeat" with an interval of 1 and empty trailing text.
     */
    static int insert(String title, String content, String date, String time, String type) {
        return new DataBaseHelper(RuntimeEnvironment.getApplication())
                .insertRecord(title, content, date, time, type, "No Repeat", 1, "");
    }

    /**
     * Static so the lifecycle can be driven after launch returns; each launch replaces it.
     */
    static ActivityController<?> controller;

    static MainActivity launch(Intent extras) {
        // Uses the package's launch intent, so MainActivity is started as from the launcher; the
        // extras are merged in and the looper is idled so queued work runs.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return (MainActivity) controller.get();
    }

    /** The titles a tab's list shows, top to bottom. */
    static List<String> titles(MainActivity activity, int recyclerId) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Measuring and laying out at 480 by 2000 makes the RecyclerView create its children; only
        // rows that fit are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleTextView)).getText().toString());
        }
        return titles;
    }

    @Test
    public void browseShowsEachTypeInItsTabNewestFirst() {
        // Milk and Bread share the same date and time, and Bread, added later, is expected first.
        insert("Milk", "two litres", "01/02/2027", "09:00", "Note");
        insert("Bread", "rye", "01/02/2027", "09:00", "Note");
        insert("Dentist", "at ten", "03/02/2027", "10:00", "Reminder");
        MainActivity activity = launch(null);

        assertEquals(Arrays.asList("Bread", "Milk"), titles(activity, R.id.recyclerViewNotes));
        RecyclerView notes = activity.findViewById(R.id.recyclerViewNotes);
        View row = notes.getChildAt(1);
        assertEquals("two litres", ((TextView) row.findViewById(R.id.contentTextView)).getText().toString());
        // Notes rows show the note icon resource.
        assertEquals(R.drawable.ic_assignment_white_48dp,
                shadowOf(((android.widget.ImageView) row.findViewById(R.id.listIcon)).getDrawable()).getCreatedFromResId());

        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Dentist"), titles(activity, R.id.recyclerViewReminders));

        // Coming back to the screen shows what the database holds now.
        controller.pause().stop();
        insert("Gym", "", "03/02/2027", "10:00", "Reminder");
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Gym", "Dentist"), titles(activity, R.id.recyclerViewReminders));
    }

    @Test
    public void searchNarrowsEveryTabAndClearingRestores() {
        insert("Milk", "two litres", "01/02/2027", "09:00", "Note");
        insert("Call mum", "about milk", "01/02/2027", "09:00", "Reminder");
        insert("Gym", "legs", "01/02/2027", "09:00", "Reminder");
        MainActivity activity = launch(null);
        SearchView searchView = (SearchView) ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbarMain))
                .getMenu().findItem(R.id.actionSearch).getActionView();

        // "MILK" matches "Milk" by title and "Call mum" through its content "about milk", so the
        // match ignores case and looks at content too.
        searchView.setQuery("MILK", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Milk"), titles(activity, R.id.recyclerViewNotes));
        assertEquals(Arrays.asList("Call mum"), titles(activity, R.id.recyclerViewReminders));

        // Clearing sets the query back to "" and both reminders show again.
        searchView.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", activity.getQueryPassed());
        assertEquals(Arrays.asList("Gym", "Call mum"), titles(activity, R.id.recyclerViewReminders));
    }

    @Test
    public void dateFilterShowsOnlyThatDateAndAllDatesRestores() {
        insert("Old", "", "01/02/2027", "09:00", "Note");
        insert("New", "", "05/03/2027", "09:00", "Note");
        MainActivity activity = launch(null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionDate));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so (2027, 2, 5) is 5 March and yields "05/03/2027".
        picker.updateDate(2027, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/2027", activity.getDateFragment());
        assertEquals(Arrays.asList("New"), titles(activity, R.id.recyclerViewNotes));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionDate));
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // 6 March has no rows, so the notes list is empty.
        picker.updateDate(2027, 2, 6);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(titles(activity, R.id.recyclerViewNotes).isEmpty());

        // "All dates" restores both notes, newest first.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.actionAllDates));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("New", "Old"), titles(activity, R.id.recyclerViewNotes));
    }

    @Test
    public void confirmationShowsOnTheTypesTabAndOpensTheRow() {
        // These extras mimic what comes back after a save: the tab, the confirmation parts and the
        // inserted id.
        int id = insert("Dentist", "", "03/02/2027", "10:00", "Reminder");
        Intent extras = new Intent();
        extras.putExtra("typeForTab", "Reminder");
        extras.putExtra("typeForAlerter", "Reminder");
        extras.putExtra("saveToast", " Saved");
        extras.putExtra("saveTitle", "Dentist");
        extras.putExtra("saveDate", "03/02/2027");
        extras.putExtra("saveTime", "10:00 AM");
        extras.putExtra("insertedIDForAlerter", id);
        MainActivity activity = launch(extras);

        assertEquals(1, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Reminder Saved\nDentist\n03/02/2027 @ 10:00 AM", message.getText().toString());
        ((View) message.getParent().getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getIntExtra("rowId", 0));
    }

    @Test
    public void addButtonOpensTheEditorForTheTabOnShow() {
        MainActivity activity = launch(null);
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        activity.findViewById(R.id.fabAdd).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Alarm", started.getStringExtra("type"));
    }
}
