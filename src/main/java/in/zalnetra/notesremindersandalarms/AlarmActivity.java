/*
 * Shows a full-screen alarm screen for one notes-table row, picked by the "rowId" extra, over the
 * lock screen. onCreate reads that row through DataBaseHelper to fill the title, content, done
 * flag and next-alarm line. The date and time shown at the top come from extras AlarmReceiver put
 * on the intent, not from the row. The like button writes the done flag back with updateDone.
 * Sliding the stopper cancels the notification posted under rowId, stops AlarmService and closes
 * the screen. Back presses are ignored, so the slider is the only exit.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.ncorti.slidetoact.SlideToActView;

import org.jetbrains.annotations.NotNull;

public class AlarmActivity extends AppCompatActivity {
    /**
     * Empty defaults keep the repeat check and setText calls below working when the query throws
     * or finds no row.
     */
    String title="";
    String content="";
    String date="";
    String time="";
    String type="";
    String repeat="";
    String repeatInterval="";
    String picLocation="";
    /**
     * 1 means the entry is marked done and drives the like button's initial state.
     */
    int done=0;
    private SQLiteDatabase db;
    private Cursor cursor;
    SharedPreferences sharedPreferences;
    /**
     * Only one of the two sliders is looked up: SlideButton below Lollipop, SlideToActView from
     * Lollipop on.
     */
    SlideButton slideButton;
    SlideToActView slideButtonGithub;
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the screen show over the keyguard, wake the display and keep it on while
        // the alarm rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_alarm);
        TextView alarmOffDate=findViewById(R.id.alarmOffDate);
        TextView alarmOffTime=findViewById(R.id.alarmOffTime);
        TextView alarmOffNextAlarm=findViewById(R.id.alarmOffNextAlarm);
        TextView alarmOffTitle=findViewById(R.id.alarmOffTitle);
        TextView alarmOffContent=findViewById(R.id.alarmOffContent);
        final LikeButton doneLikeButton=findViewById(R.id.likeButtonAlarm);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to -1 when the extra is missing; the fields then keep their defaults if no
        // row matches.
        final int rowId=getIntent().getIntExtra("rowId",-1);

        try {
            SQLiteOpenHelper dataBaseHelper = new DataBaseHelper(this);
            db = dataBaseHelper.getReadableDatabase();
            // The column order here fixes the indexes 0 to 7 read below, so both must change
            // together.
            cursor = db.query("NOTESTABLE",
                    new String[]{"TITLE", "CONTENT", "DATE", "TIME", "TYPE", "DONE", "REPEAT", "PICLOCATION"},
                    "_id = ?",
                    new String[]{Integer.toString(rowId)},
                    null, null, null);

            // moveToFirst is false when no row has this _id, leaving every field at its default.
            if (cursor.moveToFirst()) {
                title = cursor.getString(0);
                content = cursor.getString(1);
                date = cursor.getString(2);
                time = cursor.getString(3);
                type = cursor.getString(4);
                done = cursor.getInt(5);
                repeat = cursor.getString(6);
                picLocation = cursor.getString(7);
            }
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            // On a database error the screen still opens, with empty title and content.
            Toast.makeText(this,"Database Unavailable",Toast.LENGTH_SHORT).show();
        }

        // For repeating entries, AlarmReceiver has already moved DATE/TIME forward before posting
        // the notification that opens this screen. So the row holds the next firing time, shown in
        // the chosen formats. With an empty repeat value the line still shows, with "N/A".
        if (repeat.contains("No Repeat")){
            alarmOffNextAlarm.setVisibility(View.GONE);
        }else{
            alarmOffNextAlarm.setText(getString(R.string.next_alarm) + " : " + StaticCollection.setDateText(this, date) + " @ " + StaticCollection.setTimeText(this, time));
        }
        // These extras hold the time that just fired, while the next-alarm line shows the row's
        // stored time.
        alarmOffDate.setText(StaticCollection.setDateText(this,getIntent().getStringExtra("dateFromAlarmReceiver")));
        alarmOffTime.setText(StaticCollection.setTimeText(this,getIntent().getStringExtra("timeFromAlarmReceiver")));
        alarmOffTitle.setText(title);
        alarmOffContent.setText(content);
        // Sets the initial state without a click, so the listener below writes only on user taps.
        doneLikeButton.setLiked(done==1);

        doneLikeButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Each tap opens a fresh helper and writes the done flag at once, with no save
                // step.
                new DataBaseHelper(AlarmActivity.this).updateDone(rowId, 1);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                new DataBaseHelper(AlarmActivity.this).updateDone(rowId, 0);
            }
        });

        if (Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP){
            slideButton=findViewById(R.id.stopAlarmSlider);
            slideButton.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Show the "alarm off" thumb once the slider is pulled far enough
                    if (progress >= 70){
                        // Progress of 70 or more shows the alarm-off icon, and anything lower
                        // restores the alarm icon. For example, 69 keeps the alarm thumb and 70
                        // swaps it.
                        setThumb(0);
                    } else{
                        setThumb(1);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //do nothing for now
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //do nothing for now
                }
            });
            // Runs when SlideButton reports a finished slide; progress changes alone only swap the
            // thumb.
            slideButton.setSlideButtonListener(new SlideButton.SlideButtonListener() {
                @Override
                public void handleSlide() {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // Uses the same rowId that AlarmReceiver used as the notification id, so the
                    // ongoing alarm notification is removed.
                    notificationManager.cancel(getIntent().getIntExtra("rowId",-1));
                    Intent intent = new Intent(AlarmActivity.this,AlarmService.class);
                    // Stops the AlarmService that AlarmReceiver started when the alarm fired.
                    stopService(intent);
                    finish();
                    Toast.makeText(AlarmActivity.this,"Alarm Stopped",Toast.LENGTH_SHORT).show();

                }
            });

        } else {
            slideButtonGithub=findViewById(R.id.stopAlarmSliderGithub);
            slideButtonGithub.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(@NotNull SlideToActView view) {
                    // Same stop sequence as the SlideButton path: cancel the rowId notification,
                    // stop AlarmService, then finish.
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(getIntent().getIntExtra("rowId",-1));
                    Intent intent = new Intent(AlarmActivity.this,AlarmService.class);
                    stopService(intent);
                    finish();
                    Toast.makeText(AlarmActivity.this,"Alarm Stopped",Toast.LENGTH_SHORT).show();

                }
            });
        }

    }

    /**
     * 1 sets the alarm icon on slideButton and 0 the alarm-off icon; any other value leaves the
     * thumb unchanged. Context.getDrawable(int) exists only from Lollipop, so older versions go
     * through ContextCompat.
     */
    public void setThumb(int on1Off0){
        if (on1Off0 ==1){
            if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                Drawable icon = getDrawable(R.drawable.ic_alarm_black_48dp);
                slideButton.setThumb(icon);
            }else{
                Drawable icon = ContextCompat.getDrawable(this,R.drawable.ic_alarm_black_48dp);
                slideButton.setThumb(icon);
            }

        } else if (on1Off0 ==0){
            if ( Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                Drawable icon = getDrawable(R.drawable.ic_alarm_off_black_48dp);
                slideButton.setThumb(icon);
            }else{
                Drawable icon = ContextCompat.getDrawable(this,R.drawable.ic_alarm_off_black_48dp);
                slideButton.setThumb(icon);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the navigation bar on every resume. On KitKat and later it is replaced with sticky
        // immersive mode, so a swipe shows the bar only briefly.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * The empty body swallows Back so the alarm cannot be left without sliding.
     */
    @Override
    public void onBackPressed() {

    }
}
