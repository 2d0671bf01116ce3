/*
 * Checks that restartBeaconService arms a restart alarm within ten seconds. After the system
 * shutdown broadcast, the service manager must report that it is shutting down, and neither
 * startAppService nor restartBeaconService may schedule an alarm.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.accenture.plugin.core.FRTServiceManager;
import com.accenture.plugin.receiver.FRTServiceActionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ShutdownTest {

    @Test
    public void restartIsArmedInAMomentAndNothingStartsAfterTheShutdownBroadcast() {
        final long now = System.currentTimeMillis();
        FRTServiceManager.restartBeaconService(context());
        final ScheduledAlarm restart = TestSupport.alarm(FRTServiceActionReceiver.ACTION_RESTART_BEACON_SERVICE);
        // Both values are wall-clock milliseconds, with now taken before the call.
        assertTrue(restart.getTriggerAtMs() - now < 10000L);
        ((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).cancel(restart.operation);

        // The first restart alarm is cancelled just above, so the null checks below can only find
        // alarms scheduled after shutdown.
        context().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        TestSupport.idle();
        assertTrue(FRTServiceManager.isShuttingDown());

        FRTServiceManager.startAppService(context());
        FRTServiceManager.restartBeaconService(context());
        assertNull(TestSupport.alarm(FRTServiceActionReceiver.ACTION_WAKEUP_APP_SERVICE));
        assertNull(TestSupport.alarm(FRTServiceActionReceiver.ACTION_RESTART_BEACON_SERVICE));
    }
}
