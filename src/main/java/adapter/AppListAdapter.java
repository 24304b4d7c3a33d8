/*
 * Shows installed apps as checkable rows in a RecyclerView and narrows them with a text search.
 * The shared base holds the full and the shown lists; this subclass supplies the row layout, the
 * text match and the binding of each row, and each app's own selected flag sets its box when the
 * row is bound.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gfx.SelectableApp;
import app.obvotec.jmtools.R;

import java.util.List;

/**
 * Checkable list of installed apps with a search filter on the app name and package.
 */
public class AppListAdapter extends CheckableListAdapter<SelectableApp, AppListAdapter.ViewHolder> {

    public AppListAdapter(List<SelectableApp> items) {
        super(items);
    }

    @Override
    protected boolean matches(SelectableApp app, String query) {
        // The base lower-cases the query before calling this, so lower-casing both fields makes
        // the match ignore case: query "cam" matches the label "Camera". A hit on either field
        // keeps the app.
        return app.getPackageName().toLowerCase().contains(query) || app.getLabel().toLowerCase().contains(query);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position indexes the filtered list, not the full one, so after a search position 0 is
        // the first match.
        final SelectableApp app = shownItem(position);
        holder.appName.setText(app.getPackageName());
        holder.appPackage.setText(app.getLabel());
        holder.appIcon.setImageDrawable(app.getIcon());
        bindCheckBox(holder.checkBox, app, app.isSelected());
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
