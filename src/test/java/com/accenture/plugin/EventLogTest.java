/*
 * Checks the event log: an error is stored even with Config.DEBUG off, while a screen event is
 * stored only while it is on. An error message also lands in FRTimeLog.log under the public
 * documents folder, and cleanup leaves no exception rows.
 */
package com.accenture.plugin;

import static com.accenture.plugin.TestSupport.context;
import static com.accenture.plugin.TestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.accenture.plugin.core.FRTLogManager;
import com.accenture.plugin.core.FRTServiceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {

    @Before
    public void initialize() {
        FRTServiceManager.initializeWithContext(context());
    }

    @Test
    public void errorsAreAlwaysStoredOtherEventsOnlyInDebugAndCleanupEmptiesTheDatabase() throws Exception {
        FRTLogManager.logErrorEvent(new IllegalStateException("boom"), "scan");
        FRTLogManager.logScreenEvent(true);
        // Config.DEBUG is process-wide static state, so the finally block restores it even if a
        // log call throws.
        Config.DEBUG = false;
        try {
            FRTLogManager.logScreenEvent(false);
            FRTLogManager.logErrorEvent("Tag", "release error");
        } finally {
            Config.DEBUG = true;
        }

        // Positions 0 to 3 are data1 to data4, so the row should hold this class name in data1,
        // the message in data3 and the label in data4.
        assertTrue(rows("Error", "Exception").stream().anyMatch(row -> row[0].equals(EventLogTest.class.getName())
                && row[2].equals("boom") && row[3].equals("scan")));
        assertTrue(rows("Error", "Message").stream().anyMatch(row -> row[1].equals("release error")));
        // There is one On row because the on event came before DEBUG was cleared and the off event
        // came after it.
        assertEquals(1, rows("Screen", "On").size());
        assertTrue(rows("Screen", "Off").isEmpty());

        final File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                "FRTime/FRTimeLog.log");
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains(" E/Tag: release error"));

        FRTLogManager.cleanup(context());
        assertTrue(rows("Error", "Exception").isEmpty());
    }
}
