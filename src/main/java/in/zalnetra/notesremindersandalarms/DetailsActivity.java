/*
 * Shows one stored record, chosen by the rowId extra, and lets the user mark it done, edit it,
 * share it or delete it. onCreate reads the nine display columns for that _id in one query, copies
 * them into fields, fills the views, and wires the like button to DataBaseHelper.updateDone. Those
 * copied fields then feed the intent sent to SaveActivity, the share text and the delete flow. The
 * delete flow removes the row, cancels the record's alarm broadcast and restarts MainActivity with
 * details of what was deleted. onResume hides the edit button and brings it back with an animation
 * half a second later.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.like.LikeButton;
import com.like.OnLikeListener;

public class DetailsActivity extends AppCompatActivity {

    TextView titleDetails, contentDetails, detailsDateTextView, detailsTimeTextView, detailsRepeatTextView;
    /**
     * Copies of the row's columns. They stay null when no row matches rowId, and the edit, share
     * and delete handlers all read them from here.
     */
    String titleDetailsText, contentDetailsText, dateDetailsText, timeDetailsText, typeDetailsText,
            repeatDetailsText, picLocationDetailsText;
    /**
     * rowId is both the table _id and the request code of the alarm PendingIntent that is
     * cancelled on delete.
     */
    int rowId, doneDetailsInt, repeatIntervalDetailsInt;
    FloatingActionButton fab;
    private DataBaseHelper dbHelper;
    private SQLiteDatabase db;
    private Cursor cursor;
    View switchView;
    LikeButton doneLikeButtonDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        Toolbar toolbar = findViewById(R.id.toolbarDetails);
        titleDetails = findViewById(R.id.titleDetails);
        contentDetails = findViewById(R.id.contentDetails);
        // switchView refers to the same view as contentDetails.
        switchView = findViewById(R.id.contentDetails);
        detailsTimeTextView = findViewById(R.id.detailsTimeTextView);
        detailsDateTextView = findViewById(R.id.detailsDateTextView);
        detailsRepeatTextView = findViewById(R.id.detailsRepeatTextView);
        fab = findViewById(R.id.fabEdit);
        doneLikeButtonDetails = findViewById(R.id.likeButtonDetails);

        dbHelper = new DataBaseHelper(this);
        // 0 is the fallback when the extra is missing; AUTOINCREMENT ids start at 1, so no row
        // matches it and the fields stay unset.
        rowId = getIntent().getIntExtra("rowId", 0);

        try {
            // A separate helper opens the read connection held in db, which is closed after the
            // query; dbHelper above is kept for the delete.
            SQLiteOpenHelper databaseHelper = new DataBaseHelper(this);
            db = databaseHelper.getReadableDatabase();

            // Columns come back in this array's order, so the positional indices 0 to 8 below
            // depend on it: adding or reordering a column means shifting every later index.
            cursor = db.query(DataBaseHelper.NOTES_TABLE_NAME, new String[] {DataBaseHelper.NOTES_COLUMN_TITLE,
                    DataBaseHelper.NOTES_COLUMN_CONTENT, DataBaseHelper.NOTES_COLUMN_DATE,
                    DataBaseHelper.NOTES_COLUMN_TIME, DataBaseHelper.NOTES_COLUMN_TYPE,
                    DataBaseHelper.NOTES_COLUMN_DONE, DataBaseHelper.NOTES_COLUMN_REPEAT,
                    DataBaseHelper.NOTES_COLUMN_REPEAT_INTERVAL, DataBaseHelper.NOTES_PIC_LOCATION},
                    "_id = ?", new String[] {Integer.toString(rowId)},
                    null, null, null);
            // _id is unique, so at most one row returns. If none does, the views keep their layout
            // text and setSupportActionBar is never called.
            if (cursor.moveToFirst()) {
                titleDetailsText = cursor.getString(0);
                contentDetailsText = cursor.getString(1);
                dateDetailsText = cursor.getString(2);
                timeDetailsText = cursor.getString(3);
                typeDetailsText = cursor.getString(4);
                doneDetailsInt = cursor.getInt(5);
                repeatDetailsText = cursor.getString(6);
                repeatIntervalDetailsInt = cursor.getInt(7);
                picLocationDetailsText = cursor.getString(8);
                titleDetails.setText(titleDetailsText);
                contentDetails.setText(contentDetailsText);

                // DONE is stored as 0 or 1, and only 1 shows as liked.
                doneLikeButtonDetails.setLiked(doneDetailsInt == 1);
                // Each toggle writes straight to the table through a new helper, so the done state
                // persists without a save step.
                doneLikeButtonDetails.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        new DataBaseHelper(DetailsActivity.this).updateDone(rowId, 1);
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        new DataBaseHelper(DetailsActivity.this).updateDone(rowId, 0);
                    }
                });

                toolbar.setTitle(typeDetailsText);
                setSupportActionBar(toolbar);

                detailsDateTextView.setText(StaticCollection.setDateText(this, dateDetailsText));
                detailsTimeTextView.setText(StaticCollection.setTimeText(this, timeDetailsText));
                // Notes get no repeat line; for other types the text depends on REPEAT and
                // REPEATINTERVAL.
                if (typeDetailsText.equals("Note")) {
                    detailsRepeatTextView.setVisibility(View.GONE);
                } else {
                    // "No Repeat" is the schema default for REPEAT, so rows never given a repeat
                    // value land here.
                    if (repeatDetailsText.contains("No Repeat")) {
                        detailsRepeatTextView.setText(getString(R.string.no_repeat));
                    } else {
                        // Interval 1 shows "every" plus REPEAT, interval 0 shows a day list, and
                        // any other value n shows "every n" plus REPEAT. For example, interval 3
                        // with REPEAT X reads as the repeat_every string, then 3, then X.
                        if (repeatIntervalDetailsInt == 1) {
                            detailsRepeatTextView.setText(getString(R.string.repeat_every) + " " +
                                    repeatDetailsText);
                        } else if (repeatIntervalDetailsInt == 0) {
                            // Drops the last two characters of REPEAT before showing the day list;
                            // a stored value 10 characters long shows its first 8.
                            detailsRepeatTextView.setText(getString(R.string.repeat) + " " +
                                    getString(R.string.on_days) + "\n" +
                                    repeatDetailsText.substring(0, repeatDetailsText.length()-2));
                        } else {
                            detailsRepeatTextView.setText(getString(R.string.repeat_every) + " " +
                                    repeatIntervalDetailsInt + " " + repeatDetailsText);

                        }
                    }
                }
            }
            // Reached only when the query succeeded; the catch below leaves the cursor and
            // connection to the helper's finalize.
            cursor.close();
            db.close();
        } catch (SQLiteException e) {
            // On failure, every detail field stays null and the views keep their layout text.
            Toast.makeText(this, "Database Unavailable", Toast.LENGTH_SHORT).show();
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras come from the values read in onCreate, not from a fresh query, so
                // SaveActivity receives what was on screen along with the row's _id.
                Intent saveIntent = new Intent(DetailsActivity.this, SaveActivity.class);

                //Pass id, title, content, time, date, type, repeat and attachment to the SaveActivity
                saveIntent.putExtra("ID", rowId);
                saveIntent.putExtra("title", titleDetailsText);
                saveIntent.putExtra("content", contentDetailsText);
                saveIntent.putExtra("time", timeDetailsText);
                saveIntent.putExtra("date", dateDetailsText);
                saveIntent.putExtra("type", typeDetailsText);
                saveIntent.putExtra("repeat", repeatDetailsText);
                saveIntent.putExtra("repeatInterval", repeatIntervalDetailsInt);
                saveIntent.putExtra("picLocation", picLocationDetailsText);

                startActivity(saveIntent);
            }
        });

        // The action bar is null when no row matched, because setSupportActionBar was skipped in
        // that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.details, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.actionDeleteDetails){
            // Deletion only starts when the user confirms in the dialog.
            AlertDialog diaBox = askOptionsForDelete();
            diaBox.show();
        } else if (item.getItemId() == R.id.actionShareDetails) {
            // Types other than Note start with a "date @ time" line, followed by labelled title
            // and content lines. For date D and time T the text is D @ T, a newline, the title
            // label and title, a newline, then the content label and content.
            String shareData = "";

            if (!typeDetailsText.equals("Note")) {
                shareData += dateDetailsText + " @ " +
                        timeDetailsText + "\n";
            }
            shareData += getResources().getString(R.string.title) + ": ";
            shareData += titleDetailsText + "\n";
            shareData += getResources().getString(R.string.content) + ": ";
            shareData += contentDetailsText;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareData);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
        } else {
            // Other items, such as the up arrow, fall through to the superclass.
            return super.onOptionsItemSelected(item);
        }
        // Delete and share both report the item as handled.
        return true;
    }

    /**
     * Builds the confirmation dialog but does not show it; the caller calls show.
     */
    private AlertDialog askOptionsForDelete() {
        return new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to Delete")
                .setIcon(R.drawable.ic_delete_black_24dp)
                .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // dbHelper opens and closes its own writable connection for the delete.
                        if (dbHelper.deleteRecord(rowId)) {
                            //cancel alarm
                            Intent intent = new Intent(DetailsActivity.this, AlarmReceiver.class);
                            // Rebuilding a PendingIntent with AlarmReceiver and request code rowId
                            // lets AlarmManager.cancel remove any alarm registered with an equal
                            // intent and code. If none exists, cancel does nothing, as for a plain
                            // note.
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(DetailsActivity.this,
                                    rowId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                            alarmManager.cancel(pendingIntent);

                            //pass the deleted note's details to the main activity
                            Intent mainActivityIntent = new Intent(DetailsActivity.this, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK empties the back stack, so Back
                            // cannot return to the details of a record that no longer exists.
                            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // The record type goes to MainActivity as typeForTab whatever the OS
                            // version.
                            mainActivityIntent.putExtra("typeForTab", typeDetailsText);

                            //if OS is under lollipop then show toast or else pass the details for the Alerter
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                Toast.makeText(DetailsActivity.this, typeDetailsText + " Deleted",
                                        Toast.LENGTH_LONG).show();
                            } else {
                                // Date and time are formatted here with StaticCollection, so
                                // MainActivity receives display text rather than stored values.
                                mainActivityIntent.putExtra("typeForAlerter", typeDetailsText);
                                mainActivityIntent.putExtra("saveToast", "Deleted");
                                mainActivityIntent.putExtra("saveTitle", titleDetailsText);
                                mainActivityIntent.putExtra("saveDate", StaticCollection.setDateText(DetailsActivity.this,
                                        dateDetailsText));
                                mainActivityIntent.putExtra("saveTime", StaticCollection.setTimeText(DetailsActivity.this,
                                        timeDetailsText));
                            }
                            startActivity(mainActivityIntent);
                        } else {
                            Toast.makeText(DetailsActivity.this, "Deletion Unsuccessful",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Runs after either branch, so the dialog closes whether or not
                        // MainActivity was started.
                        dialog.dismiss();
                    }
                })



                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog; nothing is deleted.
                        dialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is hidden on each resume and re-animated afterwards.
        fab.hide();
        // A Handler created here binds to the main looper, so the runnable runs on the UI thread
        // 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //show FAB on UiThread
                Animation fabOpenMain = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open_main);
                fab.setAnimation(fabOpenMain);
                fab.show();
            }
        }, 500);
    }

}
