/*
 * Builds the reminders list screen the same way the notes screen is built, but it loads rows whose
 * TYPE is "Reminder". onCreateView takes the current date and search query from MainActivity,
 * fills an Adapter through getAllData and filters it. getAllData opens a readable database on
 * every call, picks one of four queries depending on the date and done arguments, and maps each
 * row to an Item. The db and cursor fields keep only the latest call's handles.
 */
package in.zalnetra.notesremindersandalarms;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.zalnetra.notesremindersandalarms.Item.Item;
import in.zalnetra.notesremindersandalarms.adapter.Adapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentReminders extends Fragment {

    /**
     * Created anew in each onCreateView; it is null before the view exists.
     */
    private Adapter adapterReminders;
    private SQLiteDatabase db;
    private Cursor cursor;
    private SearchView searchView;

    public FragmentReminders(){
        // Empty constructor required for fragment subclasses
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_reminder, container, false);
        // Registers this fragment to take part in its activity's options menu.
        setHasOptionsMenu(true);

        //***RecyclerView for reminders***//
        RecyclerView recyclerViewReminders = rootView.findViewById(R.id.recyclerViewReminders);
        recyclerViewReminders.setHasFixedSize(true);
        // Throws ClassCastException if the host activity is not MainActivity.
        MainActivity mainActivity = (MainActivity)getActivity();
        String date = mainActivity.getDateFragment();
        // done 10 skips the DONE condition, so completed and pending reminders for the date are
        // both listed.
        adapterReminders = new Adapter(getActivity(),getAllData("Reminder", date, 10));
        recyclerViewReminders.setAdapter(adapterReminders);
        // Filtering happens only after the full list is in the adapter, using MainActivity's
        // current query.
        adapterReminders.filter(mainActivity.getQueryPassed());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewReminders.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecorationReminders = new DividerItemDecoration(recyclerViewReminders.getContext(),
                linearLayoutManager.getOrientation());
        recyclerViewReminders.addItemDecoration(dividerItemDecorationReminders);
        recyclerViewReminders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;
    }

    /**
     * Returns the matching items, newest _id first. "no date" removes the DATE condition and 10
     * removes the DONE condition. For example ("Reminder", "no date", 0) runs "TYPE = ? AND DONE =
     * ?" with {"Reminder", "0"}, and ("Reminder", d, 10) runs "TYPE = ? AND DATE = ?" with
     * {"Reminder", d}.
     */
    public List<Item> getAllData(String type, String date, int done) {
        List<Item> item = new ArrayList<>();
        //***RecyclerView for reminders Data***/
        try{
            SQLiteOpenHelper dataBaseHelper = new DataBaseHelper(getActivity());
            db = dataBaseHelper.getReadableDatabase();
            // date must be non-null, since equals is invoked on it.
            if (date.equals("no date")) {
                if(done==10) {
                    cursor = db.query("NOTESTABLE",
                            new String[]{"_id", "TITLE", "CONTENT", "TYPE", "DONE"},
                            "TYPE = ?",
                            new String[]{type},
                            null, null, "_id DESC");
                }
                else{
                    cursor = db.query("NOTESTABLE",
                            new String[]{"_id", "TITLE", "CONTENT", "TYPE", "DONE"},
                            "TYPE = ? AND DONE = ?",
                            new String[]{type, Integer.toString(done)},
                            null, null, "_id DESC");
                }
            }
            else{
                if(done==10) {
                    cursor = db.query("NOTESTABLE",
                            new String[]{"_id", "TITLE", "CONTENT", "TYPE", "DONE"},
                            "TYPE = ? AND DATE = ?",
                            new String[]{type, date},
                            null, null, "_id DESC");
                }
                else{
                    cursor = db.query("NOTESTABLE",
                            new String[]{"_id", "TITLE", "CONTENT", "TYPE", "DONE"},
                            "TYPE = ? AND DATE = ? AND DONE = ?",
                            new String[]{type, date, Integer.toString(done)},
                            null, null, "_id DESC");
                }
            }
            // moveToFirst is called only when rows exist, so an empty result yields an empty list.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    //make item and add to the arraylist
                    int idIndex = cursor.getColumnIndex("_id");
                    int titleIndex = cursor.getColumnIndex("TITLE");
                    int contentIndex = cursor.getColumnIndex("CONTENT");
                    int typeIndex = cursor.getColumnIndex("TYPE");
                    int doneIndex = cursor.getColumnIndex("DONE");
                    // Each lookup names a projected column, so the indexes are valid.
                    int idCursor = cursor.getInt(idIndex);
                    String titleCursor = cursor.getString(titleIndex);
                    String contentCursor = cursor.getString(contentIndex);
                    String typeCursor = cursor.getString(typeIndex);
                    int doneCursor = cursor.getInt(doneIndex);
                    // One Item per row, added in the cursor's descending _id order.
                    Item note = new Item(idCursor, titleCursor, contentCursor, typeCursor, doneCursor);
                    item.add(note);
                } while (cursor.moveToNext());
            }
            // Closing happens after all rows have been copied, so the returned Items stand on
            // their own.
            db.close();
            cursor.close();
        }
        catch (SQLiteException sqLiteException){
            // After logging and the toast, whatever was collected before the failure is returned,
            // which may be nothing.
            sqLiteException.printStackTrace();
            //Database Unavailable
            Toast.makeText(getActivity(), "Database Unavailable", Toast.LENGTH_LONG).show();
        }
        return item;
    }

}
