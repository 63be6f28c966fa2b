package in.zalnetra.notesremindersandalarms;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the preferences that StaticCollection, SaveActivity and AlarmReceiver read: "date_format",
 * "time_format" and "reminder_sound".
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
