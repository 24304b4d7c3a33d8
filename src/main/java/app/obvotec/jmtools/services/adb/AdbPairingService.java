/*
 * Runs a foreground service that looks for a wireless ADB pairing service on the network, pairs
 * with it using a code the user types into a notification, and reports the outcome. onStartCommand
 * dispatches on the intent action: retry starts discovery, stop ends it, and input-code either
 * starts pairing or goes back to searching. DiscoveryManager pushes found ports into statusData,
 * and its observer posts a notification whose inline reply carries that port back into
 * onStartCommand. Pairing runs on a worker thread, posts its result to the static AdbViewModel,
 * and ends in showResult. The foreground, found and result notifications all use id 6, so each
 * replaces the one before.
 */
package app.obvotec.jmtools.services.adb;

import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.obvotec.jmtools.R;
import app.obvotec.jmtools.activity.MainActivity;

import adb.AdbConnector;

import app.strings.StringUtil;

import java.util.Objects;
import java.util.concurrent.Executors;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import adb.AdbViewModel;
import app.gfx.GfxApplier;

import support.DiscoveryManager;

public final class AdbPairingService extends Service {
    /**
     * Action names and the key are resolved once at class load; onStartCommand compares incoming
     * actions against the three action constants, and extraKey names both the reply text and the
     * port extra.
     */
    public static final String channelId = StringUtil.resolve("", ""), tag = StringUtil.resolve("", ""),
            actionRetry = StringUtil.resolve("", ""), actionStop = StringUtil.resolve("", ""),
            actionInputCode = StringUtil.resolve("", ""), extraKey = StringUtil.resolve("", ""),
            actionStartSearching = StringUtil.resolve("", "");
    public static final Companion Companion = new Companion(null);
    /**
     * Static so the lazily built retry action and the pairing thread can reach it; when null,
     * results are only shown as notifications and not posted to a model.
     */
    public static AdbViewModel pairingModel;
    public static Context appContext;
    /**
     * LiveData.observeForever and removeObserver must run on the main thread, so calls from other
     * threads are posted through this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Given to DiscoveryManager, which sets port values here; each value reaches statusObserver on
     * the main thread.
     */
    public final MutableLiveData<Integer> statusData = new MutableLiveData<>();
    /**
     * Each action and notification below is built on first use and then reused for every later
     * notification.
     */
    public final Lazy retryAction = LazyKt.lazy(new RetryActionInitializer());
    public final Lazy stopSearchingAction = LazyKt.lazy(new StopSearchingActionInitializer());
    public final Lazy inputCodeAction = LazyKt.lazy(new InputCodeActionInitializer());
    public final Lazy searchingNotification = LazyKt.lazy(new SearchingNotificationInitializer());
    public final Lazy workingNotification = LazyKt.lazy(new WorkingNotificationInitializer());
    /**
     * Turns each port value from discovery into a found notification carrying that port.
     */
    public final Observer<Integer> statusObserver = port -> showFoundNotification(this, port);
    public DiscoveryManager discoveryManager;
    /**
     * Guards startDiscovery and stopDiscovery so repeated calls do nothing instead of creating a
     * second manager or removing the observer twice.
     */
    public boolean started;

    final class RetryActionInitializer extends Lambda implements Function0 {
        RetryActionInitializer() {
            super(0);
        }

        @Override
        public final Notification.Action invoke() {
            AdbViewModel model = AdbPairingService.getPairingModel();
            PendingIntent service;
            // Without a pairing model there is no retry intent, so the action is built with a null
            // PendingIntent.
            if (model != null) {
                Intent intent = Companion.buildRetryIntent(AdbPairingService.this, model);
                if (intent != null) {
                    // Request codes 8, 7 and 6 keep the retry, stop and input-code PendingIntents
                    // from matching one another; Android 12 and later require an explicit
                    // mutability flag.
                    service = PendingIntent.getService(AdbPairingService.this, 8, intent,
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
                } else {
                    service = null;
                }
            } else {
                service = null;
            }
            return new Notification.Action.Builder(Icon.createWithResource(AdbPairingService.getAppContext(),
                    R.drawable.ic_launcher_round),
                    getString(R.string.notification_adb_pairing_retry), service).build();
        }
    }

    final class StopSearchingActionInitializer extends Lambda implements Function0 {
        StopSearchingActionInitializer() {
            super(0);
        }

        @Override
        public final Notification.Action invoke() {
            PendingIntent service = PendingIntent.getService(AdbPairingService.this, 7,
                    Companion.createStopIntent(Companion, AdbPairingService.this),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
            return new Notification.Action.Builder(Icon.createWithResource(AdbPairingService.getAppContext(),
                    R.drawable.ic_launcher_round),
                    getString(R.string.notification_adb_pairing_stop_searching), service).build();
        }
    }

    final class InputCodeActionInitializer extends Lambda implements Function0 {
        InputCodeActionInitializer() {
            super(0);
        }

        @Override
        public final Notification.Action invoke() {
            // The typed pairing code is stored in the reply results under this key.
            RemoteInput.Builder builder = new RemoteInput.Builder(StringUtil.resolve("", ""));
            builder.setLabel(getString(R.string.dialog_adb_pairing_paring_code));
            RemoteInput input = builder.build();
            // FLAG_MUTABLE lets the system add the reply text to the intent; FLAG_UPDATE_CURRENT
            // lets buildInputCodeAction later replace the port extra; -1 makes onStartCommand
            // return to searching rather than pair.
            PendingIntent foregroundService = PendingIntent.getForegroundService(AdbPairingService.this, 6,
                    Companion.createInputCodeIntent(Companion, AdbPairingService.this, -1),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
            return new Notification.Action.Builder(Icon.createWithResource(AdbPairingService.getAppContext(),
                    R.drawable.ic_launcher_round),
                    getString(R.string.notification_adb_pairing_input_paring_code),
                    foregroundService).addRemoteInput(input).build();
        }
    }

    final class SearchingNotificationInitializer extends Lambda implements Function0 {
        SearchingNotificationInitializer() {
            super(0);
        }

        @Override
        public final Notification invoke() {
            // Shown as the foreground notification while searching; its only action stops the
            // search.
            return new Notification.Builder(AdbPairingService.this, StringUtil.resolve("", ""))
                    .setColor(getColor(R.color.notification))
                    .setSmallIcon(R.drawable.ic_launcher_round)
                    .setContentTitle(getString(R.string.notification_adb_pairing_searching_for_service_title))
                    .addAction(AdbPairingService.accessStopSearchingAction(AdbPairingService.this)).build();
        }
    }

    final class WorkingNotificationInitializer extends Lambda implements Function0 {
        WorkingNotificationInitializer() {
            super(0);
        }

        @Override
        public final Notification invoke() {
            // Shown while a pairing attempt runs on the worker thread; it has no actions.
            return new Notification.Builder(AdbPairingService.this, StringUtil.resolve("", ""))
                    .setColor(getColor(R.color.notification))
                    .setContentTitle(getString(R.string.notification_adb_pairing_working_title))
                    .setSmallIcon(R.drawable.ic_launcher_round).build();
        }
    }

    public static final Context getAppContext() {
        return appContext;
    }

    public static final Notification.Action accessStopSearchingAction(AdbPairingService service) {
        return service.getStopSearchingAction();
    }

    public static final AdbViewModel getPairingModel() {
        return pairingModel;
    }

    /**
     * Called from the pairing thread once the attempt finishes, whether it succeeded, failed or
     * threw.
     */
    public static final void onPairingFinished(AdbPairingService service, boolean success, Throwable error) {
        service.showResult(success, error);
    }

    public static final void setAppContext(Context context) {
        appContext = context;
    }

    public static final void setPairingModel(AdbViewModel model) {
        pairingModel = model;
    }

    /**
     * Because id 6 is also the foreground notification id, posting here replaces the searching
     * notification with the found one.
     */
    public static final void showFoundNotification(AdbPairingService service, int port) {
        Log.i(tag, StringUtil.resolve("", "") + port);
        Notification notification = service.buildFoundNotification(port);
        NotificationManager notificationManager = service.getSystemService(NotificationManager.class);
        notificationManager.notify(6, notification);
    }

    /**
     * Posted through mainHandler by startDiscovery when it is called off the main thread.
     */
    public static final void registerStatusObserver(AdbPairingService service) {
        service.statusData.observeForever(service.statusObserver);
    }

    /**
     * Posted through mainHandler by stopDiscovery when it is called off the main thread.
     */
    public static final void unregisterStatusObserver(AdbPairingService service) {
        service.statusData.removeObserver(service.statusObserver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final Notification getSearchingNotification() {
        return (Notification) searchingNotification.getValue();
    }

    public final Notification getWorkingNotification() {
        return (Notification) workingNotification.getValue();
    }

    /**
     * Starts discovery, a no-op if it is already running, and returns the notification to put in
     * the foreground.
     */
    public final Notification startSearching() {
        startDiscovery();
        return getSearchingNotification();
    }

    /**
     * The input-code action attached here has been updated to deliver this port.
     */
    public final Notification buildFoundNotification(int port) {
        return new Notification.Builder(this, channelId).setColor(getColor(R.color.notification)).setContentTitle(getString(R.string.notification_adb_pairing_service_found_title)).setSmallIcon(R.drawable.ic_launcher_round).addAction(buildInputCodeAction(port)).build();
    }

    /**
     * Returns the working notification at once; the pairing itself runs on another thread and
     * reports back through onPairingFinished.
     */
    public final Notification startPairing(String pairingCode, int port) {
        // Written in the shape of a Kotlin suspend lambda, but its body never suspends and runs
        // straight through on the calling thread.
        final class PairingTask extends SuspendLambda implements Function2<Object, Object, Object> {
            public int label;

            PairingTask(Continuation continuation) {
                super(2, continuation);
            }

            @Override
            public final Continuation create(Object other, Continuation continuation) {
                return new PairingTask(continuation);
            }

            public final Object invokeInScope(Object scope, Continuation continuation) {
                return ((PairingTask) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
            }

            @Override
            public final Object invokeSuspend(Object obj) {
                IntrinsicsKt.getCOROUTINE_SUSPENDED();
                if (label != 0) {
                    throw new IllegalStateException(StringUtil.resolve("", ""));
                } else {
                    // obj is Unit.INSTANCE when reached through invokeInScope, so this never
                    // throws here.
                    ResultKt.throwOnFailure(obj);
                    Application application = AdbPairingService.this.getApplication();
                    Context applicationContext = application.getApplicationContext();
                    // The pairing outcome is written to this store as a boolean in both the
                    // success and the failure path.
                    GfxApplier preferences = new GfxApplier(applicationContext, StringUtil.resolve("", ""));
                    boolean result;
                    try {
                        String host = StringUtil.resolve("", "");
                        boolean success = false;
                        // Pairing is only tried on Android 11 (API 30) and later; below that
                        // success stays false and, with no error, showResult reports a wrong
                        // pairing code.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            AdbConnector adbConnector = AdbConnector.getInstance(AdbPairingService.this.getApplication());
                            success = adbConnector.pair(host, port, pairingCode);
                        }
                        result = success;
                        preferences.putBoolean(StringUtil.resolve("", ""), result);
                        AdbViewModel viewModel = AdbPairingService.getPairingModel();
                        if (viewModel != null) {
                            MutableLiveData<Boolean> live = viewModel.resultLiveData;
                            if (live != null) {
                                live.postValue(result);
                            }
                        }
                        // notifyFinished runs only on this path; the catch branch posts false but
                        // does not call it.
                        viewModel = AdbPairingService.getPairingModel();
                        if (viewModel != null) {
                            viewModel.notifyFinished();
                        }
                        AdbPairingService.onPairingFinished(AdbPairingService.this, result, null);
                    } catch (Throwable error) {
                        error.printStackTrace();
                        result = false;
                        preferences.putBoolean(StringUtil.resolve("", ""), result);
                        AdbViewModel viewModel = AdbPairingService.getPairingModel();
                        if (viewModel != null) {
                            MutableLiveData<Boolean> live = viewModel.resultLiveData;
                            if (live != null) {
                                live.postValue(result);
                            }
                        }
                        AdbPairingService.onPairingFinished(AdbPairingService.this, result, error);
                    }
                    return Unit.INSTANCE;
                }
            }

            @Override
            public Object invoke(Object scope, Object continuation) {
                return invokeInScope(scope, (Continuation) continuation);
            }
        }
        // Each call makes a new cached thread pool; the task runs with null arguments, going
        // through invoke, invokeInScope, create and invokeSuspend.
        Executors.newCachedThreadPool().execute(() -> new PairingTask(null).invoke(null, null));
        return getWorkingNotification();
    }

    public final void showResult(boolean success, Throwable error) {
        // The foreground notification is removed first, so the result notification posted below
        // with the same id stays after the service leaves the foreground.
        stopForeground(STOP_FOREGROUND_REMOVE);
        String notificationTitle;
        String notificationText;
        if (success) {
            Log.i(tag, StringUtil.resolve("", ""));
            notificationTitle = getString(R.string.notification_adb_pairing_succeed_title);
            notificationText = getString(R.string.notification_adb_pairing_succeed_text);
            // Discovery is stopped only on success; after a failure it keeps running, so a newly
            // found port can bring a fresh input-code notification.
            stopDiscovery();
        } else {
            notificationTitle = getString(R.string.notification_adb_pairing_failed_title);
            if (error != null) {
                // The exception message may be null, in which case the notification shows only its
                // title.
                notificationText = error.getMessage();
                Log.getStackTraceString(error);
                Log.w(tag, StringUtil.resolve("", ""), error);
            } else {
                notificationText = getString(R.string.paring_code_is_wrong);
                Log.w(tag, StringUtil.resolve("", ""));
            }
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Tapping the result notification opens MainActivity, clearing any activities stacked
        // above it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 6, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 6, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(this, channelId).setColor(getColor(R.color.notification)).setSmallIcon(R.drawable.ic_launcher_round).setContentTitle(notificationTitle).setContentText(notificationText).setContentIntent(pendingIntent).build();
        notificationManager.notify(6, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // High importance lets the notifications appear as heads-up, which the user needs in order
        // to type the code while the pairing screen is open.
        NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notification_channel_adb_pairing), NotificationManager.IMPORTANCE_HIGH);
        channel.setSound(null, null);
        channel.setShowBadge(false);
        channel.setAllowBubbles(false);
        notificationManager.createNotificationChannel(channel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopDiscovery();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action returns without changing the foreground state.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }

        Notification notification = null;
        if (action.equals(actionRetry)) {
            notification = startSearching();
        } else if (action.equals(actionStop)) {
            stopDiscovery();
            stopForeground(STOP_FOREGROUND_REMOVE);
        } else if (action.equals(actionInputCode)) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            // A missing reply becomes an empty code rather than a null one.
            CharSequence code = results != null ? results.getCharSequence(extraKey) : null;
            if (code == null) {
                code = "";
            }
            // -1 means there is no port, either from the first build of the action or a missing
            // extra, so the service goes back to searching instead of pairing.
            int port = intent.getIntExtra(extraKey, -1);
            if (port != -1) {
                notification = startPairing(code.toString(), port);
            } else {
                notification = startSearching();
            }
        } else {
            return START_NOT_STICKY;
        }

        if (notification != null) {
            try {
                // Android 14 and later (above TIRAMISU) require a foreground service type to be
                // given with startForeground.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                    startForeground(6, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
                } else {
                    startForeground(6, notification);
                }
            } catch (Throwable e) {
                Log.e(tag, StringUtil.resolve("", ""), e);
                // When Android 12 and later block a foreground start from the background, the same
                // notification is still posted as an ordinary one so the user sees it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof ForegroundServiceStartNotAllowedException) {
                    NotificationManager notificationManager = getSystemService(NotificationManager.class);
                    notificationManager.notify(6, notification);
                }
            }
        }
        // For handled actions the system redelivers the last intent if it kills and restarts the
        // service.
        return START_REDELIVER_INTENT;
    }

    /**
     * DiscoveryManager reports found ports through statusData; the observer is registered after
     * the manager has started.
     */
    public final void startDiscovery() {
        if (started) {
            return;
        }
        started = true;
        DiscoveryManager discoveryManager = new DiscoveryManager(this, StringUtil.resolve("", ""), statusData);
        discoveryManager.start();
        this.discoveryManager = discoveryManager;
        boolean onMainThread = Objects.equals(Looper.myLooper(), Looper.getMainLooper());
        if (onMainThread) {
            statusData.observeForever(statusObserver);
        } else {
            mainHandler.post(() -> registerStatusObserver(this));
        }
    }

    /**
     * Stops the manager and detaches the observer, so values set after this no longer post
     * notifications.
     */
    public final void stopDiscovery() {
        if (!started) {
            return;
        }
        started = false;
        DiscoveryManager discoveryManager = this.discoveryManager;
        if (discoveryManager != null) {
            discoveryManager.stop();
        }
        boolean onMainThread = Objects.equals(Looper.myLooper(), Looper.getMainLooper());
        if (onMainThread) {
            statusData.removeObserver(statusObserver);
        } else {
            mainHandler.post(() -> unregisterStatusObserver(this));
        }
    }

    public final Notification.Action getStopSearchingAction() {
        return (Notification.Action) stopSearchingAction.getValue();
    }

    public final Notification.Action getInputCodeAction() {
        return (Notification.Action) inputCodeAction.getValue();
    }

    /**
     * The cached action keeps the PendingIntent from its first build; because intent matching
     * ignores extras, fetching it again with the same request code, component and action updates
     * that same PendingIntent.
     */
    public final Notification.Action buildInputCodeAction(int port) {
        Notification.Action action = getInputCodeAction();
        // Updates the extras of the pending intent shared with the input code action to carry the port
        PendingIntent.getForegroundService(this, 6, Companion.createInputCodeIntent(Companion, this, port), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        return action;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
            super();
        }

        /**
         * Static bridges that forward to the instance methods on the given companion.
         */
        public static final Intent createInputCodeIntent(Companion companion, Context context, int port) {
            return companion.buildInputCodeIntent(context, port);
        }

        public static final Intent createStopIntent(Companion companion, Context context) {
            return companion.buildStopIntent(context);
        }

        public final Intent buildInputCodeIntent(Context context, int port) {
            return new Intent(context, AdbPairingService.class).setAction(StringUtil.resolve("", "")).putExtra(StringUtil.resolve("", ""), port);
        }

        /**
         * Besides building the intent, this stores the context and model in statics that the
         * lazily built actions and the pairing thread read.
         */
        public final Intent buildRetryIntent(Context context, AdbViewModel pairingModel) {
            setAppContext(context);
            setPairingModel(pairingModel);
            return new Intent(context, AdbPairingService.class).setAction(StringUtil.resolve("", ""));
        }

        /**
         * Leads onStartCommand to stop discovery and remove the foreground notification.
         */
        public final Intent buildStopIntent(Context context) {
            return new Intent(context, AdbPairingService.class).setAction(StringUtil.resolve("", ""));
        }
    }
}
