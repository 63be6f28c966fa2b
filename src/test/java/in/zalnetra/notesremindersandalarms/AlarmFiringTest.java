/*
 * Exercises what happens when a scheduled entry fires. schedule inserts a row and hands it to
 * StaticCollection.setAlarm exactly as the editor would. fire finds the PendingIntent that the
 * shadow AlarmManager recorded for that row, broadcasts a copy of its intent and drains the main
 * looper. The tests then check the stored date and time, the posted notification, the next trigger
 * time, the wake lock, the services started or stopped, and the alarm screen. All helpers share
 * one application context, and every entry is dated in 2098 so it lies ahead of the run, which the
 * boot test contrasts with a 2020 row.
 */
package in.zalnetra.notesremindersandalarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ncorti.slidetoact.SlideToActView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmFiringTest {
    /**
     * Every helper and test goes through this one context, so rows, alarms and notifications land
     * in the same shadowed services.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Saves a row and schedules it as SaveActivity does, for the given moment. */
    int schedule(String type, String title, Calendar when, String repeat, int interval) {
        // These are the stored formats, for example at(2098, 4, 6, 7, 30) is saved as "06/05/2098"
        // and "07:30".
        String date = new SimpleDateFormat("dd/MM/yyyy").format(when.getTime());
        String time = new SimpleDateFormat("HH:mm").format(when.getTime());
        int id = new DataBaseHelper(app).insertRecord(title, "", date, time, type, repeat, interval, "");
        // The returned row id is both the "rowId" extra that scheduled searches for and the id the
        // notification is read back under.
        StaticCollection.setAlarm(id, app, AlarmReceiver.class, type, title, "", date, time, repeat, interval, when);
        return id;
    }

    /**
     * Returns the first scheduled alarm whose intent carries this "rowId", or null; the default of
     * -1 never matches an inserted id.
     */
    static ShadowAlarmManager.ScheduledAlarm scheduled(int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : SaveActivityTest.alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("rowId", -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    /** Delivers the row's scheduled broadcast as the system does when its time comes: a copy of its intent. */
    void fire(int id) {
        // scheduled(id) must find an alarm here, or this throws; idling the main looper lets the
        // receiver's queued work finish before any assertion.
        app.sendBroadcast(new Intent(shadowOf(scheduled(id).operation).getSavedIntent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month counts from 0, so at(2098, 4, 6, 7, 30) is 6 May 2098 at 07:30. Seconds and
     * milliseconds are zeroed so trigger times compare exactly with getTriggerAtMs.
     */
    static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hour, minute, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Picks indices 2 and 3 of the row array, which the tests compare as the stored date and time.
     */
    String[] dateAndTime(int id) {
        String[] row = SaveActivityTest.row(id);
        return new String[]{row[2], row[3]};
    }

    Notification notification(int id) {
        // Looks the notification up under the row id and returns null when none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void aReminderNotifiesAndStoresAndSchedulesItsNextDay() {
        // 6 May at 07:30 with a daily repeat of 1: after firing, the row holds 07/05/2098 07:30
        // and the new trigger is one day after the first.
        Calendar when = at(2098, 4, 6, 7, 30);
        int id = schedule("Reminder", "Walk", when, "Day", 1);
        fire(id);

        Notification notification = notification(id);
        assertEquals("Walk", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Walk", DetailsActivityTest.text(Robolectric.buildActivity(DetailsActivity.class, open).setup().get(), R.id.titleDetails));
        assertEquals("07/05/2098 07:30", String.join(" ", dateAndTime(id)));
        when.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(when.getTimeInMillis(), scheduled(id).getTriggerAtMs());
        // The wake lock taken while handling the fire must be let go once it is done.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void nextOccurrenceRules() {
        // "Minutes" with 15 moves 07:30 to 07:45 on the same day, and with 1 moves it to 07:31.
        int minutes = schedule("Reminder", "Stretch", at(2098, 4, 6, 7, 30), "Minutes", 15);
        fire(minutes);
        assertEquals("06/05/2098 07:45", String.join(" ", dateAndTime(minutes)));

        int everyMinute = schedule("Reminder", "Breathe", at(2098, 4, 6, 7, 30), "Minutes", 1);
        fire(everyMinute);
        assertEquals("06/05/2098 07:31", String.join(" ", dateAndTime(everyMinute)));

        // "Months" with 2 from 31 January gives 31 March, since March has 31 days and no day has
        // to be cut.
        int months = schedule("Reminder", "Rent", at(2098, 0, 31, 9, 0), "Months", 2);
        fire(months);
        assertEquals("31/03/2098 09:00", String.join(" ", dateAndTime(months)));

        // "No Repeat" still notifies but leaves the stored moment alone, and the scheduled alarm
        // is the very same object, so nothing new was scheduled.
        int once = schedule("Reminder", "Once", at(2098, 4, 6, 7, 30), "No Repeat", 1);
        ShadowAlarmManager.ScheduledAlarm onlyAlarm = scheduled(once);
        fire(once);
        assertEquals("06/05/2098 07:30", String.join(" ", dateAndTime(once)));
        assertTrue(notification(once) != null);
        assertSame(onlyAlarm, scheduled(once));
    }

    @Test
    public void weekdaysNotifyOnlyOnAChosenDayButAlwaysMoveOn() {
        String[] days = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so subtracting 1 indexes days[]. The
        // chosen day is the day the test runs, not the weekday of the stored date.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // A weekday repeat is a list such as "MON, " with a trailing separator and an interval of
        // 0.
        int chosen = schedule("Reminder", "Chosen", at(2098, 4, 6, 7, 30), days[today] + ", ", 0);
        fire(chosen);
        assertTrue(notification(chosen) != null);
        assertEquals("07/05/2098 07:30", String.join(" ", dateAndTime(chosen)));

        // The following weekday is not today, so no notification appears, yet the row still moves
        // on a day and is scheduled for 7 May at 07:30.
        int other = schedule("Reminder", "Other", at(2098, 4, 6, 7, 30), days[(today + 1) % 7] + ", ", 0);
        fire(other);
        assertNull(notification(other));
        assertEquals("07/05/2098 07:30", String.join(" ", dateAndTime(other)));
        assertEquals(at(2098, 4, 7, 7, 30).getTimeInMillis(), scheduled(other).getTriggerAtMs());
    }

    /** Fires an Alarm row and returns its notification. */
    Notification ring(int id) {
        // Registers the default alarm sound with the shadow player so that AlarmService can set it
        // as its source and prepare it without an error.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        fire(id);
        return notification(id);
    }

    @Test
    public void anAlarmRingsWithAFullScreenNotificationAndSound() {
        // An alarm's notification opens AlarmActivity full screen, has "Dismiss" as its first
        // action and starts AlarmService.
        int id = schedule("Alarm", "Wake up", at(2098, 4, 6, 6, 0), "No Repeat", 1);
        Notification notification = ring(id);
        assertEquals(AlarmActivity.class.getName(), shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Dismiss", notification.actions[0].title.toString());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        // The service is driven by hand with the intent that was started; destroying it must
        // release the player and set the field back to null.
        ServiceController<AlarmService> controller = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
        AlarmService service = controller.get();
        assertTrue(service.mediaPlayer.isPlaying());
        assertTrue(service.mediaPlayer.isLooping());
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
        controller.destroy();
        assertNull(service.mediaPlayer);
    }

    @Test
    public void twoRingingAlarmsKeepTheirOwnIntents() {
        // A second alarm ringing must neither replace the first notification's row id nor cancel
        // its dismiss action.
        int first = schedule("Alarm", "First", at(2098, 4, 6, 6, 0), "No Repeat", 1);
        Notification notification = ring(first);
        ring(schedule("Alarm", "Second", at(2098, 4, 6, 6, 5), "No Repeat", 1));
        assertEquals(first, shadowOf(notification.contentIntent).getSavedIntent().getIntExtra("rowId", -1));
        assertFalse(shadowOf(notification.actions[0].actionIntent).isCanceled());
    }

    @Test
    public void theAlarmScreenShowsTheEntryAndSlidingStopsIt() {
        // A daily alarm: the screen shows the fired date and time and the next one a day later,
        // 07/05/2098 at 06:00 AM, and the like button sets DONE to 1.
        int id = schedule("Alarm", "Wake up", at(2098, 4, 6, 6, 0), "Day", 1);
        Notification notification = ring(id);
        ActivityController<AlarmActivity> controller = Robolectric.buildActivity(AlarmActivity.class,
                shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();
        AlarmActivity activity = controller.get();
        assertEquals("Wake up", DetailsActivityTest.text(activity, R.id.alarmOffTitle));
        assertEquals("06/05/2098", DetailsActivityTest.text(activity, R.id.alarmOffDate));
        assertEquals("06:00 AM", DetailsActivityTest.text(activity, R.id.alarmOffTime));
        assertEquals("Next Alarm : 07/05/2098 @ 06:00 AM", DetailsActivityTest.text(activity, R.id.alarmOffNextAlarm));
        activity.findViewById(R.id.likeButtonAlarm).performClick();
        assertEquals(1, DetailsActivityTest.done(id));

        // Back is swallowed, so the alarm screen can only be left by sliding.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        SlideToActView slider = activity.findViewById(R.id.stopAlarmSliderGithub);
        // Measures and lays out the window at 480 by 800 so the slider has a real width and height
        // before the touches.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // Presses near the thumb at half the height, drags to the right edge and lets go, a full
        // slide; after idling the screen finishes, the notification is gone and AlarmService is
        // stopped.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, slider.getHeight() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, slider.getWidth(), y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertNull(notification(id));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dismissFromTheNotificationStopsTheAlarm() throws Exception {
        int id = schedule("Alarm", "Wake up", at(2098, 4, 6, 6, 0), "No Repeat", 1);
        // The dismiss action targets DismissAlarmService; its onHandleIntent is called directly on
        // the test thread.
        Intent dismiss = shadowOf(ring(id).actions[0].actionIntent).getSavedIntent();
        assertEquals(DismissAlarmService.class.getName(), dismiss.getComponent().getClassName());
        DismissAlarmService service = Robolectric.buildIntentService(DismissAlarmService.class, dismiss).create().get();
        service.onHandleIntent(dismiss);
        assertNull(notification(id));
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void afterBootOnlyFutureRemindersAndAlarmsAreScheduledAgain() {
        // Four rows: a future alarm, a past reminder, a note and a later daily reminder; only the
        // first and the last should be scheduled again, in that order.
        DataBaseHelper db = new DataBaseHelper(app);
        int future = db.insertRecord("Future", "", "06/05/2098", "07:30", "Alarm", "No Repeat", 1, "");
        db.insertRecord("Past", "", "06/05/2020", "07:30", "Reminder", "No Repeat", 1, "");
        db.insertRecord("Note", "", "06/05/2098", "07:30", "Note", "No Repeat", 1, "");
        int later = db.insertRecord("Later", "", "08/05/2098", "07:30", "Reminder", "Day", 1, "");

        // The boot broadcast only starts BootService, so the test builds that service and calls
        // its onHandleIntent itself.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(BootService.class, started).create().get().onHandleIntent(started);

        java.util.List<ShadowAlarmManager.ScheduledAlarm> alarms = SaveActivityTest.alarms().getScheduledAlarms();
        assertEquals(2, alarms.size());
        assertEquals(future, shadowOf(alarms.get(0).operation).getSavedIntent().getIntExtra("rowId", -1));
        assertEquals(at(2098, 4, 6, 7, 30).getTimeInMillis(), alarms.get(0).getTriggerAtMs());
        assertEquals(later, shadowOf(alarms.get(1).operation).getSavedIntent().getIntExtra("rowId", -1));
    }
}
