/*
 * Lists Alarm records in a vertical RecyclerView, highest _id first. onCreateView takes the date
 * and the search query from the hosting MainActivity, loads the matching rows through getAllData,
 * hands them to the Adapter and applies the filter. getAllData picks one of four queries depending
 * on whether a date and a done value are given. It turns each row into an Item holding id, title,
 * content, type and done.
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

public class FragmentAlarms extends Fragment {
    private SearchView searchView;
    /**
     * db and cursor are fields that each getAllData call reassigns.
     */
    private SQLiteDatabase db;
    private Cursor cursor;
    private Adapter adapterAlarms;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);

        //this fragment contributes items to the options menu
        setHasOptionsMenu(true);

        RecyclerView recyclerViewAlarms = rootView.findViewById(R.id.recyclerViewAlarms);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerViewAlarms.setHasFixedSize(true);
        // The host must be MainActivity; any other host makes this cast throw ClassCastException.
        MainActivity mainActivity = (MainActivity) getActivity();
        // The date "no date" turns off the DATE condition, and a done value of 10 turns off the
        // DONE condition. Passing 10 below therefore loads every alarm, either for this date or
        // for all dates.
        String date = mainActivity.getDateFragment();
        //pass the alarms list to the Adapter to be displayed
        adapterAlarms = new Adapter(getActivity(), getAllData("Alarm", date, 10));
        // The adapter is attached before filtering, so the filter works on the full list just
        // loaded.
        recyclerViewAlarms.setAdapter(adapterAlarms);

        //filter recyclerview if filtering is applied
        adapterAlarms.filter(mainActivity.getQueryPassed());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The list needs a layout manager to lay out its rows; this one stacks them vertically.
        recyclerViewAlarms.setLayoutManager(linearLayoutManager);
        // add a divider after each item for more clarity
        DividerItemDecoration dividerItemDecorationAlarms = new DividerItemDecoration(recyclerViewAlarms.getContext(),
                linearLayoutManager.getOrientation());
        // The divider follows the same vertical orientation as the layout manager.
        recyclerViewAlarms.addItemDecoration(dividerItemDecorationAlarms);

        recyclerViewAlarms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //no action
            }
        });

        return rootView;
    }

    /**
     * TYPE must equal type exactly, and date and done choose among four query variants. For
     * example, ("Alarm", "no date", 1) runs TYPE = Alarm AND DONE = 1. An empty list comes back
     * when nothing matches, and whatever was collected so far comes back after an SQLiteException.
     */
    public List<Item> getAllData(String type, String date, int done) {
        List<Item> dataList = new ArrayList<>();
        try {
            SQLiteOpenHelper databaseHelper = new DataBaseHelper(getActivity());
            db = databaseHelper.getReadableDatabase();
            // date must be non-null, since equals is called on it.
            if (date.equals("no date")) {
                if (done == 10) {
                    // Every variant orders by _id DESC; AUTOINCREMENT ids only grow, so the newest
                    // inserted record comes first.
                    cursor = db.query(DataBaseHelper.NOTES_TABLE_NAME,
                            new String[] {DataBaseHelper.NOTES_COLUMN__id,
                            DataBaseHelper.NOTES_COLUMN_TITLE,
                            DataBaseHelper.NOTES_COLUMN_CONTENT,
                            DataBaseHelper.NOTES_COLUMN_TYPE,
                            DataBaseHelper.NOTES_COLUMN_DONE},
                            DataBaseHelper.NOTES_COLUMN_TYPE + " = ?",
                            new String[] {type}, null, null,
                            DataBaseHelper.NOTES_COLUMN__id + " DESC");
                } else {
                    cursor = db.query(DataBaseHelper.NOTES_TABLE_NAME,
                            new String[] {DataBaseHelper.NOTES_COLUMN__id,
                                    DataBaseHelper.NOTES_COLUMN_TITLE,
                                    DataBaseHelper.NOTES_COLUMN_CONTENT,
                                    DataBaseHelper.NOTES_COLUMN_TYPE,
                                    DataBaseHelper.NOTES_COLUMN_DONE},
                            DataBaseHelper.NOTES_COLUMN_TYPE + " = ? AND "
                                    + DataBaseHelper.NOTES_COLUMN_DONE + " = ?",
                            new String[] {type, Integer.toString(done)}, null, null,
                            DataBaseHelper.NOTES_COLUMN__id + " DESC");
                }
            } else {
                if (done == 10) {
                    cursor = db.query(DataBaseHelper.NOTES_TABLE_NAME,
                            new String[] {DataBaseHelper.NOTES_COLUMN__id,
                                    DataBaseHelper.NOTES_COLUMN_TITLE,
                                    DataBaseHelper.NOTES_COLUMN_CONTENT,
                                    DataBaseHelper.NOTES_COLUMN_TYPE,
                                    DataBaseHelper.NOTES_COLUMN_DONE},
                            DataBaseHelper.NOTES_COLUMN_TYPE + " = ? AND "
                                    + DataBaseHelper.NOTES_COLUMN_DATE + " = ?",
                            new String[] {type, date}, null, null,
                            DataBaseHelper.NOTES_COLUMN__id + " DESC");
                } else {
                    cursor = db.query(DataBaseHelper.NOTES_TABLE_NAME,
                            new String[] {DataBaseHelper.NOTES_COLUMN__id,
                                    DataBaseHelper.NOTES_COLUMN_TITLE,
                                    DataBaseHelper.NOTES_COLUMN_CONTENT,
                                    DataBaseHelper.NOTES_COLUMN_TYPE,
                                    DataBaseHelper.NOTES_COLUMN_DONE},
                            DataBaseHelper.NOTES_COLUMN_TYPE + " = ? AND "
                                    + DataBaseHelper.NOTES_COLUMN_DATE + " = ? AND "
                                    + DataBaseHelper.NOTES_COLUMN_DONE + " = ?",
                            new String[] {type, date, Integer.toString(done)}, null, null,
                            DataBaseHelper.NOTES_COLUMN__id + " DESC");
                }
            }

            // The count check stops the do-while from reading an empty cursor.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    // Indices are looked up by column name on every row, so they do not depend on
                    // the projection order.
                    int indexId = cursor.getColumnIndex(DataBaseHelper.NOTES_COLUMN__id);
                    int indexTitle = cursor.getColumnIndex(DataBaseHelper.NOTES_COLUMN_TITLE);
                    int indexContent = cursor.getColumnIndex(DataBaseHelper.NOTES_COLUMN_CONTENT);
                    int indexType = cursor.getColumnIndex(DataBaseHelper.NOTES_COLUMN_TYPE);
                    int indexDone = cursor.getColumnIndex(DataBaseHelper.NOTES_COLUMN_DONE);

                    int idCursor = cursor.getInt(indexId);
                    String titleCursor = cursor.getString(indexTitle);
                    String contentCursor = cursor.getString(indexContent);
                    String typeCursor = cursor.getString(indexType);
                    int doneCursor = cursor.getInt(indexDone);

                    // Only these five columns reach the list; DetailsActivity queries the rest
                    // again by id.
                    Item listItem = new Item(idCursor, titleCursor, contentCursor, typeCursor, doneCursor);
                    // Adding data to list
                    dataList.add(listItem);

                } while (cursor.moveToNext());
            }
            // Both closes run only when the query and the loop complete.
            db.close();
            cursor.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            // getActivity supplies the context for the Toast shown when the database cannot be
            // read.
            Toast.makeText(getActivity(), "Database Unavailable", Toast.LENGTH_LONG).show();
        }
        return dataList;
    }
}
