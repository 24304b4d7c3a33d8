/*
 * Lets the user choose which installed non-system apps are tracked in GameDatabase. On each resume
 * a LoadAppsTask builds the list off the main thread: installed apps come from the package
 * manager, and any app whose label matches a stored AppStat name, ignoring case, starts selected.
 * Adapter callbacks flip the selection flags in appList and the search view filters the adapter.
 * onAddApp saves the selected apps and deletes the stored data of the rest, then shows an
 * interstitial and finishes. onCreate builds the billing and ad helpers, and onDestroy releases
 * the billing helper.
 */
package app.obvotec.jmtools.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AppListAdapter;
import com.anjlab.android.iab.v3.BillingProcessor;
import app.base.BaseActivity;
import androidx.core.view.MenuItemCompat;
import app.db.AdManager;
import app.db.AppUtils;
import app.gfx.AppStat;
import app.gfx.GfxApplier;
import app.gfx.ItemActionListener;
import app.gfx.SelectableApp;
import app.obvotec.jmtools.R;
import app.obvotec.jmtools.models.GameDatabase;
import app.strings.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class AppsListActivity extends BaseActivity {

    public AppListAdapter adapter;
    public List<SelectableApp> appList;
    public ProgressBar progressBar;
    public GameDatabase db;
    public AdManager adManager;
    /**
     * Intent extra key that carries a package name back to GamingModeActivity on back press.
     */
    public static final String extraPackageKey = StringDecoder.decode("", "");
    public GfxApplier prefs;
    public BillingProcessor adHelper;

    public AppsListActivity() {
    }


    /**
     * Matching is by label, not package name, so apps sharing a label are all selected. The inner
     * loop keeps scanning after a match, so 40 installed apps and 5 stored rows cost 200
     * comparisons.
     */
    public List buildAppList() {
        List<SelectableApp> appList = new ArrayList<>();
        // Called from LoadAppsTask.doInBackground, so this database read runs off the main thread.
        List<AppStat> games = db.settingDao().getAll();
        List<SelectableApp> installedapps = this.collectInstalledApps();

        for (int i = 0; i < installedapps.size(); i++) {
            SelectableApp app = installedapps.get(i);
            for (int j = 0; j < games.size(); j++) {
                if (games.get(j).getAppName().equalsIgnoreCase( installedapps.get(i).getLabel())) {
                    app.setSelected(true);
                }
            }
            appList.add(app);
        }


        return appList;
    }

    /**
     * Keeps only non-system packages and loads a label and icon for each through the package
     * manager, so the cost grows with the number of installed packages.
     */
    public final List collectInstalledApps() {
        ArrayList packages = new ArrayList();
        List installedPackages = this.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < installedPackages.size(); ++i) {
            PackageInfo packageInfo = (PackageInfo) installedPackages.get(i);
            if (!this.isSystemApp(packageInfo)) {
                packages.add(new SelectableApp(packageInfo.applicationInfo.packageName, packageInfo.applicationInfo.loadLabel(this.getPackageManager()).toString(), packageInfo.applicationInfo.loadIcon(this.getPackageManager())));
            }
        }

        return packages;
    }

    /**
     * Syncs the database with the current selections: each entry in appList is either saved with
     * its label, package and flags, or has its settings, app rules, profile, contact rules and
     * rejects deleted by label.
     */
    public void onAddApp(View view) {
        for ( int i = 0; i < this.appList.size() ; i++){
            if (appList.get(i).isSelected()) {
                this.db.saveSetting(new AppStat(this.appList.get(i).getLabel(),this.appList.get(i).getPackageName(), this.appList.get(i).isSelected(), this.appList.get(i).isLocked()) );
            }
            else {
                // These deletions are issued for every unselected app, whether or not it was ever
                // stored.
                this.db.settingDao().delete(this.appList.get(i).getLabel());
                this.db.gameDao().deleteAppRules(this.appList.get(i).getLabel());
                this.db.gameDao().deleteProfile(this.appList.get(i).getLabel());
                this.db.gameDao().deleteContactRules(this.appList.get(i).getLabel());
                this.db.gameDao().deleteRejects(this.appList.get(i).getLabel());
            }
        }
        // finish is called right after the ad is triggered.
        adManager.showInterstitialAd(false,false);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Only when the launching intent had extras does a back press reopen GamingModeActivity
        // with the package name, after super.onBackPressed has already run.
        Bundle ext = getIntent().getExtras();
        if (ext!=null) {
            String packageName = ext.getString(extraPackageKey);
            startActivity(new Intent(this, GamingModeActivity.class).putExtra(extraPackageKey,packageName));
            finish();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only below API 26.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        this.setContentView(R.layout.activity_apps);
        // Translucent status and navigation bars
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // prefs is built first because both the billing helper and the AdManager take it as an
        // argument.
        prefs = new GfxApplier(this, "");
        adHelper = new AppUtils().initBilling(this,prefs);
        // Initializes only if initBilling returned a helper that is not yet initialized.
        if (!adHelper.isInitialized()) {
            adHelper.initialize();
        }
        adManager = new AdManager(this,prefs,null, StringDecoder.decode("", ""), adHelper);
        adManager.loadInterstitial(this);
        RecyclerView recyclerView = this.findViewById(R.id.recyclerview);
        progressBar = this.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        this.db = GameDatabase.getInstance(this);
        // Starts empty; LoadAppsTask replaces both the list and the adapter items on each resume.
        this.appList = new ArrayList();
        this.adapter = new AppListAdapter(this.appList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.adapter);
        // Both callbacks use the adapter position as an index into appList and change the
        // SelectableApp object stored there.
        this.adapter.setItemActionListener(new ItemActionListener(){
            @Override
            public void onItemDeselected(int position) {
                SelectableApp newapp = appList.get(position);
                newapp.setSelected(false);
                appList.set(position, newapp);
            }

            @Override
            public void onItemSelected(int position) {
                SelectableApp newapp = appList.get(position);
                newapp.setSelected(true);
                appList.set(position, newapp);
            }
        });
    }

    public final boolean isSystemApp(PackageInfo pkgInfo) {
        // Tests the system flag bit, which updated system apps also carry, so they are excluded
        // too.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search));
        // Lets the expanded search field take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        ((ImageView) searchView.findViewById(androidx.appcompat.R.id.search_button)).setColorFilter(Color.WHITE);
        this.setupSearch(searchView);
        return true;
    }

    public final void setupSearch(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchQueryListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private class SearchQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters on each keystroke; onQueryTextSubmit returns false, so the SearchView keeps
            // its default submit handling.
            adapter.getFilter().filter(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers a destroy before onCreate assigned the helper.
        if (adHelper != null) {
            adHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppUtils.checkNetworkAvailable(this);
    }
    public class LoadAppsTask extends AsyncTask<String, String, String> {

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... args) {
            // The list is built on the background thread, but the field and adapter are swapped on
            // the UI thread.
            List<SelectableApp> apps = AppsListActivity.this.buildAppList();
            runOnUiThread(() -> {
                AppsListActivity.this.appList = apps;
                AppsListActivity.this.adapter.setItems(apps);
            });
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // The runOnUiThread block was posted before this callback, so the adapter already
            // holds the new items when it is refreshed here.
            adapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so apps installed or removed elsewhere appear when the user
        // returns.
        new LoadAppsTask().execute(new String[0]);
        super.onResume();
    }
}
