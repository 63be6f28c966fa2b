/*
 * Shows Item records as rows of a RecyclerView, each with a title, content, a type icon and a
 * like-style done toggle. Toggling the button writes the done flag through
 * DataBaseHelper.updateDone, and tapping a row opens DetailsActivity with that row's id. added,
 * removed and filter change the shown list and notify the view, with filter rebuilding it from the
 * snapshot list.
 */
package in.zalnetra.notesremindersandalarms.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.like.LikeButton;
import com.like.OnLikeListener;

import in.zalnetra.notesremindersandalarms.DataBaseHelper;
import in.zalnetra.notesremindersandalarms.DetailsActivity;
import in.zalnetra.notesremindersandalarms.Item.Item;
import in.zalnetra.notesremindersandalarms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * items is the caller's own list and is what the view shows. itemsCopy is a snapshot taken at
 * construction, kept up to date by added and removed, and is the source for filtering.
 */
public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

    private LayoutInflater layoutInflater;
    private List<Item> items;
    private List<Item> itemsCopy = new ArrayList<>();
    private Context context;

    /**
     * items is kept by reference, so changes made by added, removed and filter also change the
     * caller's list.
     */
    public Adapter(Context context, List<Item> items) {
        this.items = items;
        this.itemsCopy.addAll(items);
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        try {
            view = layoutInflater.inflate(R.layout.list_item, parent, false);
        } catch (InflateException e) {
            e.printStackTrace();
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final so the listeners below act on the id of the item bound to
        // this holder now, not on a later one.
        final Item item = items.get(position);

        holder.titleHolder.setText(item.getTitleAdapter());
        holder.contentHolder.setText(item.getContentAdapter());

        // Detach the previous listener so restoring the state does not write to the database
        holder.doneHolder.setOnLikeListener(null);
        // A done value of 1 shows as liked, and every other value shows as unliked.
        holder.doneHolder.setLiked(item.getDoneAdapter() == 1);

        holder.doneHolder.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Each toggle writes 1 or 0 for this item's id through a newly created
                // DataBaseHelper.
                new DataBaseHelper(context).updateDone(item.getIdAdapter(), 1);
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                new DataBaseHelper(context).updateDone(item.getIdAdapter(), 0);
            }
        });

        // Only the three type names set an icon; any other value leaves the ImageView with the
        // drawable it already holds.
        switch (item.getTypeAdapter()) {
            case "Note":
                holder.iconHolder.setImageResource(R.drawable.ic_assignment_white_48dp);
                break;
            case "Reminder":
                holder.iconHolder.setImageResource(R.drawable.ic_notifications_white_48dp);
                break;
            case "Alarm":
                holder.iconHolder.setImageResource(R.drawable.ic_alarm_white_48dp);
                break;
        }

        // The id is stored on the holder because the click handler reads it at click time rather
        // than at bind time.
        holder.setListeners(item.getIdAdapter());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Inserts into both lists at the same index, so position must lie within 0 to size for each
     * list, or add throws IndexOutOfBoundsException.
     */
    public void added(Item item, int position) {
        items.add(position, item);
        itemsCopy.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Item does not override equals, so lookup is by identity. The item must be currently shown;
     * otherwise indexOf returns -1 and remove throws.
     */
    public void removed(Item item) {
        int position = items.indexOf(item);
        items.remove(position);
        itemsCopy.remove(item);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleHolder;
        public TextView contentHolder;
        public ImageView iconHolder;
        public LikeButton doneHolder;
        public LinearLayout itemLayout;
        int itemId;

        public ViewHolder(View v) {
            super(v);
            itemLayout = v.findViewById(R.id.item);
            titleHolder = v.findViewById(R.id.titleTextView);
            contentHolder = v.findViewById(R.id.contentTextView);
            iconHolder = v.findViewById(R.id.listIcon);
            doneHolder = v.findViewById(R.id.likeButtonList);
        }

        public void setListeners(int id) {
            itemLayout.setOnClickListener(this);
            this.itemId = id;
        }

        @Override
        public void onClick(View view) {
            Intent detailsIntent = new Intent(context, DetailsActivity.class);
            // Only the row id travels in the intent, not the item's other fields.
            detailsIntent.putExtra("rowId", itemId);
            context.startActivity(detailsIntent);
        }
    }

    /**
     * Rebuilds items from itemsCopy. Empty text restores everything; otherwise an item stays if
     * its title or content contains the text, ignoring case, so "milk" keeps an item titled "Buy
     * Milk".
     */
    public void filter(String text) {
        items.clear();
        if (text.isEmpty()) {
            items.addAll(itemsCopy);
        } else {
            text = text.toLowerCase();
            for (Item item : itemsCopy) {
                if (item.getTitleAdapter().toLowerCase().contains(text)
                        || item.getContentAdapter().toLowerCase().contains(text)) {
                    items.add(item);
                }
            }
        }
        // The whole list is refreshed because any set of rows may have appeared or disappeared.
        notifyDataSetChanged();
    }
}
