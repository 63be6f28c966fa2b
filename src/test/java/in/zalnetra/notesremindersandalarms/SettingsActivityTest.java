/*
 * Changes the date and time formats through the real settings screen, reached from MainActivity's
 * menu, then checks that DetailsActivity shows a stored row in those formats.
 * DetailsActivityTest's helpers insert the row, open the screen and read its texts.
 */
package in.zalnetra.notesremindersandalarms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Taps the preference at the given row, then the choice in its list dialog. */
    static void choose(SettingsActivity settings, int preference, int choice) {
        // Idles first so the preference list is populated, again so the list dialog is showing,
        // and last so the chosen value is stored.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = settings.getListView();
        // performItemClick needs a row view, so the adapter builds one for that position.
        list.performItemClick(list.getAdapter().getView(preference, null, list), preference, preference);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(choice);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void chosenFormatsShowOnTheDetailsScreen() {
        MainActivity main = MainActivityTest.launch(null);
        shadowOf(main).clickMenuItem(R.id.actionSettings);
        Intent started = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // Row 0, choice 5 and row 1, choice 1 make the stored "03/02/2099 21:05" show as
        // "2099/Feb/03" and "21:05".
        choose(settings, 0, 5);
        choose(settings, 1, 1);

        DetailsActivity details = DetailsActivityTest.open(DetailsActivityTest.db()
                .insertRecord("Dentist", "", "03/02/2099", "21:05", "Reminder", "No Repeat", 1, ""));
        assertEquals("2099/Feb/03", DetailsActivityTest.text(details, R.id.detailsDateTextView));
        assertEquals("21:05", DetailsActivityTest.text(details, R.id.detailsTimeTextView));
    }
}
