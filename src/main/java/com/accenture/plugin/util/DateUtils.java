/*
 * Static helpers that turn epoch milliseconds into a Date, read the current time, and offset the
 * current time by an amount of a Calendar field.
 */
package com.accenture.plugin.util;

import java.util.Calendar;
import java.util.Date;

public final class DateUtils extends AbstractUtils
{
    public static Date MillisToTime(long millis)
    {
        Calendar myCal = Calendar.getInstance();
        myCal.setTimeInMillis(millis);
        return myCal.getTime();
    }

    public static long getUnixTimeInMillis()
    {
        return System.currentTimeMillis();
    }

    /**
     * For example, field Calendar.HOUR_OF_DAY with amount 2 gives now plus two hours; negative
     * amounts go back in time.
     */
    public static long getTimeInMillisAfter(final int field, final int amount)
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }
}
