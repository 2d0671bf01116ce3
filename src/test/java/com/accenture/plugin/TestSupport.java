package com.accenture.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.raizlabs.android.dbflow.config.FlowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the device's alarms, main looper, and the FRTimeLog rows. */
final class TestSupport {

    private TestSupport() { }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE));
    }

    /** The scheduled alarm whose PendingIntent carries the action, or null. */
    static ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as Android would and lets the main looper deliver the broadcast. */
    static void fire(String action) {
        final ScheduledAlarm alarm = alarm(action);
        if (alarm == null) {
            throw new AssertionError("no alarm for " + action);
        }
        alarms().fireAlarm(alarm);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 20 s for a condition that another thread makes true, idling the main looper. */
    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * Makes a beacon report and waits until its API call is scheduled: FRTApiManager takes one
     * call at a time, so a report made while the last answer is still handled is dropped.
     */
    static void report(Runnable report) throws InterruptedException {
        await("a scheduled API call", () -> {
            if (alarm("FRT_API_SEND_REQUEST") == null) {
                report.run();
            }
            return alarm("FRT_API_SEND_REQUEST") != null;
        });
    }

    /** data1 to data4 of the FRTimeLog rows with the given group and event. */
    static List<String[]> rows(String group, String event) {
        final List<String[]> rows = new ArrayList<>();
        // the database belongs to the context that the process first initialized the log with
        final java.io.File file = FlowManager.getContext().getDatabasePath("FRTimeLog.db");
        if (!file.exists()) {
            return rows;
        }
        final String path = file.getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT data1, data2, data3, data4 FROM FRTLogEvent WHERE `group`=? AND event=?",
                     new String[]{group, event})) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
            }
        }
        return rows;
    }
}
