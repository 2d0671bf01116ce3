/*
 * Keeps a beacon scanner alive inside a sticky Android service and reports what it sees. onCreate
 * builds the network, power and Bluetooth helpers and subscribes to Bluetooth state, which is the
 * only input that drives scanning. Bluetooth ON creates an FRTBeaconScanner, subscribes to its
 * region and range streams and binds it. onBeaconServiceConnect then starts scanning after a short
 * delay. Each scanner stream error triggers a delayed rebuild, and after too many rebuilds the
 * whole service is restarted. Every change to the scanner goes through the single-permit
 * scannerLock: the plain methods take it, and the do-prefixed methods assume the caller already
 * holds it.
 */
package com.accenture.plugin.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.accenture.plugin.Config;
import com.accenture.plugin.core.FRTApiManager;
import com.accenture.plugin.core.FRTBeaconScanner;
import com.accenture.plugin.core.FRTLogManager;
import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;
import com.accenture.plugin.util.BeaconUtils;
import com.accenture.plugin.util.BluetoothUtils;
import com.accenture.plugin.util.NetworkUtils;
import com.accenture.plugin.util.PowerUtils;
import com.accenture.plugin.util.RxUtils;
import com.accenture.plugin.util.SemaphoreLocker;
import com.accenture.plugin.util.ServiceBinder;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.Region;

import timber.log.Timber;

public class FRTBeaconService extends FRTAbstractService implements BeaconConsumer {

    /**
     * Delay in milliseconds before scanning starts after the scanner connects, and before each
     * scanner rebuild attempt in restartScanner.
     */
    private static final long SCANNER_RESTART_DELAY = 10L;

    /**
     * handleError restarts Bluetooth only for error strings that begin with this prefix; any other
     * error is ignored.
     */
    private static final String ERROR_PREFIX_SCAN_FAILED = "Scan failed:";

    /**
     * Rebuild attempts allowed before giving up. The counter is incremented before the check, so
     * attempts 1 to 3 rebuild the scanner and the fourth throws and restarts the whole service.
     */
    private static final int SCANNER_RESET_COUNT_MAX = 3;

    /**
     * Delay in milliseconds before setBluetoothEnabled actually asks the adapter to change state.
     */
    private static final long ENABLING_DELAY = 10L;

    // Binder given to clients
    private final ServiceBinder<FRTBeaconService> binder = new ServiceBinder<>(this);

    /**
     * One permit serialises creating, binding, starting and tearing down the scanner. Semaphore is
     * not reentrant, so code already holding it must call only the do-prefixed methods; calling a
     * locking method from there would block forever.
     */
    private final Semaphore scannerLock = new Semaphore(1);

    /**
     * Null whenever no scanner exists. Only doStartScanner sets it and only doStopScanner clears
     * it, both under scannerLock.
     */
    private FRTBeaconScanner scanner;

    /**
     * Sends ranging results in handleRange; cleared in finalizeSelf.
     */
    private FRTApiManager am;

    private NetworkUtils nu;

    private PowerUtils pu;

    private BluetoothUtils bu;

    /**
     * The device-state subscriptions live from initializeSelf to finalizeSelf; only the Bluetooth
     * one exists outside debug builds.
     */
    private Disposable btStateObserverDisposal;

    private Disposable airplaneModeObserverDisposal;

    private Disposable netStateObserverDisposal;

    private Disposable scnStateObserverDisposal;

    private Disposable powerSaveStateObserverDisposal;

    private Disposable deviceIdleStateObserverDisposal;

    private Disposable batteryLevelObserverDisposal;

    /**
     * The range and region subscriptions belong to the current scanner and are replaced each time
     * doStartScanner runs.
     */
    private Disposable rangeObserverDisposal;

    private Disposable regionOutObserverDisposal;

    private Disposable regionInObserverDisposal;

    /**
     * Belongs to an active scan rather than to the scanner, so doStopScanning disposes it while
     * the scanner stays bound.
     */
    private Disposable beaconErrorObserverDisposal;

    /**
     * Consecutive rebuilds since the last startScanner, which is the only place it is reset to 0.
     * Repeated stream errors therefore keep adding up until Bluetooth turns on again.
     */
    private int scannerRestartCount = 0;

    /**
     * Set by restartBluetooth so that the next OFF state is treated as a deliberate cycle, and the
     * service restarts instead of leaving Bluetooth off as if the user had disabled it.
     */
    private boolean needToEnableBluetooth = false;

    @Override
    public void onCreate() {
        Timber.d("onCreate:");
        super.onCreate();

        // initialize resources
        initializeSelf();
    }

    @SuppressWarnings("all")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Timber.d("onStartCommand: ID = " + startId + ", flags = " + flags + ", intent = " + intent);
        // The scanner is not started here; it starts once the Bluetooth state stream reports ON.
        super.onStartCommand(intent, flags, startId);

        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy:");

        // Errors while tearing down are only logged, so super.onDestroy still runs even if a
        // disposal throws.
        try {
            // finalize all of this
            finalizeSelf();
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "onDestroy");
        } finally {
            super.onDestroy();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind: " + intent.getComponent().getClassName());

        super.onBind(intent);

        // Return the communication channel.
        return binder;
    }

    /**
     * BeaconConsumer callback reached after the scanner binds this service. The 10 ms timer fires
     * on RxJava's computation scheduler, and trampoline keeps the work on that thread.
     * startScanning then takes the lock and only warns if the scanner has been torn down in the
     * meantime.
     */
    @Override
    public void onBeaconServiceConnect() {
        Timber.d("onBeaconServiceConnect:");

        // Start scanning after a short delay.
        Completable.timer(SCANNER_RESTART_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.trampoline())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        startScanning();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "onBeaconServiceConnect/timer");
                    }
                });
    }

    /**
     * Called once from onCreate. It creates the helpers that finalizeSelf disposes, and all
     * subscriptions deliver on computation threads, so handlers run off the main thread.
     */
    private void initializeSelf() {
        Timber.d("initializeSelf:");

        Context ctx = getApplicationContext();

        am = FRTApiManager.getInstance(ctx);

        // create and initialize managements
        nu = NetworkUtils.create(ctx);
        pu = PowerUtils.create(ctx);
        bu = BluetoothUtils.create(ctx);

        // set observers
        btStateObserverDisposal = bu.stateAsObservable()
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<BluetoothUtils.State>() {
                    @Override
                    public void accept(BluetoothUtils.State state) throws Exception {
                        // handle the BT state changed to start or stop the scanner
                        handleBluetoothStateChanged(state);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "initializeSelf/btStateObserver");
                    }
                });

        // The remaining subscriptions only log device conditions. In non-debug builds their
        // disposables stay unset and finalizeSelf disposes them as they are.
        if (Config.DEBUG) {
            // debug only
            airplaneModeObserverDisposal = nu.airplaneModeAsObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean enabled) throws Exception {
                            FRTLogManager.logNetworkEvent(String.valueOf(enabled), NetworkUtils.Type.AirplaneMode.name());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            FRTLogManager.logErrorEvent(throwable, "initializeSelf/airplaneModeObserver");
                        }
                    });

            // debug only
            netStateObserverDisposal = nu.stateAsObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(new Consumer<NetworkUtils.State>() {
                        @Override
                        public void accept(NetworkUtils.State state) throws Exception {
                            NetworkUtils.Type type = nu.getType();
                            FRTLogManager.logNetworkEvent(state.name(), type.name());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            FRTLogManager.logErrorEvent(throwable, "initializeSelf/netStateObserver");
                        }
                    });

            // debug only
            scnStateObserverDisposal = pu.screenStateAsObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean turnedOn) throws Exception {
                            FRTLogManager.logScreenEvent(turnedOn);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            FRTLogManager.logErrorEvent(throwable, "initializeSelf/scnStateObserver");
                        }
                    });

            // debug only
            powerSaveStateObserverDisposal = pu.powerSaveStateAsObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean turnedOn) throws Exception {
                            FRTLogManager.logPowerSaveEvent(turnedOn);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            FRTLogManager.logErrorEvent(throwable, "initializeSelf/powerSaveStateObserver");
                        }
                    });

            // debug only
            deviceIdleStateObserverDisposal = pu.deviceIdleStateAsObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean turnedOn) throws Exception {
                            FRTLogManager.logDeviceIdleEvent(turnedOn);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            FRTLogManager.logErrorEvent(throwable, "initializeSelf/deviceIdleState");
                        }
                    });

            // debug only
            batteryLevelObserverDisposal = pu.batteryLevelAsObservable()
                    .observeOn(Schedulers.computation())
                    .subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer level) throws Exception {
                            FRTLogManager.logBatteryLevelEvent(level);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            FRTLogManager.logErrorEvent(throwable, "initializeSelf/batteryLevelObserver");
                        }
                    });
        }

        // start the restart timer of this service
        FRTServiceManager.startBeaconServiceRestartTimer(ctx);
    }

    /**
     * Order matters: the restart timer is stopped first, then the scanner is torn down under the
     * lock while the helpers still exist, and only then are the subscriptions and helpers
     * released. Each field takes RxUtils.dispose's return value.
     */
    private void finalizeSelf() {
        Timber.d("finalizeSelf:");

        // stop the restart timer
        FRTServiceManager.stopBeaconServiceRestartTimer(getApplicationContext());

        // stop scanner
        stopScanner();

        // dispose all the references
        btStateObserverDisposal = RxUtils.dispose(btStateObserverDisposal);
        batteryLevelObserverDisposal = RxUtils.dispose(batteryLevelObserverDisposal);
        deviceIdleStateObserverDisposal = RxUtils.dispose(deviceIdleStateObserverDisposal);
        powerSaveStateObserverDisposal = RxUtils.dispose(powerSaveStateObserverDisposal);
        scnStateObserverDisposal = RxUtils.dispose(scnStateObserverDisposal);
        netStateObserverDisposal = RxUtils.dispose(netStateObserverDisposal);
        airplaneModeObserverDisposal = RxUtils.dispose(airplaneModeObserverDisposal);
        pu = RxUtils.dispose(pu);
        bu = RxUtils.dispose(bu);
        nu = RxUtils.dispose(nu);
        am = null;
    }

    private void enableBluetooth() {
        Timber.d("enableBluetooth:");
        setBluetoothEnabled(true);
    }

    /**
     * The flag is set before disabling so that, when the OFF state arrives,
     * handleBluetoothStateChanged picks the restartSelf branch.
     */
    private void restartBluetooth() {
        Timber.d("restartBluetooth:");
        // set the flag
        needToEnableBluetooth = true;
        // disable it
        setBluetoothEnabled(false);
    }

    /**
     * The call is deferred by ENABLING_DELAY on a fresh thread, so callers never block on the
     * adapter. Failures are only logged and are not retried.
     */
    private void setBluetoothEnabled(final boolean enabled) {
        Timber.d("setBluetoothEnabled: " + enabled);

        Completable.timer(ENABLING_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.newThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        bu.setEnabled(enabled);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "setBluetoothEnabled");
                    }
                });
    }

    /**
     * Runs on Bluetooth ON. Any existing scanner is fully torn down before a new one is built, so
     * two scanners' subscriptions never coexist. A successful start resets the rebuild counter.
     * Failures, including failing to take the lock, are logged and leave the counter unchanged.
     */
    private void startScanner() {
        Timber.d("startScanner:");
        // The anonymous class's enclosing method is the current method, so its Method object is
        // passed to the log instead of a hand-written name.
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        try (final SemaphoreLocker l = SemaphoreLocker.lock(scannerLock)) {
            if (scanner == null) {
                doStartScanner();
            } else {
                doStopScanner();
                doStartScanner();
            }

            // reset the count of scanner restarting
            scannerRestartCount = 0;
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "startScanner");
        }
    }

    private void stopScanner() {
        Timber.d("stopScanner:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        try (final SemaphoreLocker l = SemaphoreLocker.lock(scannerLock)) {
            if (scanner == null) {
                Timber.w("no scanner to stop");
            } else {
                doStopScanner();
            }
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "stopScanner");
        }
    }

    /**
     * Entry point for scanner stream errors. It defers the work by 10 ms onto the timer thread
     * instead of rebuilding inside the failing stream's callback. Example: three errors in a row
     * give counts 1, 2 and 3 and each rebuilds the scanner. A fourth makes the count 4, which is
     * above 3, so it throws, the catch logs it and restartSelf restarts the whole service.
     */
    private void restartScanner() {
        Timber.d("restartScanner: " + scannerRestartCount);
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        // run with delay
        Completable.timer(SCANNER_RESTART_DELAY, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.trampoline())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Both the counter check and the rebuild happen under the lock, so a
                        // concurrent startScanner cannot interleave with them.
                        try (final SemaphoreLocker l = SemaphoreLocker.lock(scannerLock)) {
                            scannerRestartCount ++;
                            if (scannerRestartCount > SCANNER_RESET_COUNT_MAX) {
                                throw new IllegalStateException("give up to restart scanner because of its count > " + scannerRestartCount);
                            }

                            // restart with the lock
                            doRestartScanner();
                        } catch (Exception e) {
                            FRTLogManager.logErrorEvent(e, "resetScanner/action");
                            // restart self
                            restartSelf();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "resetScanner/error");
                    }
                });
    }

    /**
     * Reached only through onBeaconServiceConnect. If Bluetooth went OFF before the delay elapsed,
     * the scanner is null and nothing starts.
     */
    private void startScanning() {
        Timber.d("startScanning:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        try (final SemaphoreLocker l = SemaphoreLocker.lock(scannerLock)) {
            if (scanner == null) {
                Timber.w("no scanner to start scanning");
            } else {
                doStartScanning();
            }
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "startScanning");
        }
    }

    /**
     * Guards against a missing scanner the same way startScanning does.
     */
    private void stopScanning() {
        Timber.d("stopScanning:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        try (final SemaphoreLocker l = SemaphoreLocker.lock(scannerLock)) {
            if (scanner == null) {
                Timber.w("no scanner to stop scanning");
            } else {
                doStopScanning();
            }
        } catch (Exception e) {
            FRTLogManager.logErrorEvent(e, "stopScanning");
        }
    }

    /**
     * Precondition: the caller holds scannerLock and scanner is null; otherwise the previous
     * scanner and its subscriptions would be overwritten without being disposed. The scanner is
     * built for the beacon UUID currently stored in FRTPrefs. Scanning itself does not start here;
     * it begins after bind leads to onBeaconServiceConnect.
     */
    private void doStartScanner() {
        Timber.v("doStartScanner:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        Context ctx = getApplicationContext();

        // create a scanner
        scanner = FRTBeaconScanner.create(ctx, FRTPrefs.getBeaconUuid(ctx));
        // prepare the region-in events
        regionInObserverDisposal = scanner.regionInAsObservable()
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<Region>() {
                    @Override
                    public void accept(Region region) throws Exception {
                        handleRegion(region, true);
                    }
                }, new Consumer<Throwable>() {
                    // restartScanner takes the lock only later on its timer thread, so calling it
                    // from this error callback cannot block on a lock held elsewhere in this
                    // class.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "region-in");
                        // restart the scanner
                        restartScanner();
                    }
                });
        // prepare the region-out events
        regionOutObserverDisposal = scanner.regionOutAsObservable()
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<Region>() {
                    @Override
                    public void accept(Region region) throws Exception {
                        handleRegion(region, false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "region-out");
                        // restart the scanner
                        restartScanner();
                    }
                });
        // prepare the ranging events
        rangeObserverDisposal = scanner.rangeAsObservable()
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<Beacon>() {
                    @Override
                    public void accept(Beacon beacon) throws Exception {
                        handleRange(beacon);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "range");
                        // restart the scanner
                        restartScanner();
                    }
                });

        // bind this service to start scanning
        scanner.bind(this);
    }

    /**
     * Requires scanner to be non-null, which callers check first. Scanning is stopped before the
     * streams are disposed and the scanner is unbound, which mirrors doStartScanner in reverse.
     */
    private void doStopScanner() {
        Timber.v("doStopScanner:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        // stop scanning firstly
        doStopScanning();

        // dispose all the observers
        rangeObserverDisposal = RxUtils.dispose(rangeObserverDisposal);
        regionOutObserverDisposal = RxUtils.dispose(regionOutObserverDisposal);
        regionInObserverDisposal = RxUtils.dispose(regionInObserverDisposal);

        // unbind this service from the scanner
        scanner.unbind(this);

        // and dispose the scanner
        scanner = RxUtils.dispose(scanner);
    }

    /**
     * Used only by restartScanner under the lock. A null scanner, for example after Bluetooth went
     * OFF, is simply rebuilt from scratch.
     */
    private void doRestartScanner() {
        Timber.v("doRestartScanner:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        if (scanner != null) {
            doStopScanner();
        }

        doStartScanner();
    }

    /**
     * Requires a non-null scanner. Errors reported by the scanner are only logged here and never
     * reach handleError or restartScanner.
     */
    private void doStartScanning() {
        Timber.v("doStartScanning:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        // start scanning
        scanner.startScanning();

        // prepare the BT errors
        beaconErrorObserverDisposal = scanner.errorAsObservable()
                .observeOn(Schedulers.computation())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String error) throws Exception {
                        FRTLogManager.logErrorEvent(error, "beaconErrorObserver(string)");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FRTLogManager.logErrorEvent(throwable, "beaconErrorObserver(Throwable)");
                    }
                });
    }

    /**
     * The error subscription is disposed before scanning stops, so errors raised by the stop
     * itself are not logged through it.
     */
    private void doStopScanning() {
        Timber.v("doStopScanning:");
        FRTLogManager.logServiceMethodEvent(this, new Object(){}.getClass().getEnclosingMethod());

        // stop beacon error observer
        beaconErrorObserverDisposal = RxUtils.dispose(beaconErrorObserverDisposal);

        // stop scanning
        scanner.stopScanning();
    }

    /**
     * ON builds a new scanner and OFF tears the scanner down; every other state is ignored. After
     * OFF, Bluetooth is only brought back through restartSelf, and only when none of the earlier
     * checks matches.
     */
    private void handleBluetoothStateChanged(BluetoothUtils.State state) {
        Timber.d("handleBluetoothStateChanged: " + state);

        // Computed once for both handled cases; it is false for OFF and for every ignored state.
        boolean enabled = (state == BluetoothUtils.State.ON);

        switch (state) {
            case ON:
            case OFF:
                Timber.v("handle this BT state change > " + state);

                // log this event
                FRTLogManager.logBluetoothEvent(enabled);

                if (enabled) {
                    // start scanner
                    startScanner();
                } else {
                    // stop scanner
                    stopScanner();

                    // Checks run in this order, so a shutdown or airplane mode suppresses the
                    // restart even when restartBluetooth set the flag.
                    if (FRTServiceManager.isShuttingDown()) {
                        Timber.d("the device is shutting down, then do not enable BT");
                    } else if (nu != null && nu.isAirplaneMode()) {
                        Timber.d("the device is airplane mode, then do not enable BT");
                    } else if (needToEnableBluetooth) {
                        Timber.d("enable BT and restart self");
                        // restart self
                        restartSelf();
                    } else {
                        Timber.d("BT seems to be disabled by user, then do not need to enable BT");
                    }
                }
                break;
            default:
                Timber.v("ignore this BT state change > " + state);
                break;
        }
    }

    /**
     * Region entry and exit are logged with the major and minor last stored by handleRange, not
     * values read from the region. A region event therefore reports the most recently ranged
     * beacon.
     */
    private void handleRegion(Region region, boolean enter) {
        Timber.d("handleRegion: " + enter + " region = " + region);

        // region will not be null, but if it is, then do nothing
        if (region == null) {
            Timber.w("no region to process");
            return;
        }

        Context ctx = getApplicationContext();
        FRTLogManager.logBeaconRegionEvent(FRTPrefs.getBeaconMajor(ctx), FRTPrefs.getBeaconMinor(ctx), enter);
    }

    /**
     * Runs on a computation thread for each ranged beacon. It stores the beacon's major and minor
     * in FRTPrefs before logging and sending, so a later region event reports this beacon.
     */
    private void handleRange(Beacon beacon) {
        Timber.d("handleRange:");

        // beacon will not be null, but if it is, then do nothing
        if (beacon == null) {
            Timber.w("no beacon to process");
            return;
        }

        // set the beacon to prefs
        Context ctx = getApplicationContext();
        FRTPrefs.setBeacon(ctx, BeaconUtils.getMajor(beacon), BeaconUtils.getMinor(beacon));

        FRTLogManager.logBeaconRangeEvent(beacon);

        // send ranging result
        am.sendRangingResult(beacon);
    }

    /**
     * Only errors that start with the scan-failed prefix cause action: restartBluetooth turns the
     * adapter off, and the resulting OFF state restarts the service. Unlike the empty-string case,
     * a null error would throw at startsWith.
     */
    @SuppressWarnings({"all"})
    private void handleError(String error) {
        Timber.d("handleError: " + error);

        if (error.startsWith(ERROR_PREFIX_SCAN_FAILED)) {
            // restart Bluetooth
            restartBluetooth();
        }
    }

    /**
     * Hands the restart to FRTServiceManager. From restartScanner this runs while the scanner lock
     * is still held, so nothing in this method may take that lock.
     */
    private void restartSelf() {
        Timber.d("restartSelf:");

        // restart this service
        FRTServiceManager.restartBeaconService(getApplicationContext());
    }

}
