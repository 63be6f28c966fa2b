/*
 * Reacts to the device boot broadcast by starting BootService and logs whether the start
 * succeeded; any other intent is only logged.
 */
package in.zalnetra.notesremindersandalarms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class RestartAlarmReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i("Boot", "BootCompletedBroadcast");
            Intent i = new Intent(context, BootService.class);
            ComponentName comp = context.startService(i);
            // startService returns null when the service cannot be found, so null marks a failed
            // start.
            if (comp == null) {
                Log.e("service", "Could not start service ");
            } else {
                Log.e("service", "Successfully started service ");

            }
        } else {
            Log.e("service", "Received unexpected intent " + intent.toString());
        }
    }
}
