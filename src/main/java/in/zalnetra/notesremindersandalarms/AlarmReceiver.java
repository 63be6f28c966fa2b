/*
 * Handles each scheduled firing of a row and reads everything from the intent's extras. For
 * repeating entries it advances the fired date and time, writes the new DATE and TIME to the row
 * through DataBaseHelper, and schedules the next firing with StaticCollection.setAlarm. Then, if
 * isCorrectDay allows, an "Alarm" posts an ongoing full-screen notification that opens
 * AlarmActivity, with a dismiss action for DismissAlarmService, and starts AlarmService. A
 * "Reminder" posts a tappable notification that opens DetailsActivity. A WakeLocker lock is held
 * from the start to the end of onReceive, and rowId serves as both the notification id and the
 * pending-intent request code.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends WakefulBroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Alarm","Alarm Fired");
        // Paired with WakeLocker.release at the end so the device stays awake while the next alarm
        // is set and the notification is posted.
        WakeLocker.acquire(context);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Starts at the current time; if parsing fails below, the repeat steps are added to now
        // instead of to the fired time.
        Calendar calendar = Calendar.getInstance();

        try
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            // The extras must join into "dd/MM/yyyy HH:mm", the same shape written back to the row
            // below.
            Date dateLatest= dateFormat.parse(intent.getStringExtra("date") + " " + intent.getStringExtra("time"));
            calendar.setTime(dateLatest);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        // Gates the notification: true for one-off entries and fixed intervals, and for weekday
        // repeats only when today is listed.
        boolean isCorrectDay=false;


        // One-off entries skip the whole block, so their row keeps its time and no further alarm
        // is scheduled.
        if (intent.getStringExtra("repeat").contains("No Repeat")){
            isCorrectDay=true;
        } else {
            // Interval 1, also the default when the extra is missing, adds one unit. Units are
            // matched by substring in the order Minute, Hour, Day, Week, Month, Year, and the
            // first match wins. A repeat containing "Hour" that fired at 07:30 is next set for
            // 08:30.
            if (intent.getIntExtra("repeatInterval",1)==1){
                if (intent.getStringExtra("repeat").contains("Minute")){
                    calendar.add(Calendar.MINUTE, 1);
                }else if (intent.getStringExtra("repeat").contains("Hour")){
                    calendar.add(Calendar.HOUR_OF_DAY, 1);
                }else if (intent.getStringExtra("repeat").contains("Day")){
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                } else if (intent.getStringExtra("repeat").contains("Week")){
                    calendar.add(Calendar.WEEK_OF_YEAR, 1);
                } else if (intent.getStringExtra("repeat").contains("Month")){
                    calendar.add(Calendar.MONTH, 1);
                }else if (intent.getStringExtra("repeat").contains("Year")){
                    calendar.add(Calendar.YEAR, 1);
                }
                isCorrectDay=true;
            }else if (intent.getIntExtra("repeatInterval",1)==0){
                //Here we proceed to increase the day by 1 every time and check if that day is today
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                // Interval 0 marks weekday repeats: the next check is always one day later, and
                // notifying depends on the device's current weekday. For example, a repeat holding
                // "MON" and "FRI" is checked daily but notifies only on Mondays and Fridays.
                Calendar calendarToday = Calendar.getInstance();
                switch (calendarToday.get(Calendar.DAY_OF_WEEK)){
                    case Calendar.SUNDAY:
                        if (intent.getStringExtra("repeat").contains("SUN")){
                            isCorrectDay=true;
                        }
                        break;
                    case Calendar.MONDAY:
                        if (intent.getStringExtra("repeat").contains("MON")){
                            isCorrectDay=true;
                        }
                        break;
                    case Calendar.TUESDAY:
                        if (intent.getStringExtra("repeat").contains("TUE")){
                            isCorrectDay=true;
                        }
                        break;
                    case Calendar.WEDNESDAY:
                        if (intent.getStringExtra("repeat").contains("WED")){
                            isCorrectDay=true;
                        }
                        break;
                    case Calendar.THURSDAY:
                        if (intent.getStringExtra("repeat").contains("THU")){
                            isCorrectDay=true;
                        }
                        break;
                    case Calendar.FRIDAY:
                        if (intent.getStringExtra("repeat").contains("FRI")){
                            isCorrectDay=true;
                        }
                        break;
                    case Calendar.SATURDAY:
                        if (intent.getStringExtra("repeat").contains("SAT")){
                            isCorrectDay=true;
                        }
                        break;
                }
            }else if (intent.getIntExtra("repeatInterval",1)>1){
                // Larger intervals use the same unit matching with the interval as a multiplier,
                // so "Minute" with 15 moves 07:30 to 07:45.
                if (intent.getStringExtra("repeat").contains("Minute")){
                    calendar.add(Calendar.MINUTE, intent.getIntExtra("repeatInterval",1));
                }else if (intent.getStringExtra("repeat").contains("Hour")){
                    calendar.add(Calendar.HOUR_OF_DAY, intent.getIntExtra("repeatInterval",1));
                }else if (intent.getStringExtra("repeat").contains("Day")){
                    calendar.add(Calendar.DAY_OF_YEAR, intent.getIntExtra("repeatInterval",1));
                } else if (intent.getStringExtra("repeat").contains("Week")){
                    calendar.add(Calendar.WEEK_OF_YEAR, intent.getIntExtra("repeatInterval",1));
                } else if (intent.getStringExtra("repeat").contains("Month")){
                    calendar.add(Calendar.MONTH, intent.getIntExtra("repeatInterval",1));
                }else if (intent.getStringExtra("repeat").contains("Year")){
                    calendar.add(Calendar.YEAR, intent.getIntExtra("repeatInterval",1));
                }
                isCorrectDay=true;
            }

            // Set the alarm again with desired values
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // The new moment is split into the separate date and time strings the row stores,
            // which the parse above reads back on the next firing.
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            String dateToBeUpdated=dateFormat.format(calendar.getTime());
            String timeToBeUpdated=timeFormat.format(calendar.getTime());

            DataBaseHelper dataBaseHelper=new DataBaseHelper(context);
            // Falls back to -1 when the rowId extra is missing; DATE and TIME are written as two
            // separate updates.
            dataBaseHelper.updateDate(intent.getIntExtra("rowId",-1),dateToBeUpdated);
            dataBaseHelper.updateTime(intent.getIntExtra("rowId",-1),timeToBeUpdated);

            // Passes the advanced calendar along with the updated strings, so the next trigger and
            // the extras it carries agree.
            StaticCollection.setAlarm(intent.getIntExtra("rowId",-1),
                    context,
                    AlarmReceiver.class,
                    intent.getStringExtra("type"),
                    intent.getStringExtra("title"),
                    intent.getStringExtra("content"),
                    dateToBeUpdated,
                    timeToBeUpdated,
                    intent.getStringExtra("repeat"),
                    intent.getIntExtra("repeatInterval",1),
                    calendar);
        }

        // The type is compared exactly, so "Note" or any other type posts nothing. A weekday
        // repeat on an unlisted day only reschedules.
        if (intent.getStringExtra("type").equals("Alarm") && isCorrectDay){

            Intent i=new Intent(context,AlarmActivity.class);
            i.putExtra("rowId",intent.getIntExtra("rowId",-1));
            // Passes the original fired date and time, not the advanced ones, so the alarm screen
            // shows the time that rang.
            i.putExtra("dateFromAlarmReceiver",intent.getStringExtra("date"));
            i.putExtra("timeFromAlarmReceiver",intent.getStringExtra("time"));

            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The rowId is the request code, so each row's notification keeps its own pending intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,intent.getIntExtra("rowId",-1),i, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent dismissAlarmIntent= new Intent(context,DismissAlarmService.class);
            dismissAlarmIntent.putExtra("rowId",intent.getIntExtra("rowId",-1));
            // FLAG_CANCEL_CURRENT replaces an earlier dismiss intent of this row only, so the action
            // carries this rowId.
            PendingIntent pendingDismissAlarmIntent= PendingIntent.getService(context,intent.getIntExtra("rowId",-1),dismissAlarmIntent,PendingIntent.FLAG_CANCEL_CURRENT);

            // Ongoing and not auto-cancelled, so it stays until the alarm screen or the dismiss
            // action cancels id rowId. The full-screen intent lets the alarm screen open directly.
            Notification notification= new NotificationCompat.Builder(context)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(StaticCollection.setDateText(context,intent.getStringExtra("date")) + " @ " + StaticCollection.setTimeText(context,intent.getStringExtra("time")))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_alarm_white_24dp)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setCategory(Notification.CATEGORY_ALARM)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setFullScreenIntent(pendingIntent,true)
                    .addAction(android.R.drawable.ic_menu_close_clear_cancel, context.getString(R.string.dismiss), pendingDismissAlarmIntent)
                    .build();

            NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(intent.getIntExtra("rowId",-1),notification);
            //starting the alarm service
            Intent alarmServiceIntent=new Intent(context,AlarmService.class);

            // From Oreo on, a background component must use startForegroundService rather than
            // startService.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                context.startForegroundService(alarmServiceIntent);
            }else{
                context.startService(alarmServiceIntent);
            }



        }else if (intent.getStringExtra("type").equals("Reminder") && isCorrectDay){

            Intent i= new Intent(context,DetailsActivity.class);

            // NO_HISTORY keeps DetailsActivity out of the back stack once the user leaves it.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            i.putExtra("rowId",intent.getIntExtra("rowId",-1));
            PendingIntent pendingIntent = PendingIntent.getActivity(context,intent.getIntExtra("rowId",-1),i, PendingIntent.FLAG_UPDATE_CURRENT);

            // Auto-cancels on tap. The sound comes from the "reminder_sound" preference, with the
            // system notification sound URI as the fallback.
            Notification notification= new NotificationCompat.Builder(context)
                    .setContentTitle(intent.getStringExtra("title"))
                    .setContentText(StaticCollection.setDateText(context,intent.getStringExtra("date")) + " @ " + StaticCollection.setTimeText(context,intent.getStringExtra("time")))
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_notifications_white_24dp)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setSound(Uri.parse(sharedPreferences.getString("reminder_sound","content://settings/system/notification_sound")))
                    .setCategory(Notification.CATEGORY_REMINDER)
                    .build();

            NotificationManager notificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(intent.getIntExtra("rowId",-1),notification);
        }

        // Releases the lock taken at the top once both notification paths are done.
        WakeLocker.release();
    }

}
