/*
 * Feeds a ListView with cache entries and also serves as its item-click listener. The list is a
 * raw type; getView and onItemClick both cast each element to CleanerService.CacheItem, so any
 * other element type fails at that cast.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import app.db.FileSizeFormatter;
import app.gfx.SizeInfo;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.services.CleanerService;

// Rows of the apps with cache; a tap opens the app's system settings page.
public class RubbishListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public Context context;
    public List items;

    public RubbishListAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only a missing one is inflated; every field is
        // then rewritten, so no text from an old row remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_rubbish, parent, false);
        }
        CleanerService.CacheItem item = (CleanerService.CacheItem) items.get(position);
        // formatSize splits the cache size into a value and a unit. Locale.US fixes the dot as the
        // decimal mark, so a value of 1.5 shows as "1.50" followed by the unit.
        SizeInfo size = FileSizeFormatter.formatSize(item.cacheSize);
        ((ImageView) convertView.findViewById(R.id.rubbish_icon)).setImageDrawable(item.icon);
        ((TextView) convertView.findViewById(R.id.rubbish_name)).setText(item.label);
        ((TextView) convertView.findViewById(R.id.rubbish_size)).setText(String.format(Locale.US, "%.2f %s", size.value, size.unit));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CleanerService.CacheItem item = (CleanerService.CacheItem) items.get(position);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + item.packageName));
        // NEW_TASK lets the start work when context is not an activity, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
