/*
 * Follows one region report from FRTApiManager through the FRT_API_SEND_REQUEST alarm to the
 * OlsApiServer stub. It checks the request path, the olsjwt, olsver and olslang values and the
 * JSON body, then that the server's interval of 120000 ms and a call time were stored. The server
 * is created inside the test and stopped in the @After method.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.await;
import static com.accenture.plugin.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.accenture.plugin.core.FRTApiManager;
import com.accenture.plugin.core.FRTPrefs;
import com.accenture.plugin.core.FRTServiceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

import stubs.ols.OlsApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApiDeliveryTest {

    /**
     * Must be set by the test, since stopServer calls stop on it without a check.
     */
    private OlsApiServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void firstRegionReportIsPostedThroughTheAlarmAndStoresTheInterval() throws Exception {
        server = new OlsApiServer(0, 120000L);
        FRTServiceManager.initializeWithContext(context());
        FRTPrefs.updateValue(context(), "api", server.url("/beacon"));
        FRTPrefs.updateValue(context(), "olsjwt", "jwt-1");
        FRTPrefs.updateValue(context(), "olsver", "2.0");

        // major 0 and no earlier call: not held back by the interval
        assertTrue(FRTApiManager.getInstance(context())
                .sendRegionResult(Config.DEFAULT_UUID, 0, 0, true));
        // while it waits for the alarm, a second report is refused and does not replace it
        assertFalse(FRTApiManager.getInstance(context())
                .sendRangingResult(BeaconApplicationTest.beacon("3", "4", -70)));
        // Only firing the alarm sends the pending call; until then nothing reaches the server.
        TestSupport.fire("FRT_API_SEND_REQUEST");

        // poll returns null if no request arrives within 20 s, and the next line would then throw.
        final OlsApiServer.Request request = server.received.poll(20, TimeUnit.SECONDS);
        assertEquals("/beacon", request.path);
        assertEquals("jwt-1", request.olsjwt);
        assertEquals("2.0", request.olsver);
        // ja is expected although this test sets no language.
        assertEquals("ja", request.olslang);
        final JSONObject body = new JSONObject(request.body);
        assertEquals(Config.DEFAULT_UUID, body.getString("uuid"));
        // A region report carries recordType XIT and deviceRegion enter.
        assertEquals("XIT", body.getString("recordType"));
        assertEquals("enter", body.getString("deviceRegion"));

        // the interval is stored first, then the call time
        await("the stored call time", () -> FRTPrefs.getOlsLastCallTime(context()) > 0);
        assertEquals(120000L, FRTPrefs.getOlsCallInterval(context()));
        // the test BuildConfig is a debug build: the call is logged
        assertTrue(ShadowLog.getLogsForTag("HTTP").stream()
                .anyMatch(log -> log.msg.startsWith("--> POST " + server.url("/beacon"))));
    }
}
