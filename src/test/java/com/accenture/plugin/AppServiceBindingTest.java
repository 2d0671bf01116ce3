/*
 * Checks that starting FRTAppService binds FRTBeaconService through a ServiceConnector, and that
 * after a disconnect the connector binds again once the main looper runs. Robolectric is told
 * which binder to hand out for the beacon service's component, taken from that service's own
 * onBind.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.idle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.accenture.plugin.service.FRTAppService;
import com.accenture.plugin.service.FRTBeaconService;
import com.accenture.plugin.util.ServiceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppServiceBindingTest {

    @Test
    public void appServiceBindsTheBeaconServiceAndBindsAgainAfterADisconnect() {
        final ShadowApplication app = shadowOf(context());
        final ComponentName beaconService = new ComponentName(context(), FRTBeaconService.class);
        // Android creates the beacon service and hands its binder to whoever binds it
        final FRTBeaconService service = Robolectric.buildService(FRTBeaconService.class).create().get();
        final IBinder binder = service.onBind(new Intent(context(), FRTBeaconService.class));
        // Every bind to this component now receives the beacon service's binder, which
        // ServiceConnector casts to ServiceBinder.
        app.setComponentNameAndServiceForBindService(beaconService, binder);

        Robolectric.buildService(FRTAppService.class).create().startCommand(0, 1);
        // Binding callbacks are posted to the main looper, so it is idled before isBound is
        // checked.
        idle();

        // Nothing else binds in this test, so the first recorded connection is the one
        // FRTAppService made.
        final ServiceConnector<?> connector = (ServiceConnector<?>) app.getBoundServiceConnections().get(0);
        assertTrue(connector.isBound());

        connector.onServiceDisconnected(beaconService);
        assertFalse(connector.isBound());
        // Rebinding happens through posted work, so isBound stays false until the looper runs.
        idle();
        assertTrue(connector.isBound());
    }
}
