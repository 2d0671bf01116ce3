/*
 * Drives the plugin end to end inside a single JUnit test started from main. Device creates an
 * Activity, initializes BeaconTask through CordovaLib and prints the permission requests. It then
 * sets preferences through execute, re-runs the application's onCreate, calls the start action and
 * feeds AltBeacon region and ranging callbacks. Each report is repeated until the
 * FRT_API_SEND_REQUEST alarm appears, and deliver fires that alarm and waits for the OlsApiServer
 * to take the request and for the stored last call time to change. The server is stopped before
 * the FRTimeLog database rows are printed.
 */
package com.accenture.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.accenture.plugin.BeaconApplication;
import com.accenture.plugin.BeaconTask;
import com.accenture.plugin.Config;
import com.accenture.plugin.core.FRTPrefs;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.ols.OlsApiServer;

/**
 * Runs the plugin as a debug build of a Cordova app would on a device: Robolectric is the Android
 * host, CordovaLib's own classes create and call the plugin, and the OLS API replacement on
 * 127.0.0.1 takes the reports. Where the radio would report beacons, the AltBeacon callbacks are
 * handed Beacon objects. Everything printed comes from what the plugin did.
 */
public final class BeaconTaskExample {

    /**
     * Action of the alarm intent that carries a pending API call; alarm() finds that call by
     * comparing against this value.
     */
    private static final String SEND = "FRT_API_SEND_REQUEST";

    public static void main(String[] args) {
        // Device must run under JUnitCore so that RobolectricTestRunner builds the Android
        // environment before run executes.
        final Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit status is 0 only when the test passed and 1 otherwise; failure traces are printed
        // first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The device: Robolectric creates the app from the manifest, BeaconApplication included. */
    @RunWith(RobolectricTestRunner.class)
    public static final class Device {

        /**
         * Instance fields are initialized per test instance, after Robolectric has created the
         * application, so the shadow can list and fire the alarms the plugin sets.
         */
        private final Application app = RuntimeEnvironment.getApplication();
        private final ShadowAlarmManager alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        @Test
        public void run() throws Exception {
            say("== Cordova creates BeaconTask and initializes it");
            // setup() takes the activity through create, start and resume so it can act as the
            // Cordova host.
            final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final BeaconTask plugin = new BeaconTask();
            // privateInitialize is the call CordovaLib makes after constructing a plugin; the
            // permission requests it triggers are recorded on the activity's shadow.
            plugin.privateInitialize("BeaconTask", new CordovaInterfaceImpl(activity), null, new CordovaPreferences());
            Intent request;
            // Drains every activity start caused by initialize; each permission request shows up
            // as a started intent carrying the requested names.
            while ((request = shadowOf(activity).getNextStartedActivity()) != null) {
                say("permission request: " + Arrays.toString(
                        request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            }
            // getLastRequestedPermission is the shadow's record of requestPermissions and also
            // gives the request code.
            say("last permission request: "
                    + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                    + " with code " + shadowOf(activity).getLastRequestedPermission().requestCode);

            // Port 0 lets the system choose a free port; the second argument is the callInterval
            // in milliseconds that the server answers with and the plugin stores.
            final OlsApiServer server = new OlsApiServer(0, 90000L);
            try {
                say("== preferences from JavaScript (OLS API replacement at " + server.url("/ols/beacon") + ")");
                // Each updatePreference takes a JSON array of key and value, as the JavaScript
                // side would send it.
                call(plugin, "updatePreference", "[\"uuid\",\"" + Config.DEFAULT_UUID + "\"]");
                call(plugin, "updatePreference", "[\"api\",\"" + server.url("/ols/beacon") + "\"]");
                call(plugin, "updatePreference", "[\"olsjwt\",\"example-jwt\"]");
                call(plugin, "updatePreference", "[\"olsver\",\"1.0.0\"]");
                // stop is expected to be refused, so the printed line shows false and no callback
                // part.
                call(plugin, "stop", "[]");

                say("== the app starts on a device with Bluetooth LE (Android calls BeaconApplication.onCreate)");
                // The feature must be set before onCreate runs again; with it, onCreate monitors
                // and ranges the stored UUID.
                shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                app.onCreate();
                final BeaconManager manager = BeaconManager.getInstanceForApplication(app);
                say("monitored regions: " + manager.getMonitoredRegions());
                say("ranged regions: " + manager.getRangedRegions());

                say("== the start action");
                // start arms the plugin's repeating alarms; the loop below prints each one's delay
                // and interval in whole seconds, so 900000 ms prints as 900 s.
                call(plugin, "start", "[]");
                // now is taken after start, and integer division truncates, so a printed delay can
                // be a second short.
                final long now = System.currentTimeMillis();
                for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    say("alarm set: " + shadowOf(alarm.operation).getSavedIntent().getAction()
                            + " in " + (alarm.getTriggerAtMs() - now) / 1000 + " s, repeating every "
                            + alarm.getIntervalMs() / 1000 + " s");
                }

                // The manifest's Application is BeaconApplication, so the cast holds; it carries
                // the AltBeacon monitor and range callbacks.
                final BeaconApplication beacons = (BeaconApplication) app;
                // Region with unique id frTime and the default UUID, with no major or minor.
                final Region region = new Region("frTime", Identifier.parse(Config.DEFAULT_UUID), null, null);
                say("== AltBeacon reports a region enter (no beacon stored yet, major 0)");
                // A report made while an earlier call is still pending is refused, so report
                // repeats the callback until the API alarm is set.
                report(() -> beacons.didEnterRegion(region));
                deliver(server);

                say("== AltBeacon ranges 1/10 at -85 dBm and 3/7 at -58 dBm");
                // 3/7 at -58 dBm is the stronger signal, so it is the beacon expected to be stored
                // and reported.
                report(() -> beacons.didRangeBeaconsInRegion(Arrays.asList(
                        beacon("1", "10", -85), beacon("3", "7", -58)), region));
                say("stored beacon: major " + FRTPrefs.getBeaconMajor(app) + ", minor " + FRTPrefs.getBeaconMinor(app));
                deliver(server);
            } finally {
                // Stopped in finally so the port is released even if a step throws.
                server.stop();
            }

            say("== rows of the FRTimeLog database");
            // Opens the plugin's log database directly and read-only; group is backquoted because
            // it is an SQL keyword.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("FRTimeLog.db").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery("SELECT id, `group`, event, data1, data2, data3, data4 FROM FRTLogEvent", null)) {
                while (c.moveToNext()) {
                    say(c.getLong(0) + " | " + c.getString(1) + " | " + c.getString(2) + " | " + c.getString(3)
                            + " | " + c.getString(4) + " | " + c.getString(5) + " | " + c.getString(6));
                }
            }
        }

        /** Calls execute as Cordova's bridge does and prints what reaches the callback. */
        private void call(BeaconTask plugin, String action, String args) throws Exception {
            // The queue hands the result over from whatever thread the plugin answers on to this
            // one.
            final BlockingQueue<PluginResult> results = new LinkedBlockingQueue<>();
            // Because sendPluginResult is overridden, results are captured here and nothing goes
            // to the null web view.
            final boolean handled = plugin.execute(action, args, new CallbackContext("BeaconTask1", null) {
                @Override
                public void sendPluginResult(PluginResult pluginResult) {
                    results.add(pluginResult);
                }
            });
            // Waits at most 20 s for a callback, and only when the action was handled; on a
            // timeout result stays null and no callback part is printed.
            final PluginResult result = handled ? results.poll(20, TimeUnit.SECONDS) : null;
            // StatusMessages is indexed by the status ordinal, turning the status number into its
            // text.
            say("execute(" + action + ", " + args + ") returned " + handled
                    + (result == null ? "" : ", callback: " + PluginResult.StatusMessages[result.getStatus()]
                    + " " + result.getMessage()));
        }

        /** Reports again while the previous API call is still being answered: one call at a time. */
        private void report(Runnable report) throws InterruptedException {
            // Up to 200 tries 50 ms apart, about 10 s in all; the loop ends as soon as the API
            // alarm exists, and after a report that was taken the sleep is 0.
            for (int i = 0; i < 200 && alarm() == null; i++) {
                report.run();
                Thread.sleep(alarm() == null ? 50 : 0);
            }
        }

        /** Fires the API alarm as Android would, then waits for the server and the stored answer. */
        private void deliver(OlsApiServer server) throws InterruptedException {
            // A pending API alarm is required; without one nothing reaches the server and the wait
            // below could only time out.
            final ScheduledAlarm alarm = alarm();
            if (alarm == null) {
                throw new IllegalStateException("no API call was scheduled");
            }
            // Call time before firing; a change in it shows that the answer was stored.
            final long before = FRTPrefs.getOlsLastCallTime(app);
            say("firing alarm " + SEND);
            alarms.fireAlarm(alarm);
            // Firing hands the broadcast to the main looper; idling runs it so the receiver starts
            // the call.
            shadowOf(Looper.getMainLooper()).idle();
            if (server.received.poll(20, TimeUnit.SECONDS) == null) {
                throw new IllegalStateException("the server took no request");
            }
            // Polls up to 400 times at 50 ms intervals, about 20 s, for the stored call time to
            // change.
            for (int i = 0; i < 400 && FRTPrefs.getOlsLastCallTime(app) == before; i++) {
                Thread.sleep(50);
            }
            say("stored callInterval " + FRTPrefs.getOlsCallInterval(app) + " ms, last call time "
                    + FRTPrefs.getOlsLastCallTime(app));
        }

        /**
         * Returns the first scheduled alarm whose intent action is FRT_API_SEND_REQUEST, or null
         * when none is pending.
         */
        private ScheduledAlarm alarm() {
            for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (SEND.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                    return alarm;
                }
            }
            return null;
        }

        /**
         * Beacon with the default UUID as id1, the given major and minor as id2 and id3, and the
         * given RSSI in dBm.
         */
        private static Beacon beacon(String major, String minor, int rssi) {
            return new Beacon.Builder().setId1(Config.DEFAULT_UUID).setId2(major).setId3(minor).setRssi(rssi).build();
        }

        private static void say(String line) {
            System.out.println(line);
        }
    }
}
