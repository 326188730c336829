/*
 * Holds the global popup configuration and the frequency state for fireworks. parseData builds it
 * from JSON with Gson, rejects it when its signature does not equal configuration.getNativeId(),
 * and updates the static resource interval. inLimit and inTimeLimit enforce the minimum gap since
 * lastPopupTime, and inLimit also enforces the daily cap limitCount, using the static day start
 * date and showCount. The count is mirrored into dayCount as "date:count" so that initDayShowCount
 * can restore it only on the same day. setShowCount and setLastPopupTime raise the static changed
 * flag.
 */
package com.ximalaya.ting.android.firework.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.firework.base.FireworkConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireworkData extends Model {

    /**
     * One day in milliseconds (86,400,000). GLOBAL_INTERVAL is one hour (3,600,000) and is the
     * fallback gap between popups.
     */
    public static final long ONE_DAY = 86400000L;
    public static final long GLOBAL_INTERVAL = 3600000L;
    /**
     * 资源 或者跳转的主页是否需要重新下载的时间间隔
     */
    private static long resAndDestPageIntervals = 90l * ONE_DAY;
    public long resourceIntervals = 90l * ONE_DAY;
    private static final long MAX_KEEP_SHOW_INFO_TIME = 90l * ONE_DAY;
    /**
     * Start of the current counting day. It begins at the inherited todayOriginTime and inLimit
     * moves it forward once a day has passed.
     */
    private static long date = todayOriginTime;
    public String signature;
    private static boolean changed = false;
    /**
     * Holds "dayStart:count", for example the day start, a colon and 3. It is rebuilt whenever the
     * count changes.
     */
    private String dayCount;

    public int ret;
    public String msg;
    public int limitCount;


    public List<Plan> plans;
    public List<Location> locations;

    private int showCount;
    private long lastPopupTime = 0;
    public long intervalMilliseconds = GLOBAL_INTERVAL;

    public FireworkData() {

    }

    public static class WrapNativeDialog {
        public List<NativeDialog> natives;
        public String signature;

        /**
         * Returns null for empty JSON or when the signature does not equal
         * configuration.getNativeId(). The "natives" array is read from the raw JSON only when
         * Gson found natives, so that get() is not called on a missing key.
         */
        public static WrapNativeDialog parse(String json, FireworkConfig configuration) {
            AppMethodBeat.i(6126);
            if (TextUtils.isEmpty(json)) {
                AppMethodBeat.o(6126);
                return null;
            }

            Gson gson = new Gson();
            WrapNativeDialog wrapNativeDialog = gson.fromJson(json, WrapNativeDialog.class);

            if (wrapNativeDialog == null) {
                AppMethodBeat.o(6126);
                return null;
            }

            JsonParser parser = new JsonParser();
            JsonObject jsonObject = null;
            jsonObject = parser.parse(json).getAsJsonObject();

            if (jsonObject == null) {
                AppMethodBeat.o(6126);
                return null;
            }

            String nativesJson = null;
            if (wrapNativeDialog.natives != null) {
                nativesJson = jsonObject.get("natives").getAsJsonArray().toString();
            }
            Map<String, String> params = new HashMap<>();
            params.put("natives", nativesJson);
            String signature = configuration.getNativeId();

            if (!signature.equals(wrapNativeDialog.signature)) {
                AppMethodBeat.o(6126);
                return null;
            }
            AppMethodBeat.o(6126);
            return wrapNativeDialog;
        }
    }


    /**
     * Returns null for empty input or a signature mismatch. The JSON must contain "plans" and
     * "locations" arrays, because get() returns null for a missing key and getAsJsonArray would
     * then throw.
     */
    public static FireworkData parseData(String json, FireworkConfig configuration) {
        AppMethodBeat.i(5987);
        if (TextUtils.isEmpty(json)) {
            AppMethodBeat.o(5987);
            return null;
        }

        Gson gson = new Gson();
        FireworkData fireworkData = gson.fromJson(json, FireworkData.class);

        if (fireworkData == null) {
            AppMethodBeat.o(5987);
            return null;
        }

        JsonParser parser = new JsonParser();
        JsonObject jsonObject = null;
        jsonObject = parser.parse(json).getAsJsonObject();

        if (jsonObject == null) {
            AppMethodBeat.o(5987);
            return null;
        }

        String plansJson = jsonObject.get("plans").getAsJsonArray().toString();
        String locations = jsonObject.get("locations").getAsJsonArray().toString();
        Map<String, String> params = new HashMap<>();
        params.put("limitCount", String.valueOf(fireworkData.limitCount));
        params.put("intervalMilliseconds", String.valueOf(fireworkData.intervalMilliseconds));
        params.put("plans", plansJson);
        params.put("locations", locations);

        if (jsonObject.has("resourceIntervals")) {
            params.put("resourceIntervals", String.valueOf(fireworkData.resourceIntervals));
        }
        long resourceIntervals = fireworkData.resourceIntervals;
        // A value under 1,800,000 ms (30 minutes) is not accepted. For example, 3,600,000 becomes
        // the new interval, while 60,000 or a missing field (0) resets it to 90 days.
        if (resourceIntervals >= 1800000L) {
            resAndDestPageIntervals = resourceIntervals;
        } else {
            resAndDestPageIntervals = 90l * ONE_DAY;
        }
        String signature = configuration.getNativeId();

        if (!signature.equals(fireworkData.signature)) {
            AppMethodBeat.o(5987);
            return null;
        }
        AppMethodBeat.o(5987);
        return fireworkData;
    }

    /**
     * Parses with Gson only. Unlike parseData, there is no signature check and no update of static
     * intervals.
     */
    public static FireworkData parseEventFireworkData(String json) {
        AppMethodBeat.i(5988);
        if (TextUtils.isEmpty(json)) {
            AppMethodBeat.o(5988);
            return null;
        }

        Gson gson = new Gson();
        FireworkData fireworkData = gson.fromJson(json, FireworkData.class);
        AppMethodBeat.o(5988);
        return fireworkData;
    }

    public static boolean isChanged() {
        return changed;
    }

    public static void setChanged(boolean changed) {
        FireworkData.changed = changed;
    }

    public int getShowCount() {
        return showCount;
    }

    public long getLastPopupTime() {
        return lastPopupTime;
    }

    public long getIntervalMilliseconds() {
        return intervalMilliseconds;
    }



    public void setIntervalMilliseconds(long intervalMilliseconds) {
        this.intervalMilliseconds = intervalMilliseconds;
    }

    /**
     * Marks the data as changed and stamps the new count with the current day start.
     */
    public void setShowCount(int showCount) {
        AppMethodBeat.i(5989);
        changed = true;
        this.showCount = showCount;
        dayCount = date + ":" + showCount;
        AppMethodBeat.o(5989);
    }

    /**
     * Takes over the server configuration by reference. Counters, lastPopupTime, signature and
     * resourceIntervals keep their current values.
     */
    public void copy(FireworkData fireworkData) {
        plans = fireworkData.plans;
        locations = fireworkData.locations;
        limitCount = fireworkData.limitCount;
        intervalMilliseconds = fireworkData.intervalMilliseconds;
    }

    public void setLastPopupTime(long lastPopupTime) {
        changed = true;
        this.lastPopupTime = lastPopupTime;
    }

    /**
     * Restores showCount only when dayCount was written on the current day. For example, "D:3"
     * with date D gives 3, while an older day, a wrong number of parts or an unparsable number
     * gives 0. It does not set changed.
     */
    public void initDayShowCount() {
        AppMethodBeat.i(5990);
        if (TextUtils.isEmpty(dayCount)) {
            showCount = 0;
            dayCount = date + ":" + showCount;
            AppMethodBeat.o(5990);
            return;
        }

        String[] ds = dayCount.split(":");
        if (ds.length != 2) {
            showCount = 0;
        } else {
            try {
                long _date = Long.valueOf(ds[0]);
                if (_date != date) {
                    showCount = 0;
                } else {
                    showCount = Integer.valueOf(ds[1]);
                }
            } catch (Exception e) {
                showCount = 0;
            }
        }

        dayCount = date + ":" + showCount;
        AppMethodBeat.o(5990);
    }

    public boolean inTimeLimit(long now) {
        // A zero or negative gap is replaced by one hour and stored back into the field.
        if (intervalMilliseconds <= 0) {
            intervalMilliseconds = FireworkData.GLOBAL_INTERVAL;
        }

        // For example, with a last popup at 10:00 and a one-hour gap, now = 10:59 gives false and
        // 11:00 gives true.
        boolean isLast = (lastPopupTime + intervalMilliseconds) <= now;
        return isLast;
    }

    @Override
    public boolean inLimit(long now) {
        AppMethodBeat.i(5991);
        if (intervalMilliseconds <= 0) {
            intervalMilliseconds = FireworkData.GLOBAL_INTERVAL;
        }

        boolean timeSpaceLimit = (lastPopupTime + intervalMilliseconds) > now;
        if(timeSpaceLimit){
            AppMethodBeat.o(5991);
            return false;
        }

        if(limitCount<=0){
            AppMethodBeat.o(5991);
            return true;
        }

        long nextDate = date + ONE_DAY;
        // Once a full day has passed since date, the day start moves to getOneDayOriginTime() and
        // the count resets, which also sets changed, and the popup is allowed.
        if (now > nextDate) {
            date = getOneDayOriginTime();
            setShowCount(0);
            AppMethodBeat.o(5991);
            return true;
        }

        // Reached only when now <= date + ONE_DAY, so this rejects a clock earlier than the stored
        // day start.
        if (now< date|| now > date + ONE_DAY) {
            AppMethodBeat.o(5991);
            return  false;
        }

        // For example, with limitCount 3, a showCount of 2 allows the popup and 3 blocks it.
        if(showCount<limitCount){
            AppMethodBeat.o(5991);
            return  true;
        }

        AppMethodBeat.o(5991);
        return  false;
    }

    /**
     * 获取资源 或者跳转页的间隔时间
     */
    public static long getResAndDestPageIntervals() {
        // Returns the value last set by parseData, or the 90-day default before any parse.
        return resAndDestPageIntervals;
    }

    /**
     * 判断 资源或者跳转的页面是否满足下载的条件
     */
    public static boolean inResAndDestPageLimit(long now, AdShowInfo info) {
        // A null record is treated as not yet due.
        if (info == null) {
            return false;
        }
        // Due once at least resAndDestPageIntervals has passed since info.showTime. For example,
        // with the 90-day default, 89 days gives false and 90 days gives true.
        if ((now - info.showTime) >= resAndDestPageIntervals) {
            return true;
        }
        return false;
    }

}
