/*
 * Keeps a full list and a shown list of items for a RecyclerView and reports check-box ticks to
 * one listener. Both lists start as the same object. The filter builds a new list from the full
 * one and swaps it in as the shown list. Rows are always read from the shown list, while ticks are
 * reported by index in the full list.
 */
package adapter;

import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import app.gfx.ItemActionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app and contact lists share: checkable rows whose ticks are reported by the item's
 * index in the full list, and a search filter.
 */
public abstract class CheckableListAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable {
    private List<T> items;
    private List<T> shownItems;
    private ItemActionListener listener;

    protected CheckableListAdapter(List<T> items) {
        setItems(items);
    }

    /**
     * Drops any filter: the shown list becomes the given list itself. The RecyclerView is not
     * notified here.
     */
    public void setItems(List<T> items) {
        this.items = items;
        this.shownItems = items;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /** Whether the item matches the lower-case search text. */
    protected abstract boolean matches(T item, String query);

    protected T shownItem(int position) {
        return shownItems.get(position);
    }

    protected void bindCheckBox(CheckBox checkBox, T item, boolean checked) {
        // A recycled box still carries the listener of its old row, so the listener is removed
        // before setChecked; otherwise the state change would report a tick for the wrong item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                // indexOf gives the position in the full list, so an item is reported the same way
                // whether or not the list is filtered; when items are equal, the first one's index
                // is given.
                listener.onItemSelected(items.indexOf(item));
            } else {
                listener.onItemDeselected(items.indexOf(item));
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // performFiltering runs on the Filter's worker thread and publishResults on the UI
                // thread, so shownItems is only swapped on the UI thread.
                String query = constraint.toString().toLowerCase();
                List<T> found = new ArrayList<>();
                for (T item : items) {
                    if (matches(item, query)) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownItems = (List<T>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
