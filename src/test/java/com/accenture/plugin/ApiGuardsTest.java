package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.await;
import static com.accenture.plugin.TestSupport.context;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.accenture.plugin.core.FRTApiManager;
import com.accenture.plugin.core.FRTPrefs;

import org.altbeacon.beacon.Beacon;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiGuardsTest {

    @Test
    public void reportsNeedUrlAndJwtRespectTheIntervalAndTheRunningCalls() throws Exception {
        final FRTApiManager am = FRTApiManager.getInstance(context());
        final Beacon ranged = BeaconApplicationTest.beacon("3", "4", -70);

        assertFalse("no URL", am.sendRangingResult(ranged));
        FRTPrefs.updateValue(context(), "api", "http://127.0.0.1:9/ols");
        assertFalse("no JWT", am.sendRangingResult(ranged));
        FRTPrefs.updateValue(context(), "olsjwt", "jwt");

        // a call made a moment ago holds back region reports (major 0) for the interval
        FRTPrefs.updateOlsLastCallTime(context());
        assertFalse(am.sendRegionResult(Config.DEFAULT_UUID, 0, 0, true));

        // a ranged beacon is not held back; while its call is pending, no other report is taken
        assertTrue(am.sendRangingResult(ranged));
        assertFalse(am.sendRangingResult(ranged));

        // the call fails (nothing listens on port 9) and gives the lock back; once the interval
        // is over, region reports go through again
        FRTPrefs.setOlsCallInterval(context(), 1L);
        TestSupport.fire("FRT_API_SEND_REQUEST");
        await("the lock given back", () -> am.sendRegionResult(Config.DEFAULT_UUID, 0, 0, false));
    }
}
