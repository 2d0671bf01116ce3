/*
 * Runs FRTBeaconService on a Bluetooth LE device and drives it with Bluetooth state broadcasts.
 * Turning Bluetooth on must start ranging. A ranged set must store and report the beacon with the
 * strongest signal and log a Range event, and a battery broadcast must log the level as a
 * percentage. Turning Bluetooth off must remove the ranging notifiers. range calls each registered
 * range notifier directly, as AltBeacon does after a scan cycle.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.await;
import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;
import com.accenture.plugin.service.FRTBeaconService;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {

    /**
     * The application's BeaconManager, read for the ranging notifiers the service registers.
     */
    private BeaconManager bm;

    @Before
    public void device() {
        // a device with Bluetooth LE; the plugin has been initialized and given its preferences
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        FRTServiceManager.initializeWithContext(context());
        FRTPrefs.updateValue(context(), "uuid", Config.DEFAULT_UUID);
        // A URL and a JWT are needed for a report to be taken; nothing has to answer on port 9,
        // because only the scheduled alarm is checked.
        FRTPrefs.updateValue(context(), "api", "http://127.0.0.1:9/ols");
        FRTPrefs.updateValue(context(), "olsjwt", "jwt");
        bm = BeaconManager.getInstanceForApplication(context());
        // startCommand runs onStartCommand after create, as for a started service.
        Robolectric.buildService(FRTBeaconService.class).create().startCommand(0, 1);
    }

    @Test
    public void bluetoothOnRangesAndReportsTheNearestAndBluetoothOffStopsTheScanner() throws Exception {
        bluetooth(BluetoothAdapter.STATE_ON);
        // Ranging starts after the broadcast is handled, so the test waits for a notifier to
        // appear.
        await("the scanner ranging", () -> !bm.getRangingNotifiers().isEmpty());

        // 7/8 at -50 dBm is stronger than 1/2 at -90, so 7 and 8 are expected.
        range(BeaconApplicationTest.beacon("7", "8", -50), BeaconApplicationTest.beacon("1", "2", -90));
        await("the nearest beacon stored", () -> FRTPrefs.getBeaconMajor(context()) == 7);
        assertEquals(8, FRTPrefs.getBeaconMinor(context()));
        // stored before it is logged and sent
        await("the report's alarm", () -> TestSupport.alarm("FRT_API_SEND_REQUEST") != null);
        await("the range event", () -> !rows("Beacon", "Range").isEmpty());

        // debug builds log what the device reports, the battery as a percentage of its scale
        context().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        await("the battery event", () -> !rows("Battery", "Level").isEmpty());
        // A level of 45 on a scale of 50 is logged as 90; the first column of a Level row holds
        // that value.
        assertEquals("90", rows("Battery", "Level").get(0)[0]);

        bluetooth(BluetoothAdapter.STATE_OFF);
        await("the scanner stopped", () -> bm.getRangingNotifiers().isEmpty());
    }

    static void bluetooth(int state) {
        context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Receivers run on the main looper, so it is idled after sending.
        TestSupport.idle();
    }

    /** What AltBeacon does when a scan cycle ranged beacons in the scanner's region. */
    private void range(Beacon... beacons) {
        // The region passed has no identifiers.
        final Region region = new Region("frTime", null, null, null);
        // Iterates over a copy so the loop does not depend on the manager's set staying unchanged
        // while notifiers run.
        for (RangeNotifier notifier : new ArrayList<>(bm.getRangingNotifiers())) {
            // Each notifier gets its own mutable list.
            notifier.didRangeBeaconsInRegion(new ArrayList<>(Arrays.asList(beacons)), region);
        }
    }
}
