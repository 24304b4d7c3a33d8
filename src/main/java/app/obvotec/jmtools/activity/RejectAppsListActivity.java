/*
 * Lets the user mark contacts as rejected for one package, named in the launching intent, and
 * saves those choices in GameDatabase. A CursorLoader queries the contacts provider, and
 * onLoadFinished turns the rows into PreferenceItem objects held in contactItems. LoadAppsTask
 * then builds displayItems off the main thread, enabling each item whose key matches a stored
 * record for the package, and hands the list to the adapter. Item selections flip isEnabled on
 * displayItems, and onAddApp writes the enabled items and removes the disabled ones before
 * finishing.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ContactListAdapter;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;
import app.base.BaseActivity;
import androidx.core.view.MenuItemCompat;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import app.gfx.GfxApplier;
import app.gfx.ItemActionListener;
import app.gfx.LegacyRecord;
import app.gfx.PreferenceItem;
import androidx.loader.app.LoaderManager;
import app.strings.StringDecoder;
import app.db.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RejectAppsListActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The key under which the caller's source value is read from the intent and passed on to
     * SettingsActivity when going back.
     */
    public static final String EXTRA_SOURCE = StringDecoder.decode("", "");
    public ContactListAdapter adapter;
    public GfxApplier prefs;
    public ProgressBar progressBar;
    public GameDatabase database;
    public String packageName;
    /**
     * contactItems holds the rows as read from the cursor. displayItems is the list the adapter
     * shows and onAddApp reads; it is replaced by LoadAppsTask once matching is done.
     */
    public List contactItems;
    public List displayItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_contacts);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        prefs = new GfxApplier(RejectAppsListActivity.this, "");
        // This package name is the second key of every record saved or removed. It is null if the
        // extra is missing.
        packageName = getIntent().getStringExtra(getString(R.string.pkgName));

        setSupportActionBar((Toolbar) findViewById(R.id.title));

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);

        database = GameDatabase.getInstance(RejectAppsListActivity.this);
        displayItems = new ArrayList<>();
        // The adapter starts on the empty list. LoadAppsTask later replaces both displayItems and
        // the adapter's items with the same new list, so listener positions index the list being
        // shown.
        adapter = new ContactListAdapter((ArrayList) displayItems);

        recyclerView.setLayoutManager(new LinearLayoutManager(RejectAppsListActivity.this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Id 1 is the only id that onCreateLoader handles; any other id returns null.
        getSupportLoaderManager().initLoader(1, null, RejectAppsListActivity.this);

        // Both callbacks change the item in place, so the set call stores the same object back at
        // its position.
        adapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onItemDeselected(int pos) {
                PreferenceItem dataItem = (PreferenceItem) displayItems.get(pos);
                dataItem.setEnabled(false);
                displayItems.set(pos, dataItem);
            }

            @Override
            public void onItemSelected(int pos) {
                PreferenceItem dataItem = (PreferenceItem) displayItems.get(pos);
                dataItem.setEnabled(true);
                displayItems.set(pos, dataItem);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        switch (loaderId) {
            case 1:
                // The progress bar stays visible until LoadAppsTask.onPostExecute hides it.
                progressBar.setVisibility(View.VISIBLE);
                return createContactsLoader();

            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        onContactsLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Queries the contacts provider with a single-column projection, no selection, empty selection
     * arguments and a decoded sort order.
     */
    public final Loader<Cursor> createContactsLoader() {
        Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
        String projection[] = new String[]{StringDecoder.decode("", "")};
        final String searchQuery = null;

        return new CursorLoader(RejectAppsListActivity.this, contactsUri,
                projection, searchQuery, new String[]{},
                StringDecoder.decode("", ""));
    }

    /**
     * An empty cursor gives an empty list. moveToFirst before the do-while makes sure the first
     * row is read. The cursor is left open because the loader manages it.
     */
    public final List readContacts(Cursor row) {
        List data = new ArrayList();
        if (row.getCount() > 0) {
            row.moveToFirst();
            do {
                String name = row.getString(row.getColumnIndex(StringDecoder.decode("", "")));
                data.add(new PreferenceItem(name));
            } while (row.moveToNext());
        }
        return data;
    }

    /**
     * contactItems must be set before the task starts, because buildDisplayItems reads it on the
     * background thread.
     */
    public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
        contactItems = readContacts(data);
        new LoadAppsTask().execute();
    }

    /**
     * Compares each contact's key against every stored record for the package, ignoring case. A
     * match sets the item enabled; otherwise the item keeps its state from construction. For
     * example, with contacts Ann and Bob and one stored key ann, only Ann ends up enabled. The
     * items are the same objects held in contactItems.
     */
    public List buildDisplayItems() {
        List displayItems = new ArrayList();
        List list = database.gameDao().getRejectsForPackage(packageName);
        for (int i = 0; i < contactItems.size(); i++) {
            PreferenceItem listItem = (PreferenceItem) contactItems.get(i);
            for (int k = 0; k < list.size(); k++) {
                if (((LegacyRecord) list.get(k)).getKey()
                        .equalsIgnoreCase(((PreferenceItem) contactItems.get(i)).getKey())) {
                    listItem.setEnabled(true);
                }
            }
            displayItems.add(listItem);
        }
        return displayItems;
    }

    /**
     * Every displayed item is either saved or removed, so afterwards the stored records for this
     * package match the enabled items among the loaded contacts. The writes run on the main
     * thread.
     */
    public void onAddApp(View addAppButton) {
        for (int i = 0; i < displayItems.size(); i++) {
            if (((PreferenceItem) displayItems.get(i)).isEnabled()) {
                database.saveRating(new LegacyRecord(((PreferenceItem) displayItems.get(i))
                        .getKey(), packageName));
            } else {
                database.gameDao().removeRejected(((PreferenceItem) displayItems.get(i))
                        .getKey(), packageName);
            }
        }
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The return value is ignored, so loading continues whether or not a network is available.
        AppUtils.checkNetworkAvailable(RejectAppsListActivity.this);
    }

    /**
     * super finishes the activity. When the intent carries extras, SettingsActivity is then
     * reopened with the same source value.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Bundle getExtra = getIntent().getExtras();
        if (getExtra != null) {
            String fromTo = getExtra.getString(EXTRA_SOURCE);
            startActivity(new Intent(RejectAppsListActivity.this, SettingsActivity.class)
                    .putExtra(EXTRA_SOURCE, fromTo));
            finish();
        }
    }

    // marks the entries already stored for the package, off the main thread
    public class LoadAppsTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... entries) {
            // runOnUiThread posts the swap to the main looper before doInBackground returns.
            // onPostExecute is posted to the same looper afterwards, so notifyDataSetChanged
            // always runs after displayItems and the adapter hold the new list.
            List items = buildDisplayItems();
            runOnUiThread(() -> {
                displayItems = items;
                adapter.setItems(items);
            });
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result) {
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Setting the maximum width to Integer.MAX_VALUE lets the expanded search view take the
        // full toolbar width. The icon is tinted white to show against the toolbar.
        mSearchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView searchIcon = (ImageView) mSearchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(Color.WHITE);
        setupSearchListener(mSearchView);
        return true;
    }

    /**
     * Filtering runs only when a query is submitted. onQueryTextChange returns false, so typing
     * alone leaves the list unfiltered.
     */
    public final void setupSearchListener(SearchView searchInput) {
        searchInput.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
