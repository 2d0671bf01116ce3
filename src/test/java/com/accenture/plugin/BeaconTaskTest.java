package com.accenture.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.accenture.plugin.core.FRTPrefs;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconTaskTest {

    @Test
    public void updatePreferenceStoresTheValueAndUnknownActionsAreRefused() throws Exception {
        final CordovaHost host = new CordovaHost();
        final Context context = RuntimeEnvironment.getApplication();

        final PluginResult result = host.call("updatePreference", "[\"api\",\"http://127.0.0.1:9/x\"]");

        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("http://127.0.0.1:9/x", FRTPrefs.getOlsUrl(context));
        assertNull(host.call("stop", "[]"));
    }
}
