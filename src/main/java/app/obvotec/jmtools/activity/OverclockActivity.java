/*
 * Lets the user choose one of six modes for each of four groups, and set a minimum and maximum
 * value for the group in "window" mode. It pushes these settings to QboostService through its
 * binder. On every resume the activity binds the service, and onServiceConnected copies the
 * service's state array into selectedModes, minValues, maxValues, the radios and the running flag.
 * The two seek bars are shared by all groups: selectedWindow picks which group's slots they edit,
 * and their listeners keep min at or below max. Apply sends collectSettings() and starts the
 * service; the Stop item either stops it or resets it, depending on running.
 */
package app.obvotec.jmtools.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.views.BottomNavigationBehavior;

import com.anjlab.android.iab.v3.BillingProcessor;

import app.db.AdManager;
import app.db.AppUtils;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import ioncannon.com.qboost.QboostService;

import app.strings.StringDecoder;

import app.base.BaseActivity;

import app.gfx.GfxApplier;

/**
 * Implements OnClickListener so that clicking any of the four window radios (index 4 of each
 * array) can point the shared seek bars at that group.
 */
public class OverclockActivity extends BaseActivity implements View.OnClickListener {
	public static final String logTag = StringDecoder.decode("", "");
	public static final String EXTRA_USER_ID = StringDecoder.decode("", "");
	public GfxApplier helper;
	public RadioButton[] modeRadios1;
	public RadioButton[] modeRadios2;
	public RadioButton[] modeRadios3;
	public RadioButton[] modeRadios4;
	public SeekBar minSeekBar;
	public SeekBar maxSeekBar;
	public TextView minTextView;
	public TextView maxTextView;
	public BottomNavigationView bottomNav;
	/**
	 * All three arrays are indexed by group 0..3 and share the layout that collectSettings sends
	 * and onServiceConnected reads.
	 */
	public int[] selectedModes = new int[4];
	public int[] maxValues = new int[4];
	public int[] minValues = new int[4];
	/**
	 * Mirrors whether the service is running, taken from values[12] on connect. It decides whether
	 * Stop stops or resets, and whether Apply also starts the service.
	 */
	public boolean running = false;
	/**
	 * Group (0..3) whose minValues/maxValues slots the seek bars write to; it also indexes the
	 * four-element label arrays in the seek listeners and updateLabels.
	 */
	public int selectedWindow = 0;
	/**
	 * Set only in onServiceConnected, so it stays null until the first bind completes.
	 */
	public QboostService.ServiceBinder service;
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The state array layout is [0..3] the mode of each group, [4..7] its min, [8..11] its
			// max and [12] the running flag. For example, values[5] is the min of group index 1.
			OverclockActivity.this.service = (QboostService.ServiceBinder) service;
			int[] values = OverclockActivity.this.service.getValues();
			OverclockActivity.this.selectedModes[0] = values[0];
			OverclockActivity.this.selectedModes[1] = values[1];
			OverclockActivity.this.selectedModes[2] = values[2];
			OverclockActivity.this.selectedModes[3] = values[3];
			OverclockActivity.this.minValues[0] = values[4];
			OverclockActivity.this.minValues[1] = values[5];
			OverclockActivity.this.minValues[2] = values[6];
			OverclockActivity.this.minValues[3] = values[7];
			OverclockActivity.this.maxValues[0] = values[8];
			OverclockActivity.this.maxValues[1] = values[9];
			OverclockActivity.this.maxValues[2] = values[10];
			OverclockActivity.this.maxValues[3] = values[11];


			// Each stored mode is used directly as a radio index, so it must be 0..5. Checking an
			// index-4 radio fires windowCheckListener, which enables the bars.
			modeRadios1[OverclockActivity.this.selectedModes[0]].setChecked(true);
			modeRadios2[OverclockActivity.this.selectedModes[1]].setChecked(true);
			modeRadios3[OverclockActivity.this.selectedModes[2]].setChecked(true);
			modeRadios4[OverclockActivity.this.selectedModes[3]].setChecked(true);

			// The first group in order 0..3 that is in window mode gets the bars; modes {1,4,4,0}
			// give selectedWindow 1. selectedWindow is set before setProgress because both seek
			// listeners write into minValues/maxValues[selectedWindow]. Setting min can push the
			// max bar up and overwrite the stored max, which is why the max is read from values[]
			// rather than from maxValues.
			if (OverclockActivity.this.selectedModes[0] == 4) {

				OverclockActivity.this.selectedWindow = 0;
				OverclockActivity.this.minSeekBar.setProgress(OverclockActivity.this.minValues[0]);
				OverclockActivity.this.maxSeekBar.setProgress(values[8]);
			} else if (OverclockActivity.this.selectedModes[1] == 4) {

				OverclockActivity.this.selectedWindow = 1;
				OverclockActivity.this.minSeekBar.setProgress(OverclockActivity.this.minValues[1]);
				OverclockActivity.this.maxSeekBar.setProgress(values[9]);
			} else if (OverclockActivity.this.selectedModes[2] == 4) {

				OverclockActivity.this.selectedWindow = 2;
				OverclockActivity.this.minSeekBar.setProgress(OverclockActivity.this.minValues[2]);
				OverclockActivity.this.maxSeekBar.setProgress(values[10]);
			} else if (OverclockActivity.this.selectedModes[3] == 4) {

				OverclockActivity.this.selectedWindow = 3;
				OverclockActivity.this.minSeekBar.setProgress(OverclockActivity.this.minValues[3]);
				OverclockActivity.this.maxSeekBar.setProgress(values[11]);
			} else {
				// No group is in window mode, so the min/max bars stay unusable.
				OverclockActivity.this.minSeekBar.setEnabled(false);
				OverclockActivity.this.maxSeekBar.setEnabled(false);
			}

			// A zero flag means the service is idle: the Stop item becomes the reset action and
			// Apply will start the service.
			if (values[12] == 0) {
				getBottomNav(OverclockActivity.this).getMenu().findItem(R.id.navigationStop)
						.setTitle(getString(R.string.reset).concat(StringDecoder.decode("", "")));
				OverclockActivity.this.running = false;
			} else {
				getBottomNav(OverclockActivity.this).getMenu().findItem(R.id.navigationStop)
						.setTitle(StringDecoder.decode("", ""));
				OverclockActivity.this.running = true;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	/**
	 * Fires on both check and uncheck of any window radio and re-evaluates all four groups. The
	 * bars stay enabled while at least one group is in window mode.
	 */
	public CompoundButton.OnCheckedChangeListener windowCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			boolean check = modeRadios1[4].isChecked() || modeRadios2[4].isChecked() || modeRadios3[4].isChecked() || modeRadios4[4].isChecked();
			minSeekBar.setEnabled(check);
			maxSeekBar.setEnabled(check);
		}
	};
	/**
	 * Runs for user drags and also for programmatic setProgress. It relabels the bar with the
	 * current group's name and stores the value in that group's max slot. If the min bar is above
	 * the new max, it pulls the min bar down: with min 70, dragging max to 50 sets min to 50, and
	 * the min listener then stores 50 as well.
	 */
	public SeekBar.OnSeekBarChangeListener maxSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + seekBar.getProgress());
			String[] temp = {StringDecoder.decode("", ""), StringDecoder.decode("", ""),
					StringDecoder.decode("", ""), StringDecoder.decode("", "")};
			maxTextView.setText(temp[selectedWindow] + " " + getString(R.string.maximum_perform) + StringDecoder.decode("", "") + seekBar.getProgress());
			if (minSeekBar.getProgress() > seekBar.getProgress())
				minSeekBar.setProgress(seekBar.getProgress());
			maxValues[selectedWindow] = seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}
	};
	/**
	 * Mirror of maxSeekListener: a min above the max pushes the max bar up, so for the current
	 * group min never ends above max. For example, with max 40, dragging min to 60 raises max to
	 * 60.
	 */
	public SeekBar.OnSeekBarChangeListener minSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", "") + seekBar.getProgress());
			String[] temp = {StringDecoder.decode("", ""), StringDecoder.decode("", ""),
					StringDecoder.decode("", ""), StringDecoder.decode("", "")};
			minTextView.setText(temp[selectedWindow] + " " + getString(R.string.minimum_perform) + StringDecoder.decode("", "") + seekBar.getProgress());
			if (maxSeekBar.getProgress() < seekBar.getProgress())
				maxSeekBar.setProgress(seekBar.getProgress());
			minValues[selectedWindow] = seekBar.getProgress();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			Log.d(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
		}
	};
	/**
	 * Holds the AdManager used for the banner and the interstitials shown after Stop and Apply.
	 */
	public AdManager adsManager;
	/**
	 * Holds the BillingProcessor built in onCreate and released in onDestroy.
	 */
	public BillingProcessor adManager;
	public FirebaseAuth auth;
	public String userId;
	public MaxAdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below API level O, orientation is left unspecified; from O on, the manifest or theme
		// setting applies.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.activity_overclock);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		OverclockActivity active = this;

		//INITIALIZATION
		//get bundle
		Bundle temp = this.getIntent().getExtras();
		// The user id comes from the launching intent, or else from the currently signed-in
		// Firebase user. It is handed back to MainActivity when leaving.
		if (temp != null) {
			userId = temp.getString(EXTRA_USER_ID);
		} else {
			auth = FirebaseAuth.getInstance();
			userId = auth.getCurrentUser().getUid();
		}
		//ads
		helper = new GfxApplier(this, "");
		// The billing processor is created first and initialized if needed, because AdManager
		// receives it. The interstitial is preloaded here for Stop/Apply, and the banner is kept
		// in adView so onDestroy can destroy it.
		adManager = new AppUtils().initBilling(this, helper);
		if (!adManager.isInitialized()) {
			adManager.initialize();
		}
		adsManager = new AdManager(this, helper, null, StringDecoder.decode("", ""), adManager);
		adsManager.loadInterstitial(this);
		adView = adsManager.loadBanner("", findViewById(R.id.adViewContainer),false);
		//navigation
		bottomNav = findViewById(R.id.navigationBoost);
		// The cast requires the bottom bar to be a direct child of a CoordinatorLayout; the
		// behavior is attached through its layout params.
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomNav.getLayoutParams();
		params.setBehavior(new BottomNavigationBehavior());
		findViewById(R.id.navigationBack).setOnClickListener(view -> active.onBackClick(view));
		findViewById(R.id.navigationStop).setOnClickListener(view -> active.onStopClick(view));
		findViewById(R.id.navigationApply).setOnClickListener(view -> active.onApplyClick(view));
		//boosting objects
		modeRadios1 = new RadioButton[6];
		modeRadios1[0] = findViewById(R.id.radioButtonNormal1);
		modeRadios1[1] = findViewById(R.id.radioButtonEff1);
		modeRadios1[2] = findViewById(R.id.radioButtonPowerSave1);
		modeRadios1[3] = findViewById(R.id.radioButtonPerf1);
		modeRadios1[4] = findViewById(R.id.radioButtonWindow1);
		modeRadios1[5] = findViewById(R.id.radioButtonSuperSave1);
		// Only the window radio gets listeners: the change listener toggles the bars, and the
		// click listener retargets them to this group.
		modeRadios1[4].setOnCheckedChangeListener(windowCheckListener);
		modeRadios1[4].setOnClickListener(this);

		modeRadios2 = new RadioButton[6];
		modeRadios2[0] = findViewById(R.id.radioButtonNormal2);
		modeRadios2[1] = findViewById(R.id.radioButtonEff2);
		modeRadios2[2] = findViewById(R.id.radioButtonPowerSave2);
		modeRadios2[3] = findViewById(R.id.radioButtonPerf2);
		modeRadios2[4] = findViewById(R.id.radioButtonWindow2);
		modeRadios2[5] = findViewById(R.id.radioButtonSuperSave2);
		modeRadios2[4].setOnCheckedChangeListener(windowCheckListener);
		modeRadios2[4].setOnClickListener(this);

		modeRadios3 = new RadioButton[6];
		modeRadios3[0] = findViewById(R.id.radioButtonNormal3);
		modeRadios3[1] = findViewById(R.id.radioButtonEff3);
		modeRadios3[2] = findViewById(R.id.radioButtonPowerSave3);
		modeRadios3[3] = findViewById(R.id.radioButtonPerf3);
		modeRadios3[4] = findViewById(R.id.radioButtonWindow3);
		modeRadios3[5] = findViewById(R.id.radioButtonSuperSave3);
		modeRadios3[4].setOnCheckedChangeListener(windowCheckListener);
		modeRadios3[4].setOnClickListener(this);

		modeRadios4 = new RadioButton[6];
		modeRadios4[0] = findViewById(R.id.radioButtonNormal4);
		modeRadios4[1] = findViewById(R.id.radioButtonEff4);
		modeRadios4[2] = findViewById(R.id.radioButtonPowerSave4);
		modeRadios4[3] = findViewById(R.id.radioButtonPerf4);
		modeRadios4[4] = findViewById(R.id.radioButtonWindow4);
		modeRadios4[5] = findViewById(R.id.radioButtonSuperSave4);
		modeRadios4[4].setOnCheckedChangeListener(windowCheckListener);
		modeRadios4[4].setOnClickListener(this);

		minTextView = findViewById(R.id.textViewMin);
		maxTextView = findViewById(R.id.textViewMax);
		minSeekBar = findViewById(R.id.seekBarMin);
		maxSeekBar = findViewById(R.id.seekBarMax);
		minSeekBar.setOnSeekBarChangeListener(minSeekListener);
		maxSeekBar.setOnSeekBarChangeListener(maxSeekListener);
		// The bars start disabled until service state or a window radio enables them.
		minSeekBar.setEnabled(false);
		maxSeekBar.setEnabled(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppUtils.checkNetworkAvailable(this);
		// Binds on every resume and is paired with the unbind in onPause. BIND_AUTO_CREATE creates
		// the service for the binding, but it becomes a started service only through onApplyClick.
		bindService(new Intent(this, QboostService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStart() {
		super.onStart();

		AppUtils.checkNetworkAvailable(this);
	}

	private void onBackClick(View view) {
		startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_USER_ID, userId));
		finish();
	}

	private void onStopClick(View view) {
		// When running, it stops the service, relabels the item to reset and shows an
		// interstitial. Otherwise it asks the service to reset; an interruption is only printed.
		if (running) {
			service.stop();
			running = false;
			bottomNav.getMenu().findItem(R.id.navigationStop).setTitle(getString(R.string.reset).concat(StringDecoder.decode("", "")));
			adsManager.showInterstitialAd(false,true);
		} else {
			try {
				service.reset();
			} catch (InterruptedException iE) {
				iE.printStackTrace();
			}
		}
	}

	private void onApplyClick(View view) {
		// When not running, settings are pushed through the binder before startService, so the
		// service has them when it starts and keeps running after unbind. When already running,
		// only the new settings are sent.
		if (!running) {
			service.applySettings(collectSettings());
			startService(new Intent(this, QboostService.class));
			running = true;
			bottomNav.getMenu().findItem(R.id.navigationStop).setTitle(StringDecoder.decode("", ""));
			adsManager.showInterstitialAd(false,true);
		} else {
			service.applySettings(collectSettings());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		startActivity(new Intent(this, MainActivity.class).putExtra(EXTRA_USER_ID, userId));
		finish();
	}

	/**
	 * Builds the 12-int layout the service expects: indices 0..3 hold the checked radio of each
	 * group, 4..7 the mins and 8..11 the maxes, with no running flag. A group with no checked
	 * radio reports 0, and if several were checked the highest index would win, since later
	 * iterations overwrite. For example, group 3 on radio index 2 gives temp[2] = 2.
	 */
	public final int[] collectSettings() {
		int[] temp = new int[12];
		for (int i = 0; i < 6; i++) {
			if (modeRadios1[i].isChecked())
				temp[0] = i;
			if (modeRadios2[i].isChecked())
				temp[1] = i;
			if (modeRadios3[i].isChecked())
				temp[2] = i;
			if (modeRadios4[i].isChecked())
				temp[3] = i;
		}

		temp[4] = minValues[0];
		temp[5] = minValues[1];
		temp[6] = minValues[2];
		temp[7] = minValues[3];
		temp[8] = maxValues[0];
		temp[9] = maxValues[1];
		temp[10] = maxValues[2];
		temp[11] = maxValues[3];

		return temp;
	}

	@Override
	public void onClick(View v) {
		// Only the four window radios register this listener; the click retargets the shared bars
		// and refreshes the labels.
		switch (v.getId()) {
			case R.id.radioButtonWindow1:
				OverclockActivity.this.selectedWindow = 0;
				updateLabels();
				break;
			case R.id.radioButtonWindow2:
				OverclockActivity.this.selectedWindow = 1;
				updateLabels();
				break;
			case R.id.radioButtonWindow3:
				OverclockActivity.this.selectedWindow = 2;
				updateLabels();
				break;
			case R.id.radioButtonWindow4:
				OverclockActivity.this.selectedWindow = 3;
				updateLabels();
				break;
		}
	}

	/**
	 * Refreshes both labels from the stored values of the selected group, then moves the bars to
	 * those values.
	 */
	public final void updateLabels() {
		String[] temp = {StringDecoder.decode("", ""), StringDecoder.decode("", ""),
				StringDecoder.decode("", ""), StringDecoder.decode("", "")};
		OverclockActivity.this.minTextView.setText(temp[selectedWindow] + " " + getString(R.string.minimum_perform) + StringDecoder.decode("", "") + OverclockActivity.this.minValues[OverclockActivity.this.selectedWindow]);
		OverclockActivity.this.maxTextView.setText(temp[selectedWindow] + " " + getString(R.string.maximum_perform) + StringDecoder.decode("", "") + OverclockActivity.this.maxValues[OverclockActivity.this.selectedWindow]);
		int max = OverclockActivity.this.maxValues[OverclockActivity.this.selectedWindow]; // the min bar may push the max bar
		// Example: the new group stores min 80 and max 90 while the bars sit at 10/20. Setting min
		// to 80 pushes the max bar and maxValues[w] to 80, and the next line restores 90 from the
		// local copy.
		OverclockActivity.this.minSeekBar.setProgress(OverclockActivity.this.minValues[OverclockActivity.this.selectedWindow]);
		OverclockActivity.this.maxSeekBar.setProgress(max);
	}

	@Override
	public void onDestroy() {
		// Releases the billing processor and destroys the banner before the superclass tears the
		// activity down.
		if (adManager != null) {
			adManager.release();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinds the same connection object bound in onResume, so each resume/pause pair binds
		// and unbinds once.
		unbindService(serviceConnection);
	}

	/**
	 * Static accessor used by the service connection to reach the bottom bar.
	 */
	public static BottomNavigationView getBottomNav(OverclockActivity activity) {
		return activity.bottomNav;
	}
}
