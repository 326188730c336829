/*
 * Holds a pop-up location's server settings and its local show counters, and checks them before a
 * show. The day's count is stored as dayCount text, the day start and the count joined by a colon,
 * which initDayShowCount restores only when its day is today. update copies server settings alone,
 * so counters survive a refresh, and inLimit checks the interval and the daily limit, resetting
 * the count once a day has passed. A static changed flag shared by all locations is set whenever
 * counters or settings change.
 */
package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

import java.util.List;

/**
 * A place a pop-up may show (a page, or an event when not a page), with the plans in priority
 * order and its own daily count and interval limit.
 */
public class Location extends Model {
    public static final int TYPE_PAGE = 1;
    /**
     * One flag for all instances, cleared only through setChanged.
     */
    private static boolean changed = false;

    public int locationId;
    public String value;
    public int type = TYPE_PAGE;
    public List<Integer> planIds;
    public int limitCount;
    private long intervalMilliSeconds;
    private boolean ignoreGlobalFrequence;
    private int showCount;
    private long lastPopupTime;
    /**
     * Initialised from Model's todayOriginTime; initDayShowCount and inLimit move it to the
     * current day.
     */
    private long date = todayOriginTime;
    /**
     * Saved form of showCount tied to its day, written as day start, colon, count.
     */
    private String dayCount;

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        Location.changed = changed;
    }

    /** Restores each location's count when it was stored today, else starts it at 0. */
    public static void initDayShowCount(List<Location> locations) {
        for (Location location : locations) {
            location.initDayShowCount();
        }
    }

    public void initDayShowCount() {
        // Example: dayCount "D:2" with D equal to today's start restores 2; another day, a bad
        // number or a wrong part count gives 0. The text is rewritten either way, so it always
        // names today.
        date = getOneDayOriginTime();
        int count = 0;
        if (!TextUtils.isEmpty(dayCount)) {
            String[] ds = dayCount.split(":");
            try {
                if (ds.length == 2 && Long.parseLong(ds[0]) == date) {
                    count = Integer.parseInt(ds[1]);
                }
            } catch (NumberFormatException e) {
                count = 0;
            }
        }
        showCount = count;
        dayCount = date + ":" + showCount;
    }

    public int getLocationId() {
        return locationId;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Keeps dayCount in step, so the saved text carries the new count.
     */
    public void setShowCount(int showCount) {
        changed = true;
        this.showCount = showCount;
        dayCount = date + ":" + showCount;
    }

    public long getIntervalMilliSeconds() {
        return intervalMilliSeconds;
    }

    public long getLastPopupTime() {
        return lastPopupTime;
    }

    public void setLastPopupTime(long lastPopupTime) {
        changed = true;
        this.lastPopupTime = lastPopupTime;
    }

    public boolean isPageLocation() {
        return type == TYPE_PAGE;
    }

    public boolean isIgnoreGlobalFrequence() {
        return ignoreGlobalFrequence;
    }

    /** Takes the server's settings; the local counters stay. */
    public void update(Location location) {
        // showCount, lastPopupTime, date and dayCount are kept, and value is not copied either.
        locationId = location.locationId;
        type = location.type;
        planIds = location.planIds;
        limitCount = location.limitCount;
        intervalMilliSeconds = location.intervalMilliSeconds;
        ignoreGlobalFrequence = location.ignoreGlobalFrequence;
        changed = true;
    }

    /** Refuses within the interval after the last pop-up, then allows up to limitCount a day. */
    @Override
    public boolean inLimit(long now) {
        // Checks only; the caller records a show through setShowCount and setLastPopupTime. The
        // interval applies even with no daily limit; with limitCount 2 and showCount 2 a request
        // is refused the same day and allowed once a day has passed.
        if (lastPopupTime + intervalMilliSeconds > now) {
            return false;
        }
        if (limitCount <= 0) {
            return true;
        }
        // The reset goes through setShowCount, which also sets changed and rewrites dayCount.
        if (now >= date + FireworkData.ONE_DAY) {
            date = getOneDayOriginTime();
            setShowCount(0);
            return true;
        }
        return showCount < limitCount;
    }
}
