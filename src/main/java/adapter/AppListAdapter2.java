package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gfx.ItemActionListener;
import app.gfx.PreferenceItem;
import app.obvotec.jmtools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable list of contacts with a search filter on the name.
 */
public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.ViewHolder> implements Filterable {
    private List<PreferenceItem> items;
    private List<PreferenceItem> shownItems;
    private ItemActionListener listener;

    public AppListAdapter2(ArrayList<PreferenceItem> items) {
        this.items = items;
        this.shownItems = items;
    }

    public void setItems(List<PreferenceItem> items) {
        this.items = items;
        this.shownItems = items;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PreferenceItem item = shownItems.get(position);
        holder.contactName.setText(item.getKey());
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isEnabled());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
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
                String query = constraint.toString().toLowerCase();
                List<PreferenceItem> found = new ArrayList<>();
                for (PreferenceItem item : items) {
                    if (item.getKey().toLowerCase().contains(query)) {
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
                shownItems = (List<PreferenceItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView contactName;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            contactName = itemView.findViewById(R.id.contactName);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
