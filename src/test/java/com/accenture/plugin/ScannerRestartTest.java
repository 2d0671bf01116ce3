/*
 * Checks that FRTBeaconService schedules its own restart when AltBeacon's scanner keeps failing.
 * The test reports Bluetooth LE support, stores a UUID and turns scheduled scan jobs off, so
 * scanning goes through the bound BeaconService, whose binder throws on every call. After
 * Bluetooth is switched on, it waits for a restart alarm due within a minute of the start and then
 * expects at least four failed binder calls.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.await;
import static com.accenture.plugin.TestSupport.context;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;
import com.accenture.plugin.receiver.FRTServiceActionReceiver;
import com.accenture.plugin.service.FRTBeaconService;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ScannerRestartTest {

    /**
     * Counts the calls that reached the failing binder.
     */
    private int failedCalls;

    @Test
    public void theServiceRestartsItselfWhenTheScannerKeepsFailing() throws Exception {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        FRTServiceManager.initializeWithContext(context());
        FRTPrefs.updateValue(context(), "uuid", Config.DEFAULT_UUID);
        // below Android 8.0 AltBeacon scans in its bound BeaconService; here that service fails
        // every call, so starting to range breaks the scanner's range stream each time
        BeaconManager.getInstanceForApplication(context()).setEnableScheduledScanJobs(false);
        shadowOf(context()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), BeaconService.class), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                        failedCalls++;
                        throw new RemoteException("beacon service failed");
                    }
                });
        final long start = System.currentTimeMillis();
        // startCommand(0, 1) gives flags 0 and start id 1, with no intent.
        Robolectric.buildService(FRTBeaconService.class).create().startCommand(0, 1);

        BeaconServiceTest.bluetooth(BluetoothAdapter.STATE_ON);

        await("the service restart", () -> {
            final ScheduledAlarm alarm = TestSupport.alarm(FRTServiceActionReceiver.ACTION_RESTART_BEACON_SERVICE);
            // The trigger time is compared with the wall clock taken before the service started,
            // so a restart set more than a minute out does not count.
            return alarm != null && alarm.getTriggerAtMs() - start < 60000L;
        });
        assertTrue(failedCalls >= 4);
    }
}
