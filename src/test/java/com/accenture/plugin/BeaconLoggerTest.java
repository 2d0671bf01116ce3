/*
 * Checks how AltBeacon's LogManager output is routed once FRTBeaconScanner is created. An error is
 * published on the scanner's error observable and stored as an Error Message row, a warning is
 * forwarded to Timber, and a debug line is dropped. A planted Timber tree records each line that
 * reaches Timber as priority, tag and message.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.rows;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.accenture.plugin.core.FRTBeaconScanner;
import com.accenture.plugin.core.FRTServiceManager;

import org.altbeacon.beacon.logging.LogManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class BeaconLoggerTest {

    @Test
    public void altBeaconErrorsAreStoredAndPublishedAndWarningsGoToTimber() {
        FRTServiceManager.initializeWithContext(context());
        final List<String> timber = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                timber.add(priority + " " + tag + ": " + message);
            }
        });
        // Subscribing before any log call lets the observer see the error as it is emitted.
        final TestObserver<String> errors = FRTBeaconScanner.create(context(), Config.DEFAULT_UUID)
                .errorAsObservable().test();

        // Format arguments are applied before routing: %d with 2 gives Scan failed: 2.
        LogManager.e("ScanHelper", "Scan failed: %d", 2);
        LogManager.w("BeaconService", "slow scan");
        LogManager.d("BeaconService", "cycle");

        errors.assertValue("Scan failed: 2");
        // The second column of an Error Message row holds the message text.
        assertTrue(rows("Error", "Message").stream().anyMatch(row -> row[1].equals("Scan failed: 2")));
        assertTrue(timber.contains(Log.WARN + " BeaconService: slow scan"));
        // Debug output must not reach Timber.
        assertTrue(timber.stream().noneMatch(line -> line.endsWith("cycle")));
    }
}
