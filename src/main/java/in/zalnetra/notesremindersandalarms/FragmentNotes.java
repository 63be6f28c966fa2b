/*
 * Builds the notes list screen. onCreateView reads the date and search query held by MainActivity
 * and loads rows of type "Note" from NOTESTABLE through getAllData. It hands them to an Adapter
 * and then applies the query filter to it. getAllData opens a readable database through
 * DataBaseHelper on every call, chooses one of four queries depending on whether a date and a DONE
 * value were given, and turns each row into an Item. The db and cursor fields hold only the
 * handles of the latest call.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import in.zalnetra.notesremindersandalarms.Item.Item;
import in.zalnetra.notesremindersandalarms.adapter.Adapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentNotes extends Fragment {

    /**
     * Public, and replaced on every onCreateView, so it stays null until the view has been created
     * once.
     */
    public Adapter adapterNotes;
    private SQLiteDatabase db;
    private Cursor cursor;
    private SearchView searchView;

    public FragmentNotes(){
        // Empty constructor required for fragment subclasses
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_note, container, false);

        //***RecyclerView for to be notes***//
        RecyclerView recyclerViewNotes = rootView.findViewById(R.id.recyclerViewNotes);
        // Fixed size tells RecyclerView that content changes will not change its own bounds, so it
        // can skip a relayout.
        recyclerViewNotes.setHasFixedSize(true);
        // The cast assumes MainActivity hosts this fragment; any other host throws
        // ClassCastException here.
        MainActivity mainActivity = (MainActivity)getActivity();
        String date = mainActivity.getDateFragment();
        // Passing 10 as done adds no DONE condition, so every note for the date is loaded whatever
        // its DONE value.
        adapterNotes = new Adapter(getActivity(), getAllData("Note", date, 10));
        recyclerViewNotes.setAdapter(adapterNotes);
        // The filter runs after the adapter is attached, over the full list just loaded, using
        // whatever query MainActivity holds now.
        adapterNotes.filter(mainActivity.getQueryPassed());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewNotes.setLayoutManager(linearLayoutManager);
        // The divider orientation comes from the layout manager, so lines are drawn between the
        // vertically stacked rows.
        DividerItemDecoration dividerItemDecorationNotes = new DividerItemDecoration(recyclerViewNotes.getContext(),
                linearLayoutManager.getOrientation());
        recyclerViewNotes.addItemDecoration(dividerItemDecorationNotes);
        recyclerViewNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return rootView;
    }

    /**
     * Returns the items of the given type, newest _id first. A date of "no date" drops the DATE
     * condition and a done of 10 drops the DONE condition. For example ("Note", "no date", 10)
     * runs "TYPE = ?" with {"Note"}, while ("Note", d, 1) runs "TYPE = ? AND DATE = ? AND DONE =
     * ?" with {"Note", d, "1"}.
     */
    public List<Item> getAllData(String type, String date, int done) {
        List<Item> item = new ArrayList<>();
        //***RecyclerView for to be notes Data***/
        try{
            SQLiteOpenHelper dataBaseHelper = new DataBaseHelper(getActivity());
            db = dataBaseHelper.getReadableDatabase();
            // equals is called on date, so a null date throws here before any query runs.
            if (date.equals("no date")) {
                if(done==10) {
                    cursor = db.query("NOTESTABLE",
                            new String[]{"_id", "TITLE", "CONTENT", "TYPE", "DONE"},
                            "TYPE = ?",
                            new String[]{type},
                            null, null, "_id DESC");
                }
                else{
                    // done goes in as a string selection argument, bound as text for the DONE
                    // comparison.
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
            // The count check guards moveToFirst; with no matching rows the empty list is
            // returned.
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    //make note and add to the arraylist
                    int idIndex = cursor.getColumnIndex("_id");
                    int titleIndex = cursor.getColumnIndex("TITLE");
                    int contentIndex = cursor.getColumnIndex("CONTENT");
                    int typeIndex = cursor.getColumnIndex("TYPE");
                    int doneIndex = cursor.getColumnIndex("DONE");
                    // All five column names are in the projection, so none of these lookups
                    // returns -1.
                    int idCursor = cursor.getInt(idIndex);
                    String titleCursor = cursor.getString(titleIndex);
                    String contentCursor = cursor.getString(contentIndex);
                    String typeCursor = cursor.getString(typeIndex);
                    int doneCursor = cursor.getInt(doneIndex);
                    // Rows are appended in cursor order, so the list keeps the descending _id
                    // order.
                    Item note = new Item(idCursor, titleCursor, contentCursor, typeCursor, doneCursor);
                    item.add(note);
                } while (cursor.moveToNext());
            }
            // The handles are closed only after every row has been copied into an Item, so the
            // returned list no longer depends on the cursor.
            db.close();
            cursor.close();
        }
        catch (SQLiteException sqLiteException){
            // On SQLiteException the list built so far is returned. It is empty if the failure
            // came before any row was read.
            sqLiteException.printStackTrace();
            //Database Unavailable
            Toast.makeText(getActivity(), "Database Unavailable", Toast.LENGTH_LONG).show();
        }
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume only logs under the tag "Frag"; nothing in this class reloads the list at this
        // point.
        Log.i("Frag", "onResume");

    }
}
