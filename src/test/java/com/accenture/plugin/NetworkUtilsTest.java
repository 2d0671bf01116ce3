/*
 * Checks that setWiFiPolicyToNeverSleep writes the never-sleep value into the global Wi-Fi sleep
 * policy setting.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.provider.Settings;

import com.accenture.plugin.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void wifiPolicyIsWrittenWhereTheDeviceKeepsIt() throws Exception {
        final ContentResolver cr = context().getContentResolver();
        // Seeding the default first means the final value can only come from the call under test.
        Settings.Global.putInt(cr, Settings.Global.WIFI_SLEEP_POLICY, Settings.Global.WIFI_SLEEP_POLICY_DEFAULT);

        NetworkUtils.create(context()).setWiFiPolicyToNeverSleep();

        assertEquals(Settings.Global.WIFI_SLEEP_POLICY_NEVER, Settings.Global.getInt(cr, Settings.Global.WIFI_SLEEP_POLICY));
    }
}
