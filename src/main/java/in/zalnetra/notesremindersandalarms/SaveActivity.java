/*
 * Screen for creating or editing a note, reminder or alarm. The "type" extra picks the kind, and a
 * non-null "title" extra switches to edit mode, which preloads the fields from the extras. The
 * shared calendar field holds the chosen date and time. The date and time pickers write to it,
 * databaseWork stores it, and the save button passes it to StaticCollection.setAlarm. The repeat
 * rule is kept in two fields whose meaning depends on the interval. The repeat, day-picker and
 * custom-repeat dialogs keep these fields and the two sets of labels (main screen and bottom-sheet
 * picker) in step.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class SaveActivity extends AppCompatActivity {
    TextView saveDateTextView, saveTimeTextView, saveRepeatTextView, pickerDateTextView, pickerTimeTextView, pickerRepeatTextView;
    FloatingActionButton fab, pickerFab;
    EditText saveTitleText, saveContentText;
    /**
     * Single source of the date and time to save. It starts at the current moment and onCreate
     * moves it five minutes ahead (or to the edited record's stored time). The pickers change only
     * the fields they own.
     */
    Calendar calendar = Calendar.getInstance();
    DialogPlus dialogPlus;
    LinearLayout contentSaveLayout;
    /**
     * Repeat encoding, read together with repeatIntervalToBeSaved. Interval 1 means the text is
     * one entry of repeat_array, including "No Repeat". Interval 0 means a weekday list where each
     * day is followed by ", ". An interval of 2 or more means the text is a unit from
     * custom_repeat_dialog_array.
     */
    String repeatToBeSaved = "No Repeat";
    int repeatIntervalToBeSaved = 1;
    Intent parentIntent;
    /**
     * Suffix for the confirmation message; databaseWork changes it to " Updated" in edit mode, so
     * it must run before this value is read.
     */
    String saveToast = " Saved";
    /**
     * Holds the value returned by insertRecord or updateRecord. It is used as the alarm id and
     * passed on to MainActivity.
     */
    int insertedId;
    String typeForAlerter = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        Toolbar toolbarSave = findViewById(R.id.toolbarSave);
        parentIntent = getIntent();
        // The "type" extra is dereferenced without a null check here and in many later places, so
        // the caller must always supply it.
        toolbarSave.setTitle(parentIntent.getStringExtra("type"));
        setSupportActionBar(toolbarSave);
        saveTimeTextView = findViewById(R.id.saveTimeTextView);
        saveDateTextView = findViewById(R.id.saveDateTextView);
        saveRepeatTextView = findViewById(R.id.saveRepeatTextView);
        saveTitleText = findViewById(R.id.saveTitleText);
        saveContentText = findViewById(R.id.saveContentText);
        fab = findViewById(R.id.fab);
        pickerFab = findViewById(R.id.pickerFab);
        // Default time is five minutes from now; Calendar.add carries over, so 23:58 on the last
        // day of a month becomes 00:03 on the next day.
        calendar.add(Calendar.MINUTE, 5);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        // Hour and minute are joined without zero padding (9:05 gives "9:5");
        // StaticCollection.setTimeText turns this into the displayed text.
        saveTimeTextView.setText(StaticCollection.setTimeText(SaveActivity.this, hour + ":" + minute));
        // Calendar.MONTH is zero-based, so one is added for display: March is month 2 and is shown
        // as 3.
        saveDateTextView.setText(StaticCollection.setDateText(SaveActivity.this, day + "/" + (month + 1) + "/" + year));
        saveRepeatTextView.setText(R.string.no_repeat);
        if (parentIntent.getStringExtra("type").equals("Note")) {
            saveRepeatTextView.setVisibility(View.GONE);
        }
        typeForAlerter = parentIntent.getStringExtra("type");
        // A title extra marks edit mode; databaseWork repeats the same null check to choose update
        // over insert.
        if (parentIntent.getStringExtra("title") != null) {
            saveTitleText.setText(parentIntent.getStringExtra("title"));
            saveContentText.setText(parentIntent.getStringExtra("content"));
            repeatToBeSaved = parentIntent.getStringExtra("repeat");
            repeatIntervalToBeSaved = parentIntent.getIntExtra("repeatInterval", 1);
            saveTimeTextView.setText(StaticCollection.setTimeText(SaveActivity.this, parentIntent.getStringExtra("time")));
            saveDateTextView.setText(StaticCollection.setDateText(SaveActivity.this, parentIntent.getStringExtra("date")));
            // The label mirrors the repeat encoding. "No Repeat" wins first, then interval 1 shows
            // a single unit, interval 0 shows the day list, and anything else shows the interval
            // and unit.
            if (repeatToBeSaved.contains("No Repeat")) {
                saveRepeatTextView.setText(getString(R.string.no_repeat));
            } else if (repeatIntervalToBeSaved == 1) {
                saveRepeatTextView.setText(getString(R.string.repeat_every) + " " + repeatToBeSaved);
            } else if (repeatIntervalToBeSaved == 0) {
                // Drops the trailing ", " left by setRepeatToBeSaved, so a stored list ending in
                // "FRI, " is shown ending in "FRI".
                saveRepeatTextView.setText(getString(R.string.repeat) + " " + getString(R.string.on_days) + "\n" + repeatToBeSaved.substring(0, repeatToBeSaved.length() - 2));
            } else {
                saveRepeatTextView.setText(getString(R.string.repeat_every) + " " + repeatIntervalToBeSaved + " " + repeatToBeSaved);
            }
            try {
                // Uses the same patterns that databaseWork writes with, so a stored "05/03/2024"
                // and "7:05" become that date at 07:05. If parsing fails, only the stack trace is
                // printed and calendar keeps the five-minutes-ahead default.
                Date dateEdit = new SimpleDateFormat("dd/MM/yyyy HH:mm").parse(parentIntent.getStringExtra("date") + " " + parentIntent.getStringExtra("time"));
                calendar.setTime(dateEdit);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An empty title blocks saving. The field shows an error, takes focus and asks for
                // the soft keyboard, and nothing is written.
                if (saveTitleText.getText().toString().equals("")) {
                    saveTitleText.setError(getResources().getString(R.string.field_required));
                    saveTitleText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(saveTitleText, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    Calendar now = Calendar.getInstance();
                    Date today = now.getTime();
                    Date dateAndTimeSpecified = calendar.getTime();
                    // The past-time warning applies only to reminder and alarm types; a Note saves
                    // with any date.
                    if (dateAndTimeSpecified.before(today) && !parentIntent.getStringExtra("type").equals("Note")) {
                        new AlertDialog.Builder(SaveActivity.this)
                                .setTitle("Date and Time is in past.")
                                .setMessage("The Alarm or Notification will never go off, do you still want to save?")
                                .setIcon(R.drawable.ic_error_black_24dp)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // This path saves and restarts MainActivity with a cleared
                                        // task. Unlike the other branch, it adds no extras and
                                        // does not call setAlarm.
                                        databaseWork();
                                        Intent intent = new Intent(SaveActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create()
                                .show();
                    } else {
                        // Must run before the extras and setAlarm below, because it sets
                        // insertedId and, in edit mode, saveToast.
                        databaseWork();
                        Intent intent = new Intent(SaveActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        // Below Lollipop the confirmation is a toast shown here. On newer
                        // versions, the text and record details go to MainActivity as extras
                        // instead.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            Toast.makeText(SaveActivity.this, typeForAlerter + " " + saveToast, Toast.LENGTH_LONG).show();
                        } else {
                            intent.putExtra("typeForAlerter", typeForAlerter);
                            intent.putExtra("saveToast", saveToast);
                            intent.putExtra("saveDate", saveDateTextView.getText().toString());
                            intent.putExtra("saveTime", saveTimeTextView.getText().toString());
                            intent.putExtra("saveTitle", saveTitleText.getText().toString());
                            intent.putExtra("insertedIDForAlerter", insertedId);//Will be there for Update also
                        }
                        // Added on every API level, unlike the alerter extras above.
                        intent.putExtra("typeForTab", typeForAlerter);
                        startActivity(intent);
                        if (!parentIntent.getStringExtra("type").equals("Note")) {
                            // The date and time labels are converted back to database format
                            // through StaticCollection. The calendar is passed as well, together
                            // with the repeat encoding and the stored id.
                            StaticCollection.setAlarm(insertedId, SaveActivity.this, AlarmReceiver.class, parentIntent.getStringExtra("type"), saveTitleText.getText().toString(), saveContentText.getText().toString(), StaticCollection.setDateToDatabaseFormat(SaveActivity.this, saveDateTextView.getText().toString()), StaticCollection.setTimeToDatabaseFormat(SaveActivity.this, saveTimeTextView.getText().toString()), repeatToBeSaved, repeatIntervalToBeSaved, calendar);
                        }
                    }
                }
            }
        });

        // Shows the toolbar's up arrow only when setSupportActionBar produced an action bar.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The bottom-sheet picker is built once here and reused by every openPickerLayout call.
        // Its views are fetched from the holder view right after creation.
        dialogPlus = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.picker_layout))
                .setGravity(Gravity.BOTTOM)
                .setCancelable(true)
                .create();

        pickerDateTextView = dialogPlus.getHolderView().findViewById(R.id.pickerDateTextView);
        pickerTimeTextView = dialogPlus.getHolderView().findViewById(R.id.pickerTimeTextView);
        pickerRepeatTextView = dialogPlus.getHolderView().findViewById(R.id.pickerRepeatTextView);

        // Both the repeat text and its surrounding row open the same repeat dialog, so a tap
        // anywhere on the row works.
        pickerRepeatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRepeatDialog(view);
            }
        });

        pickerDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDate(view);
            }
        });

        pickerTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTime(view);
            }
        });

        LinearLayout pickerRepeatLayout = dialogPlus.getHolderView().findViewById(R.id.pickerRepeatLayout);

        pickerRepeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRepeatDialog(view);
            }
        });

        // Notes have no repeat, so the picker's repeat row is hidden as well as the main repeat
        // label.
        if (parentIntent.getStringExtra("type").equals("Note")) {
            pickerRepeatLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the form to the database and records the returned id in insertedId. Time and date are
     * formatted from calendar, not from the labels, so they always match what the pickers last
     * set.
     */
    public void databaseWork() {
        String timeToBeSaved = new SimpleDateFormat("HH:mm").format(calendar.getTime());
        String dateToBeSaved = new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
        DataBaseHelper dataBaseHelper = new DataBaseHelper(SaveActivity.this);
        // The absence of a title extra means insert mode. The last argument is passed as an empty
        // string in both modes.
        if (parentIntent.getStringExtra("title") == null) {//For insert mode
            insertedId = dataBaseHelper.insertRecord(saveTitleText.getText().toString(), saveContentText.getText().toString(), dateToBeSaved, timeToBeSaved, parentIntent.getStringExtra("type"), repeatToBeSaved, repeatIntervalToBeSaved, "");
        } else {//For Update Mode
            // Edit mode needs the record id from the "ID" extra; -1 is used when the extra is
            // missing.
            insertedId = dataBaseHelper.updateRecord(parentIntent.getIntExtra("ID", -1), saveTitleText.getText().toString(), saveContentText.getText().toString(), dateToBeSaved, timeToBeSaved, parentIntent.getStringExtra("type"), repeatToBeSaved, repeatIntervalToBeSaved, "");
            saveToast = " Updated";
        }
    }

    /**
     * Opens a time picker seeded from calendar and writes the choice to both time labels and to
     * calendar. The date fields are untouched, so setting the time never changes the day.
     */
    public void setTime(View view) {
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        //Check if the time format in Settings is 24-hour or 12-hour and store the same in boolean variable
        boolean is24HourFormat = (Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("time_format", "0")) == 1);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Same unpadded "H:m" text as in onCreate, so choosing 7:05 passes "7:5" to
                // setTimeText.
                saveTimeTextView.setText(StaticCollection.setTimeText(SaveActivity.this, hourOfDay + ":" + minute));
                pickerTimeTextView.setText(StaticCollection.setTimeText(SaveActivity.this, hourOfDay + ":" + minute));
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        }, hour, minute, is24HourFormat);
        timePickerDialog.show();
    }

    /**
     * Opens a date picker seeded from calendar, updates both date labels and sets only the year,
     * month and day fields, keeping the chosen time.
     */
    public void setDate(View view) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The listener's month is zero-based: it is shifted by one for the text but stored
                // unchanged in calendar.
                saveDateTextView.setText(StaticCollection.setDateText(SaveActivity.this, dayOfMonth + "/" + (month + 1) + "/" + year));
                pickerDateTextView.setText(StaticCollection.setDateText(SaveActivity.this, dayOfMonth + "/" + (month + 1) + "/" + year));
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            }
        }, year, month, day);
        // The title includes the type, such as "Set the Alarm Date.".
        datePickerDialog.setTitle("Set the " + parentIntent.getStringExtra("type") + " Date.");
        datePickerDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the button is hidden and then shown again 500 ms later with the
        // fab_open_main animation.
        fab.hide();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation fabOpenMain = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open_main);
                fab.setAnimation(fabOpenMain);
                fab.show();
            }
        }, 500);
    }

    /**
     * Single-choice repeat dialog. Entries 0 to 5 are stored directly, entry 6 hands off to the
     * weekday dialog, and entry 7 hands off to the custom-interval dialog.
     */
    public void setRepeatDialog(View view) {
        Log.i("repeat", "abcd");
        final String[] repeatArray = getResources().getStringArray(R.array.repeat_array);
        // Preselection follows the encoding: interval 0 selects entry 6, intervals above 1 select
        // entry 7, and otherwise the stored text is looked up in repeat_array. indexOf gives -1
        // when the text is not found there.
        int alreadySelected;
        if (repeatIntervalToBeSaved == 0) {
            alreadySelected = 6;
        } else if (repeatIntervalToBeSaved > 1) {
            alreadySelected = 7;
        } else {
            alreadySelected = Arrays.asList(repeatArray).indexOf(repeatToBeSaved);
        }
        new MaterialDialog.Builder(this)
                .title(R.string.repeat_every)
                .items(R.array.repeat_array)
                .itemsCallbackSingleChoice(alreadySelected, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The choice is not acted on here; onPositive reads it through
                        // getSelectedIndex once OK is pressed.
                        return false;
                    }
                })
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Entries 0 to 5 all use interval 1. Entry 0 gets the no-repeat labels,
                        // while picking entry 3, for example, stores repeatArray[3] and labels it
                        // "every" plus that text.
                        if (dialog.getSelectedIndex() < 6) {
                            if (dialog.getSelectedIndex() == 0) {
                                pickerRepeatTextView.setText(getString(R.string.no_repeat));
                                saveRepeatTextView.setText(getString(R.string.no_repeat));
                            } else {
                                pickerRepeatTextView.setText(getString(R.string.every) + " " + repeatArray[dialog.getSelectedIndex()]);
                                saveRepeatTextView.setText(getString(R.string.repeat_every) + " " + repeatArray[dialog.getSelectedIndex()]);
                            }
                            setRepeatToBeSaved(repeatArray[dialog.getSelectedIndex()]);
                            setRepeatIntervalToBeSaved(1);
                        }
                        if (dialog.getSelectedIndex() == 6) {
                            // The day dialog's preselection reflects the previous state and only
                            // restores days if weekday mode was already active. Its own OK sets
                            // the days and interval 0; cancelling it keeps the previous repeat.
                            openDaysPickerDialog();
                        }
                        if (dialog.getSelectedIndex() == 7) {
                            // The custom dialog reads the current interval and unit, so an earlier
                            // custom setting is preloaded. Its own OK sets both values; cancelling
                            // it keeps the previous repeat.
                            openCustomRepeatDialog();
                        }
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Multi-choice weekday dialog. On OK with at least one day it stores the day list and interval
     * 0; Cancel closes it and leaves the repeat fields as they were.
     */
    public void openDaysPickerDialog() {

        // Days are preselected only when weekday mode is already active; otherwise null leaves
        // every box unchecked.
        Integer[] preSelectedDaysArray = null;
        if (repeatIntervalToBeSaved == 0) {
            preSelectedDaysArray = getIndicesOfPreSelectedDays(repeatToBeSaved);
        }
        // autoDismiss is off, so neither button closes the dialog by itself; onSelection and
        // onNegative call dismiss explicitly.
        MaterialDialog.Builder dayDialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.select_days)
                .items(R.array.days)
                .autoDismiss(false)
                .itemsCallbackMultiChoice(preSelectedDaysArray, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        // Called when OK is pressed. An empty selection keeps the dialog open and
                        // shows a toast instead, so the trailing ", " is always there to strip.
                        if (text.length > 0) {
                            // This must come before the label below, because it rebuilds
                            // repeatToBeSaved with the trailing ", " that the substring removes.
                            setRepeatToBeSaved(which);
                            pickerRepeatTextView.setText(getString(R.string.on_days));
                            saveRepeatTextView.setText(getString(R.string.repeat) + " " + getString(R.string.on_days) + "\n" + repeatToBeSaved.substring(0, repeatToBeSaved.length() - 2));
                            setRepeatIntervalToBeSaved(0);
                            dialog.dismiss();
                        } else {
                            Toast.makeText(SaveActivity.this, getString(R.string.no_selection), Toast.LENGTH_LONG).show();
                        }
                        return false;
                    }
                })
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        dayDialogBuilder.build().show();
    }

    /**
     * Dialog for a repeat of 2 to 59 minutes, hours, days, weeks or months. It preloads the
     * current custom setting and stores the new one on OK.
     */
    public void openCustomRepeatDialog() {
        MaterialDialog.Builder customRepeatDialogBuilder = new MaterialDialog.Builder(this)
                .title(R.string.repeat)
                .customView(R.layout.custom_repeat_dialog_layout, true)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The interval picker cannot go below 2, so a custom repeat never collides
                        // with the interval values 0 and 1 used by the other modes.
                        if (dialog.getCustomView() != null) {
                            NumberPicker dialogInterval = dialog.getCustomView().findViewById(R.id.dialogInterval);
                            int interval = dialogInterval.getValue();
                            NumberPicker dialogRepeat = dialog.getCustomView().findViewById(R.id.dialogRepeat);
                            // The unit picker's value, from 0 to 4, indexes
                            // custom_repeat_dialog_array, the same array it displays.
                            String repeat = getResources().getStringArray(R.array.custom_repeat_dialog_array)[dialogRepeat.getValue()];

                            pickerRepeatTextView.setText(getString(R.string.every) + " " + interval + " " + repeat);
                            saveRepeatTextView.setText(getString(R.string.repeat_every) + " " + interval + " " + repeat);
                            setRepeatIntervalToBeSaved(interval);
                            setRepeatToBeSaved(repeat);
                        }
                    }
                });
        MaterialDialog customRepeatDialog = customRepeatDialogBuilder.build();
        if (customRepeatDialog.getCustomView() != null) {
            NumberPicker dialogInterval = customRepeatDialog.getCustomView().findViewById(R.id.dialogInterval);
            // Ranges are set on the built dialog before it is shown, so the pickers open within
            // them; the interval picker starts at its minimum of 2.
            dialogInterval.setMinValue(2);
            dialogInterval.setMaxValue(59);
            // Blocking descendant focus stops keyboard entry inside the picker, so values can only
            // be chosen by scrolling.
            dialogInterval.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            NumberPicker dialogRepeat = customRepeatDialog.getCustomView().findViewById(R.id.dialogRepeat);
            dialogRepeat.setMinValue(0);
            dialogRepeat.setMaxValue(4);
            dialogRepeat.setDisplayedValues(getResources().getStringArray(R.array.custom_repeat_dialog_array));
            dialogRepeat.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // Preloading happens only in custom mode. The switch matches the exact English unit
            // strings, and any other stored text leaves the unit picker at 0.
            if (repeatIntervalToBeSaved > 1) {
                dialogInterval.setValue(repeatIntervalToBeSaved);
                switch (repeatToBeSaved) {
                    case "Minutes":
                        dialogRepeat.setValue(0);
                        break;
                    case "Hours":
                        dialogRepeat.setValue(1);
                        break;
                    case "Days":
                        dialogRepeat.setValue(2);
                        break;
                    case "Weeks":
                        dialogRepeat.setValue(3);
                        break;
                    case "Months":
                        dialogRepeat.setValue(4);
                        break;
                }
            }
        }
        customRepeatDialog.show();
    }

    /**
     * Builds the weekday form of repeatToBeSaved in the order of the selected indices. For
     * example, indices 1 and 3 give days[1] + ", " + days[3] + ", ", always ending in ", ".
     */
    public void setRepeatToBeSaved(Integer[] daysToString) {
        String[] days = getResources().getStringArray(R.array.days);
        repeatToBeSaved = "";
        for (Integer dayIndex : daysToString) {
            repeatToBeSaved = repeatToBeSaved + days[dayIndex] + ", ";
        }
    }

    /**
     * Reverses the day list into checkbox indices by substring search, with SUN as 0 through SAT
     * as 6. A text containing MON and FRI gives [1, 5] in ascending order whatever order the text
     * had. A text with none of the tokens gives an empty array.
     */
    public Integer[] getIndicesOfPreSelectedDays(String days) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (days.contains("SUN")) {
            result.add(0);
        }
        if (days.contains("MON")) {
            result.add(1);
        }
        if (days.contains("TUE")) {
            result.add(2);
        }
        if (days.contains("WED")) {
            result.add(3);
        }
        if (days.contains("THU")) {
            result.add(4);
        }
        if (days.contains("FRI")) {
            result.add(5);
        }
        if (days.contains("SAT")) {
            result.add(6);
        }
        Integer[] resultArray = new Integer[result.size()];
        result.toArray(resultArray);
        return resultArray;
    }

    /**
     * Sets the text half of the repeat encoding; callers set the interval separately through
     * setRepeatIntervalToBeSaved.
     */
    public void setRepeatToBeSaved(String text) {
        repeatToBeSaved = text;
    }

    public void setRepeatIntervalToBeSaved(int interval) {
        repeatIntervalToBeSaved = interval;
    }

    /**
     * Hides the keyboard for the tapped view, copies the main labels into the bottom sheet and
     * shows it.
     */
    public void openPickerLayout(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        pickerDateTextView.setText(saveDateTextView.getText());
        pickerTimeTextView.setText(saveTimeTextView.getText());
        if (!saveRepeatTextView.getText().toString().equals("No Repeat")) {
            // For any label other than the literal "No Repeat", the first seven characters are
            // dropped and only the text before the first line break is kept. A two-line weekday
            // label therefore shows just its first line in the picker.
            pickerRepeatTextView.setText(saveRepeatTextView.getText().toString().substring(7).split("\n")[0]);
        } else {
            pickerRepeatTextView.setText(saveRepeatTextView.getText().toString().split("\n")[0]);
        }
        dialogPlus.show();
    }
}
