/*
 * Exercises BeaconApplication as the manifest's Application. On a Bluetooth LE device, onCreate
 * must monitor and range one region built from the stored UUID. Its AltBeacon callbacks must store
 * the beacon with the strongest signal and send enter, ranging and exit reports to an OlsApiServer
 * stub. A report goes out only when the FRT_API_SEND_REQUEST alarm is fired, so the test fires it
 * and reads the posted body after every report.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.fire;
import static com.accenture.plugin.TestSupport.report;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.accenture.plugin.core.FRTPrefs;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubs.ols.OlsApiServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconApplicationTest {

    private static final String SEND = "FRT_API_SEND_REQUEST";

    /**
     * Shared with other tests: a beacon under the default UUID with the given major, minor and
     * RSSI in dBm.
     */
    static Beacon beacon(String major, String minor, int rssi) {
        return new Beacon.Builder().setId1(Config.DEFAULT_UUID).setId2(major).setId3(minor).setRssi(rssi).build();
    }

    @Test
    public void startOnABluetoothLeDeviceMonitorsAndRangesTheStoredUuid() {
        final BeaconApplication app = (BeaconApplication) RuntimeEnvironment.getApplication();
        // Set before onCreate so that onCreate sees Bluetooth LE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        final String uuid = "11111111-2222-3333-4444-555555555555";
        // A UUID other than the default shows that onCreate reads the stored value.
        FRTPrefs.updateValue(app, "uuid", uuid);

        // as Android calls it when the app starts
        app.onCreate();

        final BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        final Region region = new Region("frTime", Identifier.parse(uuid), null, null);
        // Copying into a list makes the comparison also require exactly one region.
        assertEquals(Collections.singletonList(region), new ArrayList<>(manager.getMonitoredRegions()));
        assertEquals(Collections.singletonList(region), new ArrayList<>(manager.getRangedRegions()));
    }

    @Test
    public void notifiersStoreTheNearerBeaconAndReportEnterRangeAndExit() throws Exception {
        // the manifest's Application, created and started by Android
        final BeaconApplication app = (BeaconApplication) RuntimeEnvironment.getApplication();
        final OlsApiServer server = new OlsApiServer(0, 60000L);
        try {
            FRTPrefs.updateValue(app, "api", server.url("/ols"));
            FRTPrefs.updateValue(app, "olsjwt", "jwt");
            final Region region = new Region("frTime", Identifier.parse(Config.DEFAULT_UUID), null, null);

            // No call is pending yet, so this report is taken at once without report's retries.
            app.didEnterRegion(region);
            fire(SEND);
            JSONObject body = new JSONObject(server.received.poll(20, TimeUnit.SECONDS).body);
            assertEquals("enter", body.getString("deviceRegion"));

            // nothing ranged: nothing stored or reported
            app.didRangeBeaconsInRegion(Collections.emptyList(), region);
            // alarm returns null when no send is scheduled.
            assertNull(TestSupport.alarm(SEND));

            // report retries until the previous call has finished; -60 dBm is stronger than -80,
            // so 2/5 is the beacon stored.
            report(() -> app.didRangeBeaconsInRegion(Arrays.asList(beacon("1", "1", -80), beacon("2", "5", -60)), region));
            assertEquals(2, FRTPrefs.getBeaconMajor(app));
            assertEquals(5, FRTPrefs.getBeaconMinor(app));
            fire(SEND);
            body = new JSONObject(server.received.poll(20, TimeUnit.SECONDS).body);
            assertEquals(Config.DEFAULT_UUID, body.getString("uuid"));
            assertEquals(2, body.getInt("major"));
            assertEquals(5, body.getInt("minor"));
            // A ranging report has recordType IN and no deviceRegion, unlike region reports.
            assertEquals("IN", body.getString("recordType"));
            assertFalse(body.has("deviceRegion"));

            report(() -> app.didExitRegion(region));
            fire(SEND);
            body = new JSONObject(server.received.poll(20, TimeUnit.SECONDS).body);
            assertEquals("XIT", body.getString("recordType"));
            assertEquals("exit", body.getString("deviceRegion"));
            // The exit report carries the major stored by the ranging step, not 0.
            assertEquals(2, body.getInt("major"));
        } finally {
            server.stop();
        }
    }
}
