/*
 * Lists device contacts as rows that can be enabled, pre-enables those that already have a contact
 * rule for targetPkg, and writes the choices back as rules when onAddApp is called. onCreate binds
 * an empty list to the adapter and starts a cursor loader with id 1 on the contacts content URI.
 * When the loader delivers a cursor, onContactsLoaded turns it into contactItems and starts
 * LoadContactsTask, which builds the marked list off the UI thread, swaps it into contacts and the
 * adapter on the UI thread, and then refreshes the view and hides the progress bar. The item
 * listener flips the enabled flag on entries of contacts, and onAddApp saves or deletes one rule
 * per entry by its key and targetPkg, then finishes.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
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

import app.gfx.GfxApplier;
import app.gfx.ItemActionListener;
import app.gfx.LegacyEntry;
import app.gfx.PreferenceItem;

import java.util.ArrayList;
import java.util.List;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import androidx.loader.app.LoaderManager;

import app.strings.StringDecoder;

public class NotifyContactListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks {
    public static final String EXTRA_KEY = StringDecoder.decode("", "");
    /**
     * List currently shown by the adapter; replaced after each load, so listener positions and
     * onAddApp always work on the latest one.
     */
    public List contacts;
    public ContactListAdapter adapter;
    public String targetPkg;
    public ProgressBar progressBar;
    public GfxApplier settings;
    /**
     * Raw contact entries read from the last delivered cursor; buildContactList reads them on the
     * worker thread.
     */
    public List contactItems;
    public GameDatabase database;

    public final List readContacts (Cursor cursor){
        List list = new ArrayList();
        // An empty cursor yields an empty list; moveToFirst comes first because the do-while reads
        // the current row before advancing.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                // Each row becomes one item built from a single column whose index is looked up by
                // name on every row.
                PreferenceItem contact = new PreferenceItem(cursor.getString(cursor.getColumnIndex(StringDecoder.decode("", ""))));
                list.add(contact);
            } while (cursor.moveToNext());
        }
        return list;
    }

    /**
     * A rule matches when its key equals the item key, ignoring case: a rule keyed "anna" enables
     * an item keyed "Anna". Items with no matching rule keep their initial state, and duplicate
     * rules just set true again.
     */
    public List buildContactList(){
        List contacts = new ArrayList();
        List rules = database.gameDao().getContactRules(targetPkg);
        for (int i=0; i<contactItems.size();i++){
            PreferenceItem name = (PreferenceItem) contactItems.get(i);
            for (int j=0; j<rules.size(); j++){
                if (((LegacyEntry)rules.get(j)).getKey().equalsIgnoreCase(((PreferenceItem)contactItems.get(i)).getKey()))
                    name.setEnabled(true);
            }
            contacts.add(name);
        }
        return contacts;
    }

    /**
     * Runs each time the loader delivers a cursor, which rebuilds contactItems and starts a fresh
     * task for the list.
     */
    public void onContactsLoaded(Loader contentLoader, Cursor cursor) {
        contactItems = readContacts(cursor);
        new LoadContactsTask().execute(new String[]{});
    }

    /**
     * Every entry is either saved or deleted, so disabled contacts with no stored rule still
     * trigger a delete call. Before the first load completes, contacts is the empty list from
     * onCreate and nothing is written.
     */
    public void onAddApp(View view) {
        for (int i=0; i<contacts.size(); i++){
            if (((PreferenceItem)contacts.get(i)).isEnabled())
                database.saveLink(new LegacyEntry(((PreferenceItem)contacts.get(i)).getKey(), targetPkg));
            else
                database.gameDao().deleteContactRule(((PreferenceItem)contacts.get(i)).getKey(), targetPkg);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // SettingsActivity is relaunched only when the intent had extras; otherwise only the
        // default back handling runs.
        Bundle extra = getIntent().getExtras();
        if (extra != null){
            String pkg = extra.getString(EXTRA_KEY);
            startActivity(new Intent(this, SettingsActivity.class).putExtra(EXTRA_KEY, pkg));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_contacts);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        settings = new GfxApplier(this, "");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.title);
        setSupportActionBar(toolbar);
        // targetPkg is read from the extra named by the pkgName string resource.
        targetPkg = getIntent().getStringExtra(getString(R.string.pkgName));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        database = GameDatabase.getInstance(NotifyContactListActivity.this);
        contacts = new ArrayList();
        // The adapter requires an ArrayList, which the cast relies on contacts being here.
        adapter = new ContactListAdapter((ArrayList) contacts);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(NotifyContactListActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Id 1 is the only id onCreateLoader answers; this call leads to onLoadFinished and then
        // onContactsLoaded.
        getSupportLoaderManager().initLoader(1, null, this);

        adapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onItemDeselected(int position){
                PreferenceItem contact = (PreferenceItem) contacts.get(position);
                contact.setEnabled(false);
                // Writing the same object back keeps the list entry and the adapter row on one
                // instance.
                contacts.set(position, contact);
            }

            @Override
            public void onItemSelected(int position){
                PreferenceItem contact = (PreferenceItem) contacts.get(position);
                contact.setEnabled(true);
                contacts.set(position, contact);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(android.graphics.Color.WHITE);
        setupSearch(searchView);
        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Any id other than 1 gets no loader.
        if (id != 1) {
            return null;
        }
        // The progress bar is shown when the loader starts and hidden in
        // LoadContactsTask.onPostExecute, not in onLoadFinished.
        progressBar.setVisibility(View.VISIBLE);
        return createContactsLoader();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public final Loader createContactsLoader() {
        // Queries the contacts URI with a one-column projection, no selection, an empty argument
        // array and a decoded sort order string.
        return new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI, new String[]{StringDecoder.decode("", "")}, null, new String[0], StringDecoder.decode("", ""));
    }

    public final void setupSearch(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
                // Returning false on each keystroke leaves filtering to submit only.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                adapter.getFilter().filter(s);
                return true;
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

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The cursor from CursorLoader arrives as Object because the callbacks are declared
        // without a type parameter.
        onContactsLoaded(loader, (Cursor) data);
    }

    public class LoadContactsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            // The progress bar is already visible from onCreateLoader, so nothing is shown here.
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            List list = NotifyContactListActivity.this.buildContactList();
            // The swap is posted to the UI thread because the adapter and the field are read
            // there.
            runOnUiThread(() -> {
                NotifyContactListActivity.this.contacts = list;
                adapter.setItems(list);
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The runnable above was posted to the main thread before this callback, so the
            // adapter already has the new list when notified.
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }
}
