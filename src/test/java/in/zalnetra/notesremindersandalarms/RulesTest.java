/*
 * Checks app rules under Robolectric, one at a time. It covers StaticCollection's conversions
 * between the stored dd/MM/yyyy and HH:mm strings and the formats kept in shared preferences,
 * FragmentNotes.getAllData's filtering and order, and Adapter's in-place search. It also covers
 * SlideButton's all-or-nothing slide and DataBaseHelper's upgrade of older schemas. Each test
 * builds its own inputs. The format helper writes preferences with commit, so the next conversion
 * call reads them at once.
 */
package in.zalnetra.notesremindersandalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.zalnetra.notesremindersandalarms.Item.Item;
import in.zalnetra.notesremindersandalarms.adapter.Adapter;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Robolectric's application is the Context for preferences, database paths and views alike.
     */
    final Application app = RuntimeEnvironment.getApplication();

    void formats(String date, String time) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("date_format", date).putString("time_format", time).commit();
    }

    @Test
    public void dateAndTimeFormatsBothWays() {
        // With no format stored, dates are zero-padded to dd/MM/yyyy ("5/3/2027" becomes
        // "05/03/2027") and times are shown in 12-hour form; setTimeToDatabaseFormat turns "02:30
        // PM" back into "14:30".
        assertEquals("05/03/2027", StaticCollection.setDateText(app, "5/3/2027"));
        assertEquals("02:30 PM", StaticCollection.setTimeText(app, "14:30"));
        assertEquals("14:30", StaticCollection.setTimeToDatabaseFormat(app, "02:30 PM"));
        formats("2", "1");
        // After storing "2" and "1", the expected display puts the year first and keeps 24-hour
        // time, padding "9:5" to "09:05"; each setDateToDatabaseFormat call must read back the
        // display form in force.
        assertEquals("2027/03/05", StaticCollection.setDateText(app, "05/03/2027"));
        assertEquals("05/03/2027", StaticCollection.setDateToDatabaseFormat(app, "2027/03/05"));
        assertEquals("09:05", StaticCollection.setTimeText(app, "9:5"));
        formats("4", "0");
        assertEquals("Mar/05/2027", StaticCollection.setDateText(app, "05/03/2027"));
        assertEquals("05/03/2027", StaticCollection.setDateToDatabaseFormat(app, "Mar/05/2027"));
        formats("9", "0");
        // An unrecognised stored value, here "9", is expected to leave the dd/MM/yyyy form
        // unchanged.
        assertEquals("05/03/2027", StaticCollection.setDateText(app, "05/03/2027"));
    }

    @Test
    public void unreadableDatesAndTimesShowNA() {
        // Empty or unparseable input gives "N/A" rather than an exception. "14:30" fails because
        // the default display form is the 12-hour one, so the parser accepts only text in the
        // format in force.
        assertEquals("N/A", StaticCollection.setDateText(app, ""));
        assertEquals("N/A", StaticCollection.setDateToDatabaseFormat(app, "soon"));
        assertEquals("N/A", StaticCollection.setTimeText(app, "noon"));
        assertEquals("N/A", StaticCollection.setTimeToDatabaseFormat(app, "14:30"));
    }

    static List<String> titles(List<Item> items) {
        List<String> titles = new ArrayList<>();
        for (Item item : items) {
            titles.add(item.getTitleAdapter());
        }
        return titles;
    }

    @Test
    public void getAllDataQueryShapes() {
        DataBaseHelper db = new DataBaseHelper(app);
        // Fixture: a, b and c are Notes, and b is marked done through the id that insertRecord
        // returns; d is a Reminder on the same date as a and b.
        db.insertRecord("a", "", "01/02/2027", "09:00", "Note", "No Repeat", 1, "");
        db.updateDone(db.insertRecord("b", "", "01/02/2027", "09:00", "Note", "No Repeat", 1, ""), 1);
        db.insertRecord("c", "", "02/02/2027", "09:00", "Note", "No Repeat", 1, "");
        db.insertRecord("d", "", "01/02/2027", "09:00", "Reminder", "No Repeat", 1, "");
        MainActivity main = MainActivityTest.launch(null);
        FragmentNotes notes = (FragmentNotes) main.getSupportFragmentManager().getFragments().get(0);

        // Expected: newest id first, Reminder d never listed, and "no date" skips the date filter.
        // The third argument 1 keeps only the done row b, 0 keeps only the not-done a, and 10
        // keeps both.
        assertEquals(Arrays.asList("c", "b", "a"), titles(notes.getAllData("Note", "no date", 10)));
        assertEquals(Arrays.asList("b"), titles(notes.getAllData("Note", "no date", 1)));
        assertEquals(Arrays.asList("b", "a"), titles(notes.getAllData("Note", "01/02/2027", 10)));
        assertEquals(Arrays.asList("a"), titles(notes.getAllData("Note", "01/02/2027", 0)));
    }

    @Test
    public void filterMatchesTitleOrContentIgnoringCaseAndEmptyRestores() {
        List<Item> items = new ArrayList<>(Arrays.asList(new Item(1, "Milk", "", "Note", 0),
                new Item(2, "Call", "about MILK", "Note", 0), new Item(3, "Gym", "legs", "Note", 0)));
        Adapter adapter = new Adapter(app, items);
        // filter rewrites the very list given to the constructor, which is why items itself is
        // asserted. "milk" matches "Milk" by title and "Call" by its content "about MILK", with
        // case ignored.
        adapter.filter("milk");
        assertEquals(Arrays.asList("Milk", "Call"), titles(items));
        adapter.filter("x");
        assertEquals(0, adapter.getItemCount());
        // An empty query restores the full backing copy.
        adapter.filter("");
        assertEquals(Arrays.asList("Milk", "Call", "Gym"), titles(items));
        // added and removed update that backing copy too. Tea goes in at index 0, so index 1 is
        // Milk, and the next empty filter yields Tea, Call, Gym.
        adapter.added(new Item(4, "Tea", "", "Note", 0), 0);
        adapter.removed(items.get(1));
        adapter.filter("");
        assertEquals(Arrays.asList("Tea", "Call", "Gym"), titles(items));
    }

    static boolean slide(float toFraction) {
        // A one-element array lets the anonymous listener set a flag that this method then reads.
        final boolean[] slid = {false};
        SlideButton button = new SlideButton(RuntimeEnvironment.getApplication(), null);
        button.setMax(100);
        // A 400-pixel width against max 100 sets the touch-to-progress scale; without layout the
        // view would have zero width.
        button.layout(0, 0, 400, 40);
        button.setSlideButtonListener(new SlideButton.SlideButtonListener() {
            @Override
            public void handleSlide() {
                slid[0] = true;
            }
        });
        long now = SystemClock.uptimeMillis();
        // Drags from x 0 to 400 × fraction: 1.2 ends at 480, past the end; 0.6 ends at 240, short
        // of it.
        button.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 20, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 400 * toFraction, 20, 0));
        button.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 400 * toFraction, 20, 0));
        // Progress must be 100 only when the listener fired, and must reset to 0 otherwise.
        assertEquals(slid[0] ? 100 : 0, button.getProgress());
        return slid[0];
    }

    @Test
    public void slideButtonActsOnlyAtTheEndAndOtherwiseGoesBack() {
        assertTrue(slide(1.2f));
        assertFalse(slide(0.6f));
    }

    /**
     * Builds a database as an older release would leave it, at the helper's own path and with an
     * older user version, so that opening it through DataBaseHelper runs SQLiteOpenHelper's
     * onUpgrade.
     */
    void upgradeFrom(int version, String extraColumns) {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(DataBaseHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE NOTESTABLE (_id INTEGER PRIMARY KEY AUTOINCREMENT, TITLE TEXT, CONTENT TEXT, DATE TEXT, "
                + "TIME TEXT, TYPE TEXT" + extraColumns + ")");
        old.execSQL("INSERT INTO NOTESTABLE (TITLE, CONTENT, DATE, TIME, TYPE) VALUES ('Old', 'kept', '01/02/2027', '09:00', 'Reminder')");
        old.setVersion(version);
        old.close();

        // The old row must come out with DONE 0, REPEAT "No Repeat" and REPEATINTERVAL 1 filled in
        // for the columns it lacked.
        Cursor cursor = new DataBaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT TITLE, CONTENT, DONE, REPEAT, REPEATINTERVAL FROM NOTESTABLE", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Old kept 0 No Repeat 1", cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getInt(2)
                + " " + cursor.getString(3) + " " + cursor.getInt(4));
        cursor.close();
        // A fresh insert must succeed against the upgraded schema, so every column insertRecord
        // writes has to exist.
        assertTrue(new DataBaseHelper(app).insertRecord("New", "", "01/02/2027", "09:00", "Note", "No Repeat", 1, "") > 0);
    }

    @Test
    public void aVersionOneDatabaseIsUpgradedWithItsRowsKept() {
        upgradeFrom(1, "");
    }

    @Test
    public void aVersionTwoDatabaseIsUpgradedWithItsRowsKept() {
        // Version 2 already has DONE and REPEAT, so the upgrade must cope with those columns being
        // present and still add REPEATINTERVAL.
        upgradeFrom(2, ", DONE INTEGER DEFAULT 0, REPEAT TEXT DEFAULT \"No Repeat\"");
    }
}
