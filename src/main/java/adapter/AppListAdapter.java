package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gfx.ItemActionListener;
import app.gfx.SelectableApp;
import app.obvotec.jmtools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable list of installed apps with a search filter on the app name and package.
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> implements Filterable {
    private List<SelectableApp> items;
    private List<SelectableApp> shownItems;
    private ItemActionListener listener;

    public AppListAdapter(List<SelectableApp> items) {
        this.items = items;
        this.shownItems = items;
    }

    public void setItems(List<SelectableApp> items) {
        this.items = items;
        this.shownItems = items;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SelectableApp app = shownItems.get(position);
        holder.appName.setText(app.getPackageName());
        holder.appPackage.setText(app.getLabel());
        holder.appIcon.setImageDrawable(app.getIcon());
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(app.isSelected());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                listener.onItemSelected(items.indexOf(app));
            } else {
                listener.onItemDeselected(items.indexOf(app));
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
                List<SelectableApp> found = new ArrayList<>();
                for (SelectableApp app : items) {
                    if (app.getPackageName().toLowerCase().contains(query) || app.getLabel().toLowerCase().contains(query)) {
                        found.add(app);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shownItems = (List<SelectableApp>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView appIcon;
        public TextView appName;
        public TextView appPackage;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            appIcon = itemView.findViewById(R.id.appIcon);
            appName = itemView.findViewById(R.id.appName);
            appPackage = itemView.findViewById(R.id.appPackage);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
