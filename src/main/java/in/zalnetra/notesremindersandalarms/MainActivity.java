/*
 * Runs the launcher screen: a ViewPager with three tab fragments, a floating button that opens
 * SaveActivity for the shown tab, a search box and a date filter. The search text and the chosen
 * date are kept in two fields and exposed through getters. Every change to either field, and every
 * return to the screen through onRestart, calls notifyDataSetChanged, so the tab fragments are
 * built again. When the launching intent carries "typeForTab" and "typeForAlerter" extras,
 * onCreate also selects that tab and shows a Snackbar summing up the entry, which can open
 * DetailsActivity for that row.
 */
package in.zalnetra.notesremindersandalarms;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The launcher: one tab for each type, narrowed by the search text and by one date, and the
 * confirmation of what SaveActivity or DetailsActivity just did.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The order is the pager order: index 0, 1 and 2 match the fragments made in getItem, the type
     * sent with the add button and the tab picked from "typeForTab".
     */
    static final List<String> TYPES = Arrays.asList("Note", "Reminder", "Alarm");
    // "no date" shows every date; otherwise a date in the stored "dd/MM/yyyy" form.
    String dateFragment = "no date";
    /**
     * Starts empty and is replaced with the search view's text on every keystroke, so clearing the
     * box sets it back to "".
     */
    String queryPassed = "";
    ViewPager viewPager;
    /**
     * Kept as a field so the search listener, the date menu and onRestart can all ask for a
     * rebuild.
     */
    PagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the notes list and 1 the reminders list; any other position
                // falls through to the alarms list.
                if (position == 0) {
                    return new FragmentNotes();
                } else if (position == 1) {
                    return new FragmentReminders();
                }
                return new FragmentAlarms();
            }

            @Override
            public int getCount() {
                return TYPES.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come from the "tabs" string array by position, so that array needs at
                // least TYPES.size() entries.
                return getResources().getStringArray(R.array.tabs)[position];
            }

            // Every refresh makes the lists anew, so they read the database and the filters again.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        FloatingActionButton fab = findViewById(R.id.fabAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent saveIntent = new Intent(MainActivity.this, SaveActivity.class);
                // The visible page picks the type, for example page 2 sends "Alarm", so the editor
                // opens for the tab on show.
                saveIntent.putExtra("type", TYPES.get(viewPager.getCurrentItem()));
                startActivity(saveIntent);
            }
        });

        // Final so the Snackbar click listener below can still read the extras after onCreate
        // returns.
        final Intent intent = getIntent();
        if (intent.getStringExtra("typeForTab") != null) {
            // indexOf turns the type name into its page, for example "Reminder" gives page 1.
            viewPager.setCurrentItem(TYPES.indexOf(intent.getStringExtra("typeForTab")));
        }
        if (intent.getStringExtra("typeForAlerter") != null) {
            // "saveToast" must be present whenever "typeForAlerter" is, since trim() is called on
            // it. For example "Reminder", " Saved", "Dentist", "03/02/2027" and "10:00 AM" give
            // "Reminder Saved\nDentist\n03/02/2027 @ 10:00 AM".
            Snackbar snackbar = Snackbar.make(viewPager, intent.getStringExtra("typeForAlerter") + " " +
                    intent.getStringExtra("saveToast").trim() + "\n" + intent.getStringExtra("saveTitle") + "\n" +
                    intent.getStringExtra("saveDate") + " @ " + intent.getStringExtra("saveTime"), Snackbar.LENGTH_LONG);
            // The Snackbar only opens the row when an id came with it; otherwise it is just a
            // message.
            if (intent.hasExtra("insertedIDForAlerter")) {
                snackbar.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent detailsIntent = new Intent(MainActivity.this, DetailsActivity.class);
                        detailsIntent.putExtra("rowId", intent.getIntExtra("insertedIDForAlerter", 0));
                        startActivity(detailsIntent);
                    }
                });
            }
            snackbar.show();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only on coming back from a stopped state, not on first launch, so an
        // entry saved or deleted elsewhere shows up when the user returns.
        pagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.actionSearch).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, because filtering already happens on every change of
                // the text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                queryPassed = newText;
                pagerAdapter.notifyDataSetChanged();
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDate) {
            Calendar today = Calendar.getInstance();
            new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months count from 0, hence the +1. For example year 2027, month 2
                    // and day 5 give "05/03/2027", the same "dd/MM/yyyy" form as the stored dates.
                    dateFragment = String.format(Locale.US, "%02d/%02d/%04d", dayOfMonth, month + 1, year);
                    pagerAdapter.notifyDataSetChanged();
                }
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
        } else if (item.getItemId() == R.id.actionAllDates) {
            // Puts back the sentinel, so every date shows again.
            dateFragment = "no date";
            pagerAdapter.notifyDataSetChanged();
        } else if (item.getItemId() == R.id.actionSettings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            // Items not handled here go to the default handling and return its result; the three
            // handled items return true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returns "no date" until a date is picked, and again after "all dates" is chosen.
     */
    public String getDateFragment() {
        return dateFragment;
    }

    public String getQueryPassed() {
        return queryPassed;
    }
}
