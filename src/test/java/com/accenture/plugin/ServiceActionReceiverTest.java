/*
 * Sends the receiver its two actions directly: the wakeup action must leave a wakeup alarm
 * scheduled, and the restart action must stop FRTBeaconService.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.accenture.plugin.receiver.FRTServiceActionReceiver;
import com.accenture.plugin.service.FRTBeaconService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceActionReceiverTest {

    @Test
    public void wakeupStartsTheAppServiceAndRestartStopsTheBeaconService() {
        context().sendBroadcast(new Intent(context(), FRTServiceActionReceiver.class)
                .setAction(FRTServiceActionReceiver.ACTION_WAKEUP_APP_SERVICE));
        // The broadcast is only delivered when the main looper runs, so each check follows idle().
        idle();
        assertNotNull(TestSupport.alarm(FRTServiceActionReceiver.ACTION_WAKEUP_APP_SERVICE));

        context().sendBroadcast(new Intent(context(), FRTServiceActionReceiver.class)
                .setAction(FRTServiceActionReceiver.ACTION_RESTART_BEACON_SERVICE));
        idle();
        // getNextStoppedService gives the oldest stop request recorded by the shadow context, and
        // its component names the service that was stopped.
        final Intent stopped = shadowOf(context()).getNextStoppedService();
        assertEquals(FRTBeaconService.class.getName(), stopped.getComponent().getClassName());
    }
}
