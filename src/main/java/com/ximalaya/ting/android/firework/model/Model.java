/*
 * Computes local midnight by zeroing the hour, minute, second and millisecond fields of a
 * Calendar, and leaves subclasses to answer inLimit for a time the caller passes in.
 */
package com.ximalaya.ting.android.firework.model;

import java.util.Calendar;

/** Base of the models under a show limit: the start of today and the limit check. */
public abstract class Model {
    /**
     * Set once, when the class loads, from getOneDayOriginTime.
     */
    protected static long todayOriginTime = getOneDayOriginTime();

    /** Start (local midnight) of the current day, in ms. */
    public static long getOneDayOriginTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public abstract boolean inLimit(long now);
}
