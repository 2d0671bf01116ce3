/*
 * Calls BeaconTask actions through a CordovaHost and checks updatePreference, start and
 * initialize. updatePreference must store a value under its JSON type and remove the key for null
 * or for a type it does not store. start must arm one 15-minute RTC_WAKEUP alarm aimed at
 * FRTServiceActionReceiver, with no second one after a restart. initialize must ask for both
 * location permissions in a single request and log the lifecycle to the database.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.rows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Intent;

import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;
import com.accenture.plugin.receiver.FRTServiceActionReceiver;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeaconTaskTest {

    /**
     * Compared with getStatus, which gives the status as its ordinal.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();

    @Test
    public void updatePreferenceStoresTheValueAndUnknownActionsAreRefused() throws Exception {
        final CordovaHost host = new CordovaHost();

        assertEquals(OK, host.call("updatePreference", "[\"api\",\"http://127.0.0.1:9/x\"]").getStatus());
        assertEquals("http://127.0.0.1:9/x", FRTPrefs.getOlsUrl(context()));
        // stop is not handled, and the host returns null for it.
        assertNull(host.call("stop", "[]"));
    }

    @Test
    public void updatePreferenceStoresEachJsonTypeAsItsOwnAndRemovesOthers() throws Exception {
        final CordovaHost host = new CordovaHost();

        assertEquals(OK, host.call("updatePreference", "[\"major\",4]").getStatus());
        assertEquals(4, FRTPrefs.getBeaconMajor(context()));
        // 5000000000 is beyond int range, so the JSON parser yields a Long, and it is stored as a
        // long.
        assertEquals(OK, host.call("updatePreference", "[\"API_INTERVAL\",5000000000]").getStatus());
        assertEquals(5000000000L, FRTPrefs.getOlsCallInterval(context()));
        assertEquals(OK, host.call("updatePreference", "[\"olsver\",\"1.2\"]").getStatus());
        assertEquals("1.2", FRTPrefs.getOlsVer(context()));
        // a JSON number with a fraction arrives as a Double, which no branch stores
        assertEquals(OK, host.call("updatePreference", "[\"olsver\",1.5]").getStatus());
        // getOlsVer gives null once the key has been removed.
        assertNull(FRTPrefs.getOlsVer(context()));
        // null removes a key whatever type it holds, here the call interval's long
        assertEquals(OK, host.call("updatePreference", "[\"API_INTERVAL\",null]").getStatus());
        // 300000 ms is what getOlsCallInterval returns when nothing is stored.
        assertEquals(300000L, FRTPrefs.getOlsCallInterval(context()));
    }

    @Test
    public void startSucceedsAndArmsTheFifteenMinuteWakeupAlarm() throws Exception {
        final CordovaHost host = new CordovaHost();

        assertEquals(OK, host.call("start", "[]").getStatus());

        final ScheduledAlarm alarm = TestSupport.alarm(FRTServiceActionReceiver.ACTION_WAKEUP_APP_SERVICE);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // 900000 ms is 15 minutes.
        assertEquals(900000L, alarm.getIntervalMs());
        assertEquals(FRTServiceActionReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // a restarted process arms the same alarm again instead of a second one
        final Field instance = FRTServiceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(OK, host.call("start", "[]").getStatus());
        // Exactly one wake-up alarm shows that the second start replaced the first rather than
        // adding another.
        assertEquals(1, TestSupport.alarms().getScheduledAlarms().stream().filter(a ->
                FRTServiceActionReceiver.ACTION_WAKEUP_APP_SERVICE.equals(shadowOf(a.operation).getSavedIntent().getAction())).count());
    }

    @Test
    public void initializeAsksForLocationAndLogsTheLifecycle() throws Exception {
        final CordovaHost host = new CordovaHost();
        final ShadowActivity activity = shadowOf(host.activity);

        // one request for both: Android drops a second one while the first is open
        final Intent request = activity.getNextStartedActivity();
        // Coarse and fine location arrive in one request intent.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        assertNull(activity.getNextStartedActivity());
        // 1452 is the request code the plugin passes with the permission request.
        assertEquals(1452, activity.getLastRequestedPermission().requestCode);

        // onResume is a lifecycle call that the plugin logs as a Plugin Method row.
        host.plugin.onResume(false);

        assertFalse(rows("Information", "Application").isEmpty());
        final List<String[]> methods = rows("Plugin", "Method");
        // The second column of a Method row holds the method name.
        assertTrue(methods.stream().anyMatch(r -> "initialize".equals(r[1])));
        assertTrue(methods.stream().anyMatch(r -> "onResume".equals(r[1])));
    }
}
