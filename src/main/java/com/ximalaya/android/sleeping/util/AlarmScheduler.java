/*
 * Schedules, saves, restores and cancels alarms delivered to AlarmReceiver, each alarm identified
 * by its intent action. Settings live in the "sleep_alarm" SharedPreferences under keys from
 * buildAlarmKey. The default action uses bare keys; any other action uses "key_action" and is also
 * recorded in the "actions" string set. Weekly alarms pack seven per-weekday strings joined by
 * "]__[". With mode 2, scheduleAlarm moves the trigger to the next listed weekday and pickDayValue
 * cuts out that day's string. Each call sets one exact one-shot alarm, so a repeat needs another
 * call such as restoreAlarm.
 */
package com.ximalaya.android.sleeping.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.receivers.AlarmReceiver;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AlarmScheduler {

    private static final String PREFS_NAME = "sleep_alarm";
    /**
     * Holds every non-default action saved so far; getAlarmActions adds the default one when read.
     */
    private static final String KEY_LAST_ACTION = "actions";
    private static final String KEY_ALARM_PREFIX = "%s_%s";
    /**
     * Alarms under this action use unsuffixed preference keys and are never added to the stored
     * action set.
     */
    private static final String DEFAULT_ALARM_ACTION = "com.ximalaya.android.sleep.ALARM";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_DESC = "desc";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_HOUR = "hour";
    private static final String EXTRA_MINUTE = "minute";
    private static final String EXTRA_DAY = "day";
    private static final String EXTRA_REPEAT_ENABLE = "repeat_enable";

    /**
     * The trigger starts as today at hour:minute if that time is still ahead, otherwise tomorrow.
     * For example, at 22:30 with hour 7 and minute 0 it becomes tomorrow 07:00. Only mode 2 uses
     * days; other modes ignore it.
     */
    public static void scheduleAlarm(Context context, String title, String desc, String url, String action, int mode, int hour, int minute, List<Integer> days) {
        AppMethodBeat.i(1667);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar instance = Calendar.getInstance();
        int currentHour = instance.get(Calendar.HOUR_OF_DAY);
        int currentMinute = instance.get(Calendar.MINUTE);
        // An alarm for the current minute counts as past and moves to the next day.
        if (hour < currentHour || (hour == currentHour && minute <= currentMinute)) {
            instance.add(Calendar.DATE, 1);
        }
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minute);
        // Seconds are zeroed but milliseconds are not, so the trigger keeps the current
        // millisecond offset.
        instance.set(Calendar.SECOND, 0);
        // Mode 2 with no days returns before the old pending alarm is cancelled, so a previously
        // scheduled alarm for this action stays in place.
        if (mode == 2) {
            if (days.isEmpty()) {
                AppMethodBeat.o(1667);
                return;
            }
            // Runs after the day rollover, so the weekday search starts from the candidate day,
            // not always from today.
            advanceToNextWeekday(instance, days);
            // Done after advancing so the slot picked matches the weekday the alarm will fire on.
            title = pickDayValue(instance, title);
            desc = pickDayValue(instance, desc);
            url = pickDayValue(instance, url);
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_TITLE, title);
        bundle.putString(EXTRA_DESC, desc);
        bundle.putString(EXTRA_URL, url);
        intent.putExtras(bundle);
        // Request code 0 plus a fixed component and action give one PendingIntent per action;
        // extras are not part of the match, and FLAG_UPDATE_CURRENT replaces them with the new
        // bundle.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Clears any earlier alarm for this action so only the new trigger time remains.
        alarmManager.cancel(broadcast);
        // From API 19 set() may be deferred and batched; setExact keeps the requested time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), broadcast);
            AppMethodBeat.o(1667);
            return;
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, instance.getTimeInMillis(), broadcast);
        AppMethodBeat.o(1667);
    }

    /**
     * Re-arms a saved weekly alarm only when its enabled flag is set and every stored field is
     * present, always in mode 2.
     */
    public static void restoreAlarm(Context context, String action) {
        AppMethodBeat.i(1668);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        boolean enabled = sharedPreferences.getBoolean(buildAlarmKey(EXTRA_REPEAT_ENABLE, action), false);
        if (!enabled) {
            AppMethodBeat.o(1668);
            return;
        }
        String title = sharedPreferences.getString(buildAlarmKey(EXTRA_TITLE, action), null);
        String desc = sharedPreferences.getString(buildAlarmKey(EXTRA_DESC, action), null);
        String url = sharedPreferences.getString(buildAlarmKey(EXTRA_URL, action), null);
        int hour = sharedPreferences.getInt(buildAlarmKey(EXTRA_HOUR, action), -1);
        int minute = sharedPreferences.getInt(buildAlarmKey(EXTRA_MINUTE, action), -1);
        int dayMask = sharedPreferences.getInt(buildAlarmKey(EXTRA_DAY, action), -1);
        // A missing string or a -1 default aborts. A stored mask of 0 passes this check but gives
        // an empty day list, and scheduleAlarm then returns without scheduling.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(url) || hour < 0 || minute < 0 || dayMask < 0) {
            AppMethodBeat.o(1668);
            return;
        }
        // Each set bit of the mask is a weekday index
        ArrayList days = new ArrayList();
        // Example: mask 37 (binary 100101) gives days [0, 2, 5], always in ascending order, which
        // advanceToNextWeekday relies on to find the nearest day.
        int day = 0;
        while (dayMask > 0) {
            if ((dayMask & 1) > 0) {
                days.add(Integer.valueOf(day));
            }
            day++;
            dayMask >>= 1;
        }
        scheduleAlarm(context, title, desc, url, action, 2, hour, minute, days);
        AppMethodBeat.o(1668);
    }

    /**
     * Rebuilds the same intent as scheduleAlarm so the PendingIntent matches and the pending alarm
     * is cancelled.
     */
    public static void cancelAlarm(Context context, String action) {
        AppMethodBeat.i(1669);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(broadcast);
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Only the enabled flag is cleared. The time, days and texts stay stored, so
        // getAlarmConfig still returns them with repeat_enable false.
        edit.putBoolean(buildAlarmKey(EXTRA_REPEAT_ENABLE, action), false);
        edit.apply();
        AppMethodBeat.o(1669);
    }

    /**
     * Saves settings for a repeating alarm without scheduling it; note the parameter order title,
     * action, desc. The strings are stored as given, and pickDayValue passes them through
     * unchanged unless they split into exactly seven parts.
     */
    public static void saveRepeatAlarm(Context context, String title, String action, String desc, String url, List<Integer> days, int hour, int minute) {
        AppMethodBeat.i(1670);
        int dayMask = 0;
        for (Integer day : days) {
            int dayIndex = day.intValue();
            // One out-of-range day aborts the whole save, and nothing is written.
            if (dayIndex < 0 || dayIndex > 6) {
                AppMethodBeat.o(1670);
                return;
            }
            // Example: days [1, 3] give mask 10 (binary 1010); a repeated day sets the same bit
            // again.
            dayMask |= 1 << dayIndex;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The existing action names are merged into a fresh set instead of editing the set
        // SharedPreferences returned.
        HashSet actions = new HashSet();
        Set<String> stringSet = sharedPreferences.getStringSet(KEY_LAST_ACTION, null);
        if (!(stringSet == null || stringSet.isEmpty())) {
            actions.addAll(stringSet);
        }
        if (!DEFAULT_ALARM_ACTION.equals(action)) {
            actions.add(action);
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(buildAlarmKey(EXTRA_MINUTE, action), minute);
        edit.putInt(buildAlarmKey(EXTRA_HOUR, action), hour);
        edit.putInt(buildAlarmKey(EXTRA_DAY, action), dayMask);
        edit.putString(buildAlarmKey(EXTRA_TITLE, action), title);
        edit.putString(buildAlarmKey(EXTRA_DESC, action), desc);
        edit.putString(buildAlarmKey(EXTRA_URL, action), url);
        edit.putBoolean(buildAlarmKey(EXTRA_REPEAT_ENABLE, action), true);
        edit.putStringSet(KEY_LAST_ACTION, actions);
        edit.apply();
        AppMethodBeat.o(1670);
    }

    /**
     * titles, descs and urls run parallel to days: element i of each belongs to weekday days[i],
     * so any of the three lists being shorter than days throws IndexOutOfBoundsException. Saves
     * the packed strings, then schedules the next occurrence at once.
     */
    public static void saveWeeklyAlarm(Context context, ArrayList<String> titles, String action, ArrayList<String> descs, ArrayList<String> urls, List<Integer> days, int hour, int minute) {
        AppMethodBeat.i(1671);
        String blank = " ";
        // Unused weekdays hold a single space, not an empty string, because split drops trailing
        // empty strings and pickDayValue needs exactly seven parts.
        String[] titleSlots = {blank, blank, blank, blank, blank, blank, blank};
        blank = " ";
        String[] descSlots = {blank, blank, blank, blank, blank, blank, blank};
        blank = " ";
        String[] urlSlots = {blank, blank, blank, blank, blank, blank, blank};
        // Separator between the seven per-weekday values
        String separator = "]__[";
        int dayMask = 0;
        for (int i = 0; i < days.size(); i++) {
            int day = days.get(i).intValue();
            // An invalid day returns before anything is saved or scheduled.
            if (day < 0 || day > 6) {
                AppMethodBeat.o(1671);
                return;
            }
            dayMask |= 1 << day;
            titleSlots[day] = titles.get(i);
            descSlots[day] = descs.get(i);
            urlSlots[day] = urls.get(i);
        }
        StringBuilder titleBuilder = new StringBuilder();
        StringBuilder descBuilder = new StringBuilder();
        StringBuilder urlBuilder = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            // No separator after the last slot, giving "v0]__[v1]__[...]__[v6" with six
            // separators.
            if (i == 6) {
                separator = "";
            }
            titleBuilder.append(titleSlots[i]);
            titleBuilder.append(separator);
            descBuilder.append(descSlots[i]);
            descBuilder.append(separator);
            urlBuilder.append(urlSlots[i]);
            urlBuilder.append(separator);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        HashSet actions = new HashSet();
        Set<String> stringSet = sharedPreferences.getStringSet(KEY_LAST_ACTION, null);
        if (!(stringSet == null || stringSet.isEmpty())) {
            actions.addAll(stringSet);
        }
        if (!DEFAULT_ALARM_ACTION.equals(action)) {
            actions.add(action);
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(buildAlarmKey(EXTRA_MINUTE, action), minute);
        edit.putInt(buildAlarmKey(EXTRA_HOUR, action), hour);
        edit.putInt(buildAlarmKey(EXTRA_DAY, action), dayMask);
        edit.putString(buildAlarmKey(EXTRA_TITLE, action), titleBuilder.toString());
        edit.putString(buildAlarmKey(EXTRA_DESC, action), descBuilder.toString());
        edit.putString(buildAlarmKey(EXTRA_URL, action), urlBuilder.toString());
        edit.putBoolean(buildAlarmKey(EXTRA_REPEAT_ENABLE, action), true);
        edit.putStringSet(KEY_LAST_ACTION, actions);
        edit.apply();
        // days go through in the caller's order; advanceToNextWeekday finds the nearest day only
        // when they are ascending.
        scheduleAlarm(context, titleBuilder.toString(), descBuilder.toString(), urlBuilder.toString(), action, 2, hour, minute, days);
        AppMethodBeat.o(1671);
    }

    /**
     * Returns minute, hour, the decoded day list and the enabled flag, but not the texts. Returns
     * null if any of the three numbers was never saved.
     */
    public static Map<String, Object> getAlarmConfig(Context context, String action) {
        AppMethodBeat.i(1672);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int minute = sharedPreferences.getInt(buildAlarmKey(EXTRA_MINUTE, action), -1);
        int hour = sharedPreferences.getInt(buildAlarmKey(EXTRA_HOUR, action), -1);
        int dayMask = sharedPreferences.getInt(buildAlarmKey(EXTRA_DAY, action), -1);
        boolean repeatEnabled = sharedPreferences.getBoolean(buildAlarmKey(EXTRA_REPEAT_ENABLE, action), false);
        if (minute == -1 || hour == -1 || dayMask == -1) {
            AppMethodBeat.o(1672);
            return null;
        }
        Map<String, Object> hashMap = new HashMap();
        hashMap.put(EXTRA_MINUTE, Integer.valueOf(minute));
        hashMap.put(EXTRA_HOUR, Integer.valueOf(hour));
        ArrayList days = new ArrayList();
        int day = 0;
        while (dayMask > 0) {
            if ((dayMask & 1) > 0) {
                days.add(Integer.valueOf(day));
            }
            day++;
            dayMask >>= 1;
        }
        hashMap.put(EXTRA_DAY, days);
        hashMap.put(EXTRA_REPEAT_ENABLE, Boolean.valueOf(repeatEnabled));
        AppMethodBeat.o(1672);
        return hashMap;
    }

    /**
     * The default action is always included, even if nothing was ever saved for it.
     */
    public static Set<String> getAlarmActions(Context context) {
        AppMethodBeat.i(1673);
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set actions = new HashSet();
        Set<String> stringSet = sharedPreferences.getStringSet(KEY_LAST_ACTION, null);
        if (!(stringSet == null || stringSet.isEmpty())) {
            actions.addAll(stringSet);
        }
        actions.add(DEFAULT_ALARM_ACTION);
        AppMethodBeat.o(1673);
        return actions;
    }

    /**
     * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so (d + 5) % 7 maps Monday to 0 and Sunday to
     * 6, the same indexing the stored day masks use. The first listed day at or after today is
     * chosen. For example, on Friday (4) with days [0, 2], no day qualifies, the target becomes 0
     * + 7 = 7, and the calendar moves 3 days to Monday.
     */
    private static void advanceToNextWeekday(Calendar calendar, List<Integer> days) {
        AppMethodBeat.i(1674);
        // Weekday index with Monday as 0
        int today = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        Iterator it = days.iterator();
        int target = -1;
        while (it.hasNext()) {
            int day = ((Integer) it.next()).intValue();
            if (today <= day) {
                target = day;
                break;
            }
        }
        // No listed day remains this week, so the search wraps to the first listed day of next
        // week; days must not be empty here.
        if (target == -1) {
            target = days.get(0).intValue() + 7;
        }
        // If today is itself a listed day, the target equals today and the date is left unchanged.
        if (target > today) {
            calendar.add(Calendar.DATE, target - today);
        }
        AppMethodBeat.o(1674);
    }

    public static String buildAlarmKey(String key, String action) {
        AppMethodBeat.i(1675);
        // Example: ("hour", "com.example.A") gives "hour_com.example.A", while a null or default
        // action gives just "hour".
        if (action == null || DEFAULT_ALARM_ACTION.equals(action)) {
            AppMethodBeat.o(1675);
            return key;
        }
        String result = String.format(KEY_ALARM_PREFIX, new Object[]{key, action});
        AppMethodBeat.o(1675);
        return result;
    }

    private static String pickDayValue(Calendar calendar, String value) {
        AppMethodBeat.i(1676);
        if (TextUtils.isEmpty(value)) {
            AppMethodBeat.o(1676);
            return value;
        }
        String[] parts = value.split("\\]__\\[");
        // Plain strings such as those from saveRepeatAlarm do not split into seven parts and are
        // returned whole.
        if (parts.length != 7) {
            AppMethodBeat.o(1676);
            return value;
        }
        // Uses the same Monday-as-0 index as advanceToNextWeekday; an unused weekday yields the
        // single-space placeholder.
        String dayValue = parts[(calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7];
        AppMethodBeat.o(1676);
        return dayValue;
    }
}
