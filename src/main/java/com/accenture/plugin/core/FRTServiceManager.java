/*
 * Starts and stops the app and beacon services and arms the alarms that wake or restart them,
 * behind one lazily created process-wide instance. Static synchronized entry points create that
 * instance from the application context, then hand off to private instance methods. These start
 * FRTAppService or FRTBeaconService through ServiceUtils, or set and cancel alarms whose
 * broadcasts go to FRTServiceActionReceiver. The constructor runs the once-per-process logging
 * setup and subscribes to the system shutdown broadcast. After that broadcast arrives, each start
 * request and each alarm-enable request is ignored, while stopping the beacon service and
 * cancelling alarms still go through.
 */
package com.accenture.plugin.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.accenture.plugin.Config;
import com.accenture.plugin.receiver.FRTServiceActionReceiver;
import com.accenture.plugin.service.FRTAppService;
import com.accenture.plugin.service.FRTBeaconService;
import com.accenture.plugin.util.AlermUtils;
import com.accenture.plugin.util.ContextHolder;
import com.accenture.plugin.util.DateUtils;
import com.accenture.plugin.util.IntentObserver;
import com.accenture.plugin.util.RxUtils;
import com.accenture.plugin.util.ServiceUtils;
import com.facebook.stetho.Stetho;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

import org.altbeacon.beacon.logging.LogManager;

import timber.log.Timber;

public final class FRTServiceManager extends ContextHolder {

    private static final String TAG = "ServiceManager";

    /**
     * Set only by initialize(), which does nothing else; contextInitialized is the flag that
     * guards the one-time logging setup.
     */
    private static boolean initialized = false;
    private static boolean contextInitialized = false;

    /**
     * Read by isShuttingDown without creating an instance; written only under the class lock in
     * getInstance and clearInstance.
     */
    private static volatile FRTServiceManager instance = null;

    /**
     * Subscription to the shutdown broadcast, made in initializeSelf and disposed in finalizeSelf.
     */
    private Disposable shutdownObserverDisposal;

    /**
     * Fixed, so an instance in a restarted process gets the PendingIntents of the alarms an
     * earlier instance armed, and replaces or cancels them.
     */
    private final int wakeupAppServiceRequestCode = 1;
    /**
     * Fixed for the same reason as the wakeup code, so start and stop calls address the same
     * restart PendingIntent.
     */
    private final int restartBeaconServiceRequestCode = 2;

    /**
     * Set once by handleShutdown and never reset on this instance; only a new instance, created
     * after clearInstance, starts with false again.
     */
    private boolean shutdown = false;

    /**
     * Disposes the shutdown subscription and logs any failure. The finally block drops the static
     * reference only if it still points to this object, so a newer instance is left in place.
     */
    @Override
    protected void finalize() throws Throwable {
        Timber.d("finalize:");
        try {
            finalizeSelf();
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "finalize");
        } finally {
            clearInstance(this);
            super.finalize();
        }
    }

    private FRTServiceManager(@NonNull Context context) {
        super(context);
        initializeWithContext(context);
        initializeSelf(context);
    }

    /**
     * Stores the application context, so the context passed in is used only on the first call and
     * is not kept itself.
     */
    private static synchronized FRTServiceManager getInstance(@NonNull Context context) {
        if (instance == null) {
            final Context appContext = context.getApplicationContext();
            instance = new FRTServiceManager(appContext);
        }
        return instance;
    }

    private static synchronized void clearInstance(FRTServiceManager sm) {
        if (instance == sm)
            instance = null;
    }

    public static synchronized void initialize() {
        Log.d(TAG, "initialize: " + initialized);
        if (initialized){
            return;
        }

        initialized = true;
        Log.d(TAG, "initialize: initialized");
    }

    /**
     * Called from the constructor and also public, so the flag makes repeat calls no-ops. The
     * debug flag is updated before Config.DEBUG is read, so Stetho follows the current flag. The
     * flag is set last, so a step that throws lets the next call retry.
     */
    public static synchronized void initializeWithContext(@NonNull Context context) {
        if (contextInitialized) {
            Timber.d("initializeWithContext: skip");
            return;
        }

        Log.d(TAG, "initializeWithContext: initializing...");

        Config.updateDebugFlag(context);

        FRTLogManager.initialize(context);

        if (Config.DEBUG) {
            Stetho.initializeWithDefaults(context);
        }

        LogManager.setLogger(FRTBeaconLogger.getInstance());
        LogManager.setVerboseLoggingEnabled(false);

        contextInitialized = true;
        Timber.d("initializeWithContext: initialized");
    }

    /**
     * Returns false when no instance exists yet, rather than creating one.
     */
    public static synchronized boolean isShuttingDown() {
        return instance != null && instance.shutdown;
    }

    /**
     * Starts the service first, then arms the repeating wakeup alarm; during shutdown both steps
     * are skipped.
     */
    public static synchronized void startAppService(@NonNull Context context) {
        Timber.d("startAppService:");

        final FRTServiceManager sm = getInstance(context);
        sm.startAppService();
        sm.enableAppServiceWakeupTimer(true);
    }

    public static synchronized void startBeaconService(@NonNull Context context) {
        Timber.d("startBeaconService:");

        getInstance(context).startBeaconService();
    }

    public static synchronized void stopBeaconService(@NonNull Context context) {
        Timber.d("stopBeaconService:");

        getInstance(context).stopBeaconService();
    }

    /**
     * This, stopBeaconServiceRestartTimer and restartBeaconService all build the same restart
     * PendingIntent and differ only in delay or in cancelling.
     */
    public static synchronized void startBeaconServiceRestartTimer(@NonNull Context context) {
        Timber.d("startBeaconServiceRestartTimer:");

        getInstance(context).enableBeaconServiceRestartTimer(true, Config.BEACON_SERVICE_RESTART_INTERVAL);
    }

    /**
     * With enabled false the interval is never read; the call only cancels, and that still works
     * during shutdown.
     */
    public static synchronized void stopBeaconServiceRestartTimer(@NonNull Context context) {
        Timber.d("stopBeaconServiceRestartTimer:");

        getInstance(context).enableBeaconServiceRestartTimer(false, Config.BEACON_SERVICE_RESTART_INTERVAL);
    }

    public static synchronized void restartBeaconService(@NonNull Context context) {
        Timber.d("restartBeaconService:");

        getInstance(context).enableBeaconServiceRestartTimer(true, Config.BEACON_SERVICE_RESTART_DELAY);
    }

    /**
     * The trampoline scheduler runs handleShutdown on the thread that emits the intent; errors
     * from the observer are logged, not rethrown.
     */
    private void initializeSelf(@NonNull Context context) {
        Timber.d("initializeSelf:");

        shutdownObserverDisposal = IntentObserver.create(context, Intent.ACTION_SHUTDOWN)
                .observeOn(Schedulers.trampoline())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) throws Exception {
                        handleShutdown();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        FRTLogManager.logErrorEvent(e, "initializeSelf/shutdownObserver");
                    }
                });
    }

    private void finalizeSelf() {
        Timber.d("finalizeSelf:");
        shutdownObserverDisposal = RxUtils.dispose(shutdownObserverDisposal);
    }

    private void startAppService() {
        Timber.d("startAppService:");
        if (shutdown) {
            Timber.v("in shutdow process, then ignore this request" );
            return;
        }

        final Context context = getContext();
        if (context == null) {
            Timber.w("no context");
        } else {
            ServiceUtils.startService(context, FRTAppService.class);
        }
    }

    private void startBeaconService() {
        Timber.d("startBeaconService:");
        if (shutdown) {
            Timber.v("in shutdow process, then ignore this request" );
            return;
        }
        final Context context = getContext();
        if (context == null) {
            Timber.w("no context");
        } else {
            ServiceUtils.startService(context, FRTBeaconService.class);
        }
    }

    /**
     * Not gated by the shutdown flag, so the beacon service can still be stopped during shutdown.
     */
    private void stopBeaconService() {
        Timber.d("stopBeaconService:");
        final Context context = getContext();
        if (context == null) {
            Timber.w("no context");
        } else {
            ServiceUtils.stopService(context, FRTBeaconService.class);
        }
    }

    /**
     * The first alarm fires one interval from now and then repeats at that interval. For example,
     * an interval of 300000 ms fires five minutes out and every five minutes after.
     */
    private void enableAppServiceWakeupTimer(Boolean enabled) {
        Timber.v("enableAppServiceWakeupTimer: " + enabled);
        if (shutdown && enabled) {
            Timber.v("in shutdow process, then ignore this request" );
            return;
        }
        final Context context = getContext();
        if (context == null) {
            Timber.w("no context");
            return;
        }

        // The same receiver, action and request code with FLAG_UPDATE_CURRENT yield a matching
        // PendingIntent on each call, so the cancel branch reaches the alarm set earlier.
        final Intent intent = new Intent(context, FRTServiceActionReceiver.class);
        intent.setAction(FRTServiceActionReceiver.ACTION_WAKEUP_APP_SERVICE);
        final PendingIntent pi = PendingIntent.getBroadcast(
                context,
                this.wakeupAppServiceRequestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (enabled) {
            AlermUtils.setRepeatingWakeupAlarm(context,
                    DateUtils.getTimeInMillisAfter(Calendar.MILLISECOND, Config.APP_SERVICE_WAKEUP_INTERVAL),
                    Config.APP_SERVICE_WAKEUP_INTERVAL,
                    pi);
        } else {
            AlermUtils.cancelAlarm(context, pi);
        }
    }

    /**
     * Sets a one-shot alarm waitingTime milliseconds from now; for example, 10000 fires the
     * restart broadcast ten seconds later.
     */
    private void enableBeaconServiceRestartTimer(Boolean enabled, int waitingTime) {
        Timber.v("enableBeaconServiceRestartTimer: " + enabled + " after " + waitingTime);
        if (shutdown && enabled) {
            Timber.v("in shutdow process, then ignore this request" );
            return;
        }
        final Context context = getContext();
        if (context == null) {
            Timber.w("no context");
            return;
        }

        final Intent intent = new Intent(context, FRTServiceActionReceiver.class);
        intent.setAction(FRTServiceActionReceiver.ACTION_RESTART_BEACON_SERVICE);
        final PendingIntent pi = PendingIntent.getBroadcast(
                context,
                this.restartBeaconServiceRequestCode,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        if (enabled) {
            AlermUtils.setWakeupAlarm(context,
                    DateUtils.getTimeInMillisAfter(Calendar.MILLISECOND, waitingTime),
                    pi);
        } else {
            AlermUtils.cancelAlarm(context, pi);
        }
    }

    /**
     * Not synchronized; it only sets the flag the start and enable paths check.
     */
    private void handleShutdown() {
        Timber.d("handleShutdown: " + shutdown);
        shutdown = true;
    }
}
