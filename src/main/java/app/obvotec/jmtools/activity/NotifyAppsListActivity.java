/*
 * Lists the installed non-system apps as selectable rows, pre-selects those that already have an
 * app rule for targetPkg, and writes the selection back as rules when onAddApp is called. onCreate
 * binds an empty list to the adapter and installs a listener that flips the selected flag on items
 * in apps. Each onResume starts a LoadAppsTask that builds the list off the UI thread from
 * queryInstalledApps and the stored rules, swaps it into apps and the adapter on the UI thread,
 * and then refreshes the view and hides the progress bar. onAddApp walks apps, saving or deleting
 * one rule per app keyed by its label and targetPkg, then closes the screen.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import adapter.AppListAdapter;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;

import app.base.BaseActivity;

import androidx.core.view.MenuItemCompat;

import app.gfx.AppRule;
import app.gfx.GfxApplier;
import app.gfx.ItemActionListener;
import app.gfx.SelectableApp;

import java.util.ArrayList;
import java.util.List;

import app.strings.StringDecoder;

public class NotifyAppsListActivity extends BaseActivity {
    public static final String EXTRA_KEY = StringDecoder.decode("", "");
    public AppListAdapter adapter;
    public String targetPkg;
    public ProgressBar progressBar;
    public GfxApplier settings;
    public GameDatabase database;
    /**
     * Shared by the adapter listener and onAddApp; it is replaced by a new list on every load, so
     * positions from the listener always refer to the latest loaded list.
     */
    public List apps;

    /**
     * Matching is by rule key against the app label, ignoring case, not by package name: a rule
     * with key "maps" marks an app labelled "Maps" as selected. Apps with no matching rule keep
     * whatever selected state SelectableApp starts with, and several matching rules simply set
     * true again.
     */
    public List buildAppList(){
        List apps = new ArrayList();
        // Runs on the LoadAppsTask worker thread, so both this database query and the package scan
        // below happen off the UI thread.
        List rules = database.gameDao().getAppRules(targetPkg);
        List filterlist = queryInstalledApps();
        for (int i=0; i<filterlist.size();i++){
            SelectableApp app = (SelectableApp) filterlist.get(i);
            for (int j=0; j<rules.size(); j++){
                if (((AppRule)rules.get(j)).getKey().equalsIgnoreCase(((SelectableApp)filterlist.get(i)).getLabel()))
                    app.setSelected(true);
            }
            apps.add(app);
        }
        return apps;
    }

    /**
     * True when FLAG_SYSTEM is set in the application flags, which marks preinstalled system apps.
     */
    public final boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    public final List queryInstalledApps() {
        List source = new ArrayList();
        // Flags 0 asks only for basic package info; the label and icon are then loaded one by one
        // through the package manager for each non-system package.
        List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            if (isSystemApp(p)) continue;
            source.add(new SelectableApp(p.applicationInfo.packageName, p.applicationInfo.loadLabel(getPackageManager()).toString(), p.applicationInfo.loadIcon(getPackageManager())));
        }
        return source;
    }

    /**
     * Each app is either saved or deleted, so an unselected app with no stored rule still triggers
     * a delete call; the rule key is the label, matching how buildAppList compares. If no load has
     * finished yet, apps is still the empty list from onCreate and nothing is written.
     */
    public void onAddApp(View view) {
        for (int i=0; i<apps.size(); i++){
            if (((SelectableApp)apps.get(i)).isSelected())
                database.saveCategory(new AppRule(((SelectableApp)apps.get(i)).getLabel(), targetPkg));
            else
                database.gameDao().deleteAppRule(((SelectableApp)apps.get(i)).getLabel(), targetPkg);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // SettingsActivity is relaunched only when the intent had extras; otherwise the default
        // back handling alone closes the screen.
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
            // Locked to portrait only below API 26.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_apps);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        settings = new GfxApplier(this, "");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.title);
        setSupportActionBar(toolbar);
        // targetPkg is read from the extra whose name is the pkgName string resource.
        targetPkg = getIntent().getStringExtra(getString(R.string.pkgName));
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Hidden until LoadAppsTask shows it in onPreExecute.
        progressBar.setVisibility(View.GONE);
        database = GameDatabase.getInstance(this);
        // The adapter is given an empty list first so it has data before the first load finishes.
        apps = new ArrayList();
        adapter = new AppListAdapter(apps);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        adapter.setItemActionListener(new ItemActionListener() {
            @Override
            public void onItemDeselected(int position){
                SelectableApp app = (SelectableApp) apps.get(position);
                app.setSelected(false);
                // The same object is written back at its index, so the list entry and the adapter
                // row keep pointing at one instance.
                apps.set(position, app);
            }

            @Override
            public void onItemSelected(int position){
                SelectableApp app = (SelectableApp) apps.get(position);
                app.setSelected(true);
                apps.set(position, app);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Lets the expanded search field use the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ImageView searchIcon = (ImageView) searchView.findViewById(R.id.search_button);
        searchIcon.setColorFilter(android.graphics.Color.WHITE);
        setupSearch(searchView);
        return true;
    }

    public final void setupSearch(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String s) {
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
        // A new task runs on every resume, so the list is rebuilt and reflects rule changes made
        // while the screen was away.
        LoadAppsTask loadAppsTask = new LoadAppsTask();
        loadAppsTask.execute(new String[]{});
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public class LoadAppsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... uri) {
            List list = NotifyAppsListActivity.this.buildAppList();
            // The list swap is posted to the UI thread because adapter and field updates must not
            // happen on the worker thread.
            runOnUiThread(() -> {
                NotifyAppsListActivity.this.apps = list;
                adapter.setItems(list);
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The runnable above was posted to the main thread before this callback, so by now the
            // adapter already holds the new list.
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }
}
