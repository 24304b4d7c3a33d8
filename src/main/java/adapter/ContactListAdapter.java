/*
 * Shows contacts as checkable rows with a name search, on top of the shared checkable base. Each
 * item's key is both the shown name and the search text, and its enabled flag sets the box when
 * the row is bound.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gfx.PreferenceItem;
import app.obvotec.jmtools.R;

import java.util.ArrayList;

/**
 * Checkable list of contacts with a search filter on the name.
 */
public class ContactListAdapter extends CheckableListAdapter<PreferenceItem, ContactListAdapter.ViewHolder> {

    public ContactListAdapter(ArrayList<PreferenceItem> items) {
        super(items);
    }

    @Override
    protected boolean matches(PreferenceItem item, String query) {
        // Only the key is searched, and the query arrives already lower-cased: "ann" matches
        // "Anna".
        return item.getKey().toLowerCase().contains(query);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position is in the filtered list, but the tick is still reported by the item's index in
        // the full list.
        final PreferenceItem item = shownItem(position);
        holder.contactName.setText(item.getKey());
        bindCheckBox(holder.checkBox, item, item.isEnabled());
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
