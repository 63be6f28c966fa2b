/*
 * Cancels, off the main thread, the notification whose id is the rowId extra, then stops
 * AlarmService.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

public class DismissAlarmService extends IntentService{

    public DismissAlarmService() {
        super("DismissAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (intent != null) {
            // -1 is the id used when the extra is absent.
            notificationManager.cancel(intent.getIntExtra("rowId", -1));
        }
        Intent intentAlarm = new Intent(this, AlarmService.class);
        // Runs even when the intent is null, so AlarmService is stopped in every case.
        stopService(intentAlarm);
    }
}
