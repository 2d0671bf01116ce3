/*
 * Singleton bundling date and time formatters. The long, medium and short dates and one time
 * format follow the context's locale and user settings, while two fixed 24-hour patterns give
 * seconds and milliseconds.
 */
package com.accenture.plugin.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateFormater
{
    private final DateFormat dateLongFormat;
    private final DateFormat dateMediumFormat;
    private final DateFormat dateShortFormat;

    private final SimpleDateFormat timeLongFormat;
    private final SimpleDateFormat timeMediumFormat;
    private final DateFormat timeFormat;

    /**
     * Built from the first context passed; later getInstance calls reuse it and ignore their own
     * context, so a later locale change is not picked up.
     */
    private static volatile DateFormater instance;

    public static synchronized DateFormater getInstance(@NonNull Context context)
    {
        if (instance == null) instance = new DateFormater(context);
        return instance;
    }

    private DateFormater(@NonNull Context context)
    {
        dateLongFormat = android.text.format.DateFormat.getLongDateFormat(context);
        dateMediumFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        dateShortFormat = android.text.format.DateFormat.getDateFormat(context);

        // Gives 13:05:09.042 for 1:05:09 p.m. plus 42 ms.
        timeLongFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        timeMediumFormat  = new SimpleDateFormat("HH:mm:ss");
        // Follows the user's 12- or 24-hour setting.
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public String formatLongDate(Date date)
    {
        return dateLongFormat.format(date);
    }

    public String formatMediumDate(Date date)
    {
        return dateMediumFormat.format(date);
    }

    public String formatDate(Date date)
    {
        return dateShortFormat.format(date);
    }

    public String formatLongTime(Date time)
    {
        return timeLongFormat.format(time);
    }

    public String formatMediumTime(Date time)
    {
        return timeMediumFormat.format(time);
    }

    public String formatTime(Date time)
    {
        return timeFormat.format(time);
    }

    /**
     * Short locale date, then a space, then the millisecond time pattern.
     */
    public String formatDateTime(Date dateTime)
    {
        return dateShortFormat.format(dateTime) + " " + timeLongFormat.format(dateTime);
    }
}
