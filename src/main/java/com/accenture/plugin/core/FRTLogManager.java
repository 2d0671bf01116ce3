/*
 * Sends the app's diagnostics two ways: through Timber and as FRTLogEvent rows inserted into the
 * DBFlow database. initialize plants one Timber tree (DebugTree in debug builds, FirebaseCrashTree
 * otherwise). In debug builds it then copies the existing DB file to Documents/FRTime, calls
 * FlowManager.init, and records the device, OS, app and Bluetooth info events. Only the two
 * logErrorEvent overloads write in every build; the other log methods return at once when
 * Config.DEBUG is false. Every external path is resolved by getDstDir, and insertModel absorbs all
 * exceptions, so no logging call throws to its caller.
 */
package com.accenture.plugin.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.accenture.plugin.Config;
import com.accenture.plugin.model.FRTLogEvent;
import com.accenture.plugin.util.BeaconUtils;
import com.accenture.plugin.util.DateFormater;
import com.accenture.plugin.util.FirebaseCrashTree;
import com.accenture.plugin.util.SystemUtils;
import com.accenture.plugin.util.TimberDebugTree;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.Date;

import org.altbeacon.beacon.Beacon;
import org.apache.cordova.CordovaPlugin;

import retrofit2.Response;

import timber.log.Timber;

public final class FRTLogManager {

    /**
     * Used with android.util.Log directly in getLogFile and getDstDir, because those run from the
     * DebugTree constructor before Timber.plant receives that tree.
     */
    private static final String TAG = "FRTLogManager";

    /**
     * generated file name
     */
    public static final String FILE_STORE_DIR = "FRTime";
    /**
     * Appended to by DebugTree inside the Documents/FRTime directory and never truncated, so it
     * keeps lines from earlier runs.
     */
    static final String LOG_FILENAME = "FRTimeLog.log";
    /**
     * The same name is used to find the app's SQLite file through getDatabasePath and to name its
     * copy in the external directory.
     */
    static final String DB_FILENAME = "FRTimeLog.db";
    static final String DEBUG_FILENAME = "FRTimeLog";

    /**
     * minimum priority written to the log file
     */
    private static final int LOG_LEVEL = Log.DEBUG;

    private static volatile FRTLogManager instance;

    // static methods only
    private FRTLogManager() {
        // empty
    }

    private static synchronized FRTLogManager getInstance() {
        if (instance == null) {
            instance = new FRTLogManager();
        }
        return instance;
    }

    /**
     * initialize this manager with the given app context
     * @param context app context (use app or service context)
     */
    public static void initialize(@NonNull Context context) {
        Log.d(TAG, "initialize:");

        // The DebugTree constructor resolves the log file once, here; Timber keeps every planted
        // tree, so each further call to initialize adds another tree and duplicates output.
        Timber.plant(Config.DEBUG ? new DebugTree(context) : new FirebaseCrashTree());
        // The copy runs before FlowManager.init, so it captures the database file as an earlier
        // process left it.
        if (Config.DEBUG) {
            // copy DB to external storage for debug
            copyDbToExternal(context);
        }

        // activate DB storage by manager
        FlowManager.init(context);

        // registering app info
        logInfo(context);
    }

    /**
     * cleanup (reset) existing data in SQLite database
     */
    public static void cleanup(@NonNull Context context) {
        Timber.d("cleanup:");
        // Clears the data of FRTLogDatabase for the given context; nothing else is cleared.
        FlowManager.getDatabase(FRTLogDatabase.class).reset(context);
    }

    /**
     * insert an error event with the given exception and description
     */
    public static void logErrorEvent(Throwable throwable, String msg) {
        // Error events are printed and stored in release builds too, unlike the debug-only events
        // below.
        Timber.e(throwable, msg);
        insertModel(FRTLogEvent.buildErrorEvent(throwable, msg));
    }

    /**
     * insert an error event with the given tag and description
     */
    public static void logErrorEvent(String tagName, String msg) {
        Timber.tag(tagName).e(msg);
        insertModel(FRTLogEvent.buildErrorEvent(tagName, msg));
    }

    /**
     * insert an plugin method-event for debug
     */
    public static void logPluginMethodEvent(CordovaPlugin plugin, Method method, @Nullable String msg) {
        // Each debug-only method starts with this guard, so in release builds no FRTLogEvent is
        // built and nothing is inserted.
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildPlugineMethodEvent(plugin, method, msg));
    }

    /**
     * insert an service method-event for debug
     */
    public static void logServiceMethodEvent(Service service, Method method) {
        // Delegates with a null message, so both overloads build the same kind of event.
        FRTLogManager.logServiceMethodEvent(service, method, null);
    }
    public static void logServiceMethodEvent(Service service, Method method, @Nullable String msg) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildServiceMethodEvent(service, method, msg));
    }

    /**
     * insert a receiver event for debug
     */
    public static void logReceiverEvent(BroadcastReceiver receiver, Intent intent) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildReceiverEvent(receiver, intent));
    }

    /**
     * insert a screen-on/off event for debug
     */
    public static void logScreenEvent(boolean isOn) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildScreenEvent(isOn));
    }

    /**
     * insert a power-save-mode event for debug
     */
    public static void logPowerSaveEvent(boolean isOn) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildPowerSaveEvent(isOn));
    }

    /**
     * insert an idle-mode event for debug
     */
    public static void logDeviceIdleEvent(boolean isOn) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildDeviceIdleEvent(isOn));
    }

    /**
     * insert a battery-level event for debug
     */
    public static void logBatteryLevelEvent(int level) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildBatteryLevelEvent(level));
    }

    /**
     * insert a bluetooth-enabled/disabled event for debug
     */
    public static void logBluetoothEvent(boolean isEnabled) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildBluetoothEvent(isEnabled));
    }

    /**
     * insert a network-connected/disconnected event for debug
     */
    public static void logNetworkEvent(@NonNull String state, @NonNull String type) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildNetworkEvent(state, type));
    }

    /**
     * insert a beacon-region event for debug
     */
    public static void logBeaconRegionEvent(int major, int minor, boolean isEntered) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildBeaconRegionEvent(major, minor, isEntered));
    }

    /**
     * insert a beacon-range event for debug
     */
    public static void logBeaconRangeEvent(@NonNull Beacon beacon) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        // Only the major and minor values extracted by BeaconUtils are stored; the Beacon object
        // itself is not kept.
        insertModel(FRTLogEvent.buildBeaconRangeEvent(BeaconUtils.getMajor(beacon),
                BeaconUtils.getMinor(beacon)));
    }

    /**
     * insert an api-request event for debug
     */
    public static void logApiRequestEvent(@NonNull String url, long index) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        // The index is stored as a decimal string (42 becomes "42"), the same conversion
        // logApiResponseEvent uses, so a request and a response with the same index hold equal
        // strings.
        insertModel(FRTLogEvent.buildApiRequestEvent(url, String.valueOf(index)));
    }

    /**
     * insert an api-response event for debug
     */
    public static void logApiResponseEvent(Response response, long index) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        insertModel(FRTLogEvent.buildApiResponseEvent(response, String.valueOf(index)));
    }

    /**
     * insert device, OS, app and bluetooth info events for debug
     */
    public static void logInfo(@NonNull Context context) {
        if (!Config.DEBUG) {
            // no op in release
            return;
        }

        // A single try covers all four inserts, so if getPackageInfo throws, the app and Bluetooth
        // info events are skipped while the device and OS events are already stored.
        try {
            insertModel(FRTLogEvent.buildDeviceInfo());
            insertModel(FRTLogEvent.buildOSInfo());
            insertModel(FRTLogEvent.buildAppInfo(SystemUtils.getPackageInfo(context)));
            insertModel(FRTLogEvent.buildBluetoothInfo());

        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    private static void insertModel(@NonNull BaseModel model) {
        try {
            // insert returns the new row id, which is logged at verbose level; any exception is
            // caught below, so a failed insert only produces an error log line.
            long id = model.insert();
            Timber.v("insertModel: " + model + " result > " + id);

        } catch (Exception e) {
            Timber.e(e, "insertModel: " + model + " error > " + e.getMessage());
        }
    }

    /**
     * Copies the database file byte for byte into Documents/FRTime, replacing any earlier copy;
     * every failure is logged and the method returns without throwing.
     */
    private static void copyDbToExternal(@NonNull Context context) {
        Timber.d("copyDbToExternal:");

        try {
            final File dstDir = getDstDir();
            if (dstDir == null) {
                Timber.w("failed to prepare dst dir");
                return;
            }

            final File src = context.getDatabasePath(DB_FILENAME);
            final File dst = new File(dstDir, DB_FILENAME);
            // On a first run the database file may not exist yet, so nothing is copied.
            if (!src.exists()) {
                Timber.w("no DB file " + src.getAbsolutePath());
                return;
            }
            if (dst.exists()) {
                // A false result from delete is not treated as an error; the copy below still
                // opens the destination for writing.
                final boolean result = dst.delete();
                if (result) {
                    Timber.d("old DB file deleted > " + dst.getAbsolutePath());
                }
            }
            // Only logged; the FileOutputStream opened below creates or truncates the file itself.
            if (!dst.createNewFile()) {
                Timber.e("failed to create a new file > " + dst.getAbsolutePath());
            }

            try (FileChannel inChannel = new FileInputStream(src).getChannel();
                 FileChannel outChannel = new FileOutputStream(dst).getChannel()) {

                final long length = inChannel.size();
                // transferFrom may move fewer bytes than requested, so both counts are logged,
                // e.g. "(8192/8192)" for a complete copy.
                final long transferred = outChannel.transferFrom(inChannel, 0, length);
                Timber.d("success to copy a DB file (" + transferred + "/" + length + ") "
                        + dst.getAbsolutePath());
            }

        } catch (Throwable e) {
            Timber.e(e);
        }
    }

    @Nullable
    private static File getLogFile() {
        Log.d(TAG, "getLogFile:");

        // store in Documents/FRTime
        File log = null;
        try {
            final File dstDir = getDstDir();
            if (dstDir != null) {
                log = new File(dstDir, LOG_FILENAME);
                final String logPath = log.getAbsolutePath();

                if (log.exists()) {
                    Log.d(TAG, "log file already exists > " + logPath);

                } else if (log.createNewFile()) {
                    Log.d(TAG, "log file newly created > " + logPath);

                } else {
                    Log.w(TAG, "no log file " + logPath);
                    // Clearing the reference makes DebugTree disable file output instead of
                    // writing to a path that was not created.
                    log = null;
                }

            } else {
                Log.w(TAG, "failed to prepare dst dir");
            }

        } catch (Exception e) {
            Log.e(TAG, "failed to get log file by an exception > ", e);
            log = null;
        }
        return log;
    }

    @Nullable
    private static File getDstDir() {
        Log.d(TAG, "getDstDir:");
        // The public Documents directory on shared storage; whether it is writable depends on the
        // device's storage permissions, which canWrite checks below.
        final File documentDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        // store in Documents/FRTime
        final File dstDir = new File(documentDir, FILE_STORE_DIR);
        final String dstDirPath = dstDir.getAbsolutePath();

        // An existing directory skips mkdirs; a directory that exists or was just made must still
        // pass canWrite before it is returned.
        if (!dstDir.exists() && !dstDir.mkdirs()) {
            Log.e(TAG, "failed to prepare a dst dir > " + dstDirPath);
        } else if (!dstDir.canWrite()) {
            Log.e(TAG, "can not write a file to dst dir > " + dstDirPath);
        } else {
            // success
            Log.d(TAG, "dst dir > " + dstDirPath);
            return dstDir;
        }
        return null;
    }

    /**
     * Timber tree that prints through TimberDebugTree and also appends each line at DEBUG priority
     * or higher to the log file.
     */
    private static class DebugTree extends TimberDebugTree {

        @Nullable
        final String path;
        final DateFormater formater;

        DebugTree(@NonNull Context context) {
            super();
            final File logFile = getLogFile();
            // The path is fixed at construction; when it is null, this tree never writes to a
            // file, even if the directory becomes available later.
            this.path = logFile == null ? null : logFile.getAbsolutePath();
            this.formater = DateFormater.getInstance(context);
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            super.log(priority, tag, message, t);
            // Verbose messages (priority 2, below DEBUG 3) reach only the parent tree, so
            // insertModel's verbose lines never appear in the file.
            if (priority < LOG_LEVEL || path == null) {
                // below log level or no file
                return;
            }

            try {
                final String preText = formater.formatDateTime(new Date());
                // Produces a logcat-like line such as "<formatted time> E/FRTLogManager: message"
                // followed by a newline; the throwable is not written to the file.
                final String formatText = String.format("%s %c/%s: %s\n",
                        preText, priorityToChar(priority), tag, message);

                // append mode
                try (FileOutputStream out = new FileOutputStream(path, true);
                     OutputStreamWriter writer = new OutputStreamWriter(out);
                     BufferedWriter bufferedWriter = new BufferedWriter(writer)) {

                    // Each message opens, appends, flushes and closes the file, so every line is
                    // on disk before log returns.
                    bufferedWriter.write(formatText);
                    bufferedWriter.flush();
                }

            } catch (Throwable e) {
                Log.e(TAG, "failed to write log message to file > " + path, e);
            }
        }

        private static char priorityToChar(int priority) {
            // Maps Android priorities to their logcat letters.
            switch (priority) {
                case Log.VERBOSE:
                    return 'V';

                case Log.DEBUG:
                    return 'D';

                case Log.INFO:
                    return 'I';

                case Log.WARN:
                    return 'W';

                case Log.ERROR:
                    return 'E';

                case Log.ASSERT:
                    return 'A';

                default:
                    // Other values become a decimal digit for 0 to 9 (e.g. 1 gives '1') and the
                    // null character for any value of 10 or more or below 0.
                    return Character.forDigit(priority, 10);
            }
        }
    }
}
