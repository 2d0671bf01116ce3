/*
 * Static wrappers that schedule or cancel AlarmManager alarms for a PendingIntent, each picking
 * the strongest scheduling call the running API level offers. Every method looks up AlarmManager
 * from the given context, logs the request, and takes trigger times as wall-clock milliseconds.
 */
package com.accenture.plugin.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import timber.log.Timber;

public final class AlermUtils extends AbstractUtils
{
    /**
     * Fifteen minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    final static long IDLE_ALARM_MIN_INTERVAL = 15 /*minutes*/ * 60 * 1000;

    /**
     * Strongest wake-up: from API 21 the alarm is registered as an alarm clock with no show
     * intent, which fires even in idle modes; API 19–20 fall back to an exact RTC wake-up, older
     * ones to plain set.
     */
    public static void setForceWakeupAlarm(@NonNull final Context context, final long triggerAtMillis, @NonNull final PendingIntent pending)
    {
        Timber.d("setForceWakeupAlarm: " + triggerAtMillis);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, null), pending);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }

    /**
     * Exact RTC wake-up that may also fire while the device is idle from API 23; API 19–22 use
     * setExact, and older releases use set, which was still exact there.
     */
    public static void setExactWakeupAlarm(@NonNull final Context context, final long triggerAtMillis, @NonNull final PendingIntent pending)
    {
        Timber.d("setExactWakeupAlarm: " + triggerAtMillis);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }

    /**
     * Inexact RTC wake-up, allowed to fire in idle mode from API 23; the system may shift the
     * delivery time.
     */
    public static void setWakeupAlarm(@NonNull final Context context, final long triggerAtMillis, @NonNull final PendingIntent pending)
    {
        Timber.d("setWakeupAlarm: " + triggerAtMillis);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pending);
    }

    /**
     * Non-waking RTC alarm: if the device is asleep, it is delivered only when the device next
     * wakes.
     */
    public static void setAlarm(@NonNull final Context context, final long triggerAtMillis, @NonNull final PendingIntent pending)
    {
        Timber.d("setAlarm: " + triggerAtMillis);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, triggerAtMillis, pending);
    }

    /**
     * Repeats every intervalMillis after the first trigger and wakes the device each time.
     */
    public static void setRepeatingWakeupAlarm(@NonNull final Context context, final long triggerAtMillis, final long intervalMillis, @NonNull final PendingIntent pending)
    {
        Timber.d("setRepeatingWakeupAlarm: " + triggerAtMillis + "/" + intervalMillis);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, pending);
    }

    /**
     * Like the waking variant but uses RTC, so a sleeping device is not woken.
     */
    public static void setRepeatingAlarm(@NonNull final Context context, final long triggerAtMillis, final long intervalMillis, @NonNull final PendingIntent pending)
    {
        Timber.d("setRepeatingAlarm: " + triggerAtMillis + "/" + intervalMillis);

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, triggerAtMillis, intervalMillis, pending);
    }

    /**
     * Removes every alarm whose intent matches this PendingIntent, whichever method set it.
     */
    public static void cancelAlarm(@NonNull final Context context, @NonNull final PendingIntent pending)
    {
        Timber.d("cancelAlarm:");

        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pending);
    }

}
