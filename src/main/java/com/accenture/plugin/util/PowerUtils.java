/*
 * Watches screen, power-save, device-idle and battery state and republishes each as an RxJava
 * stream. The constructor reads the current screen, power-save and idle values from the
 * PowerManager, then subscribes to the matching system broadcasts through IntentObserver. A screen
 * broadcast pushes its value directly, while a power-save or idle broadcast triggers a fresh
 * PowerManager read. Battery broadcasts are parsed from their extras by checkBattery into three
 * enums and a percentage. The five monitor disposables and the PowerManager reference are the
 * shared state that dispose releases, and a cleared PowerManager is what isDisposed reports.
 */
package com.accenture.plugin.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import timber.log.Timber;

/**
 * Instances come from the static create factory, since the constructor is protected; subclasses
 * can still construct one directly.
 */
public class PowerUtils extends ContextHolder implements Disposable {

    /**
     * Every query method reads this field, and dispose sets it to null, which makes isDisposed
     * true; query methods therefore must not be called after dispose.
     */
    private PowerManager pm;
    /**
     * A BehaviorSubject keeps its latest value, so a subscriber that attaches after construction
     * still receives the screen state read in the constructor.
     */
    private final BehaviorSubject<Boolean> screenStateSubject = BehaviorSubject.create();
    /**
     * PublishSubjects replay nothing: the power-save and idle values pushed during construction
     * are emitted before anyone can subscribe, so subscribers of these streams see only values
     * caused by later broadcasts.
     */
    private final PublishSubject<Boolean> powerSaveStateSubject = PublishSubject.create();
    private final PublishSubject<Boolean> deviceIdleStateSubject = PublishSubject.create();
    /**
     * The four battery subjects are fed only by ACTION_BATTERY_CHANGED broadcasts through
     * checkBattery and start with no value.
     */
    private final PublishSubject<BatteryStatus> batteryStatusSubject = PublishSubject.create();
    private final PublishSubject<BatteryHealth> batteryHealthSubject = PublishSubject.create();
    private final PublishSubject<BatteryPlugged> batteryPluggedSubject = PublishSubject.create();
    private final PublishSubject<Integer> batteryLevelSubject = PublishSubject.create();

    /**
     * Each disposable stops one broadcast subscription; dispose replaces each one with null
     * through RxUtils.dispose.
     */
    private Disposable screenOnMonitorDisposal;
    private Disposable screenOffMonitorDisposal;
    private Disposable powerSaveMonitorDisposal;
    private Disposable deviceIdleMonitorDisposal;
    private Disposable batteryMonitorDisposal;

    protected PowerUtils(@NonNull Context context) {
        super(context);

        // The power manager must be assigned before checkScreenState and the other checks below,
        // because they all read it.
        pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Seeds the screen subject before the broadcast subscriptions exist, so it already holds a
        // value when the first subscriber attaches.
        checkScreenState();

        // Screen on and screen off arrive as two separate broadcasts that feed the same subject
        // with true and false respectively.
        screenOnMonitorDisposal = IntentObserver.create(context, Intent.ACTION_SCREEN_ON).subscribe(new Consumer<Intent>() {
            @Override
            public void accept(Intent intent) throws Exception {
                Timber.i("SCREEN > ON");
                screenStateSubject.onNext(true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // An error from either screen stream terminates the shared subject, after which
                // the subject ignores values from the other stream.
                screenStateSubject.onError(throwable);
            }
        });

        screenOffMonitorDisposal = IntentObserver.create(context, Intent.ACTION_SCREEN_OFF).subscribe(new Consumer<Intent>() {
            @Override
            public void accept(Intent intent) throws Exception {
                Timber.i("SCREEN > OFF");
                screenStateSubject.onNext(false);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                screenStateSubject.onError(throwable);
            }
        });

        checkPowerSaveState();

        // The handler ignores the intent's contents and re-reads the PowerManager through
        // checkPowerSaveState.
        powerSaveMonitorDisposal = IntentObserver.create(context, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED).subscribe(new Consumer<Intent>() {
            @Override
            public void accept(Intent intent) throws Exception {
                checkPowerSaveState();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                powerSaveStateSubject.onError(throwable);
            }
        });

        checkDeviceIdleState();

        // Same pattern as power-save: each broadcast only triggers a fresh read through
        // checkDeviceIdleState.
        deviceIdleMonitorDisposal = IntentObserver.create(context, PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED).subscribe(new Consumer<Intent>() {
            @Override
            public void accept(Intent intent) throws Exception {
                checkDeviceIdleState();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                deviceIdleStateSubject.onError(throwable);
            }
        });

        // Battery data is carried in the intent extras, so the intent itself is handed to
        // checkBattery.
        batteryMonitorDisposal = IntentObserver.create(context, Intent.ACTION_BATTERY_CHANGED).subscribe(new Consumer<Intent>() {
            @Override
            public void accept(Intent intent) throws Exception {
                checkBattery(intent);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors from the battery stream reach only the status subject; the health,
                // plugged and level subjects are not terminated.
                batteryStatusSubject.onError(throwable);
            }
        });
    }

    @NonNull
    public Observable<Boolean> screenStateAsObservable() {
        // Each call returns a new chain, so deduplication is per subscriber; for example,
        // broadcasts on, on, off deliver true and then false.
        return screenStateSubject.distinctUntilChanged();
    }

    @NonNull
    public Observable<Boolean> powerSaveStateAsObservable() {
        return powerSaveStateSubject.distinctUntilChanged();
    }

    @NonNull
    public Observable<Boolean> deviceIdleStateAsObservable() {
        return deviceIdleStateSubject.distinctUntilChanged();
    }

    @NonNull
    public Observable<BatteryStatus> batteryStatusAsObservable() {
        return batteryStatusSubject.distinctUntilChanged();
    }

    @NonNull
    public Observable<BatteryHealth> batteryHealthAsObservable() {
        return batteryHealthSubject.distinctUntilChanged();
    }

    @NonNull
    public Observable<BatteryPlugged> batteryPluggedAsObservable() {
        return batteryPluggedSubject.distinctUntilChanged();
    }

    @NonNull
    public Observable<Integer> batteryLevelAsObservable() {
        return batteryLevelSubject.distinctUntilChanged();
    }

    @NonNull
    public static PowerUtils create(@NonNull Context context) {
        return new PowerUtils(context);
    }

    /**
     * Releases the broadcast subscriptions if the owner never called dispose. RxUtils.dispose
     * skips the call when isDisposed is already true, and any exception is logged so that
     * super.finalize still runs.
     */
    @Override
    protected void finalize() throws Throwable {
        Timber.d("finalize:");
        try {
            RxUtils.dispose(this);
        } catch (Exception e) {
            Timber.e(e, getClass().getName());
        } finally {
            super.finalize();
        }
    }

    /**
     * A second call does nothing further, because each field is already null and RxUtils.dispose
     * ignores null. The subjects are not completed, so existing subscribers stay attached but
     * receive no more broadcast-driven values.
     */
    @Override
    public void dispose() {
        Timber.d("dispose: " + hashCode());
        screenOnMonitorDisposal = RxUtils.dispose(screenOnMonitorDisposal);
        screenOffMonitorDisposal = RxUtils.dispose(screenOffMonitorDisposal);
        powerSaveMonitorDisposal = RxUtils.dispose(powerSaveMonitorDisposal);
        deviceIdleMonitorDisposal = RxUtils.dispose(deviceIdleMonitorDisposal);
        batteryMonitorDisposal = RxUtils.dispose(batteryMonitorDisposal);
        // Clearing pm is what makes isDisposed return true.
        pm = null;
    }

    @Override
    public boolean isDisposed() {
        return pm == null;
    }

    public boolean isScreenOn() {
        boolean isScreenOn;
        // isInteractive exists from API 20 (KITKAT_WATCH); older releases offer only the
        // deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }
        Timber.d("isScreenOn: " + isScreenOn);
        return isScreenOn;
    }

    /**
     * Callers must check for API 21 first; checkPowerSaveState performs its own SDK check before
     * calling this.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean isPowerSaveMode() {
        boolean isPowerSaveMode = pm.isPowerSaveMode();
        Timber.d("isPowerSaveMode: " + isPowerSaveMode);
        return isPowerSaveMode;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean isDeviceIdleMode() {
        boolean isDeviceIdleMode = pm.isDeviceIdleMode();
        Timber.d("isDeviceIdleMode: " + isDeviceIdleMode);
        return isDeviceIdleMode;
    }

    /**
     * Returns true only when the system prompt was launched. It returns false when the API level
     * is below 23, the context is gone, or the package is already exempt. The NewApi lint warning
     * is suppressed; the runtime check at the top guards the API 23 calls.
     */
    @SuppressLint("NewApi")
    public boolean requestToIgnoreBatteryOptimizations() {
        Timber.d("requestToIgnoreBatteryOptimizations:");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Timber.d("not supported by SDK ver " + Build.VERSION.SDK_INT);
            return false;
        }
        final Context context = getContext();
        if (context == null) {
            Timber.d("no context");
            return false;
        }
        final String packageName = context.getPackageName();
        if (pm.isIgnoringBatteryOptimizations(packageName)) {
            Timber.d("already added to whitelist");
            return false;
        }
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        // The settings action identifies the app through a package URI; for example, package
        // com.example.app becomes "package:com.example.app".
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
        return true;
    }

    private void checkScreenState() {
        Timber.d("checkScreenState:");
        boolean isScreenOn = isScreenOn();
        screenStateSubject.onNext(isScreenOn);
    }

    private void checkPowerSaveState() {
        Timber.d("checkPowerSaveState:");
        // Below API 21 nothing is emitted, so the power-save stream stays silent on those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean isPowerSaveMode = isPowerSaveMode();
            powerSaveStateSubject.onNext(isPowerSaveMode);
        } else {
            Timber.w("can not use isPowerSaveMode() method > SDK_INT =" + Build.VERSION.SDK_INT);
        }
    }

    private void checkDeviceIdleState() {
        Timber.d("checkDeviceIdleState:");
        // Below API 23 no idle value is ever emitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isDeviceIdleMode = isDeviceIdleMode();
            deviceIdleStateSubject.onNext(isDeviceIdleMode);
        } else {
            Timber.w("can not use isDeviceIdleMode() method > SDK_INT =" + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Turns one battery intent into four emissions, in the order status, health, plugged and
     * level. Repeated values are filtered only downstream, by the AsObservable methods.
     */
    private void checkBattery(Intent intent) {
        Timber.d("checkBattery:");

        final int statusInt = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        final int healthInt = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
        // A missing plugged extra defaults to Integer.MIN_VALUE, which matches no case in
        // BatteryPlugged.create and so becomes UNKNOWN rather than UNPLUGGED.
        final int pluggedInt = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, Integer.MIN_VALUE);
        final int levelInt = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, Integer.MIN_VALUE);
        // Defaulting the scale to 100 means a missing scale leaves the level value unchanged as a
        // percentage.
        final int scaleInt = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        final BatteryStatus batteryStatus = BatteryStatus.create(statusInt);
        final BatteryHealth batteryHealth = BatteryHealth.create(healthInt);
        final BatteryPlugged batteryPlugged = BatteryPlugged.create(pluggedInt);
        // The percentage uses integer arithmetic and truncates: level 45 of scale 50 gives 4500 /
        // 50 = 90, and level 1 of scale 3 gives 100 / 3 = 33.
        final int batteryLevel = levelInt * 100 / scaleInt;

        Timber.v("status  > " + batteryStatus);
        Timber.v("health  > " + batteryHealth);
        Timber.v("plugged > " + batteryPlugged);
        Timber.v("level   > " + batteryLevel);

        batteryStatusSubject.onNext(batteryStatus);
        batteryHealthSubject.onNext(batteryHealth);
        batteryPluggedSubject.onNext(batteryPlugged);
        batteryLevelSubject.onNext(batteryLevel);
    }

    public enum BatteryStatus {
        UNKNOWN,
        CHARGING,
        DISCHARGING,
        FULL,
        NOT_CHARGING;

        /**
         * Any value outside the four listed constants falls through to UNKNOWN, including the
         * BATTERY_STATUS_UNKNOWN default used when the extra is missing.
         */
        private static BatteryStatus create(int value) {
            BatteryStatus status;
            switch (value) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    status = CHARGING;
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    status = DISCHARGING;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    status = FULL;
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    status = NOT_CHARGING;
                    break;
                default:
                    status = UNKNOWN;
            }
            return status;
        }
    }

    public enum BatteryHealth {
        UNKNOWN,
        COLD,
        DEAD,
        GOOD,
        OVER_VOLTAGE,
        OVERHEAT;

        /**
         * Health codes without a case, such as unspecified failure or the missing-extra default,
         * map to UNKNOWN.
         */
        private static BatteryHealth create(int value) {
            BatteryHealth health;
            switch (value) {
                case BatteryManager.BATTERY_HEALTH_COLD:
                    health = COLD;
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    health = DEAD;
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    health = GOOD;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    health = OVER_VOLTAGE;
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    health = OVERHEAT;
                    break;
                default:
                    health = UNKNOWN;
            }
            return health;
        }
    }

    public enum BatteryPlugged {
        UNKNOWN,
        UNPLUGGED,
        AC,
        USB,
        WIRELESS;

        /**
         * Only an exact single power source matches a case, and 0 means no source. Any other value
         * yields UNKNOWN, including combined source flags and the Integer.MIN_VALUE default.
         */
        private static BatteryPlugged create(int value) {
            BatteryPlugged plugged;
            switch (value) {
                case 0:
                    plugged = UNPLUGGED;
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    plugged = AC;
                    break;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    plugged = USB;
                    break;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    plugged = WIRELESS;
                    break;
                default:
                    plugged = UNKNOWN;
            }
            return plugged;
        }
    }
}
