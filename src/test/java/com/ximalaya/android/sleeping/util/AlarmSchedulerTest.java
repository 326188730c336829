/*
 * Robolectric tests of AlarmScheduler and AlarmReceiver against the shadow alarm manager. A weekly
 * alarm is saved with parallel per-day lists of titles, descriptions and urls, and it is scheduled
 * for the earliest of its weekdays with that day's extras. When the receiver handles it, a
 * notification that opens the url is posted and the next repeat is set. A repeat alarm is stored
 * but not scheduled until restoreAlarm runs, cancelAlarm removes the pending alarm but keeps the
 * settings marked disabled, and a weekday outside 0 to 6 stores nothing.
 */
package com.ximalaya.android.sleeping.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.android.sleeping.receivers.AlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private static final String ACTION = "com.ximalaya.android.sleep.ALARM_wake";
    private Application context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // alarms is the shadow of the real AlarmManager, so getNextScheduledAlarm sees exactly
        // what the scheduler set in this test.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The next time hour:minute falls on the weekday (Monday = 0), strictly after this minute. */
    private static long nextFire(int hour, int minute, int weekday) {
        LocalDateTime now = LocalDateTime.now();
        LocalTime at = LocalTime.of(hour, minute);
        // Compares whole minutes: at 10:15:30 an alarm at 10:15 is not after 10:15:00, so the
        // search starts tomorrow, while 10:16 would still count for today.
        LocalDate day = at.isAfter(now.toLocalTime().withSecond(0).withNano(0)) ? now.toLocalDate() : now.toLocalDate().plusDays(1);
        // DayOfWeek.of counts Monday as 1, hence the +1: weekday 2 maps to Wednesday.
        while (day.getDayOfWeek() != DayOfWeek.of(weekday + 1)) {
            day = day.plusDays(1);
        }
        // Epoch seconds in the device's zone, matching the trigger time divided by 1000 in the
        // assertions.
        return day.atTime(at).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static ArrayList<String> perDay(String prefix) {
        // Entries for weekday 0 and 2 in the order of the days list, each suffixed with its
        // weekday so the assertions can tell which day's extras were used.
        return new ArrayList<>(Arrays.asList(prefix + "0", prefix + "2"));
    }

    @Test
    public void weeklyAlarmFiresOnTheNextListedDayThenPostsAndReschedules() {
        // Two hours ahead, wrapping past midnight: at 23:40 the hour is 1, so the alarm cannot
        // fall in the current minute.
        int hour = (LocalTime.now().getHour() + 2) % 24;
        List<Integer> days = Arrays.asList(0, 2);
        AlarmScheduler.saveWeeklyAlarm(context, perDay("title"), ACTION, perDay("desc"), perDay("idk://open/day"), days, hour, 15);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The scheduled alarm must be the earlier of the next Monday and the next Wednesday
        // occurrence.
        long expected = Math.min(nextFire(hour, 15, 0), nextFire(hour, 15, 2));
        assertEquals(expected, alarm.getTriggerAtMs() / 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        assertEquals(ACTION, fired.getAction());
        // The two weekdays always give different times, so this picks the day that fires first,
        // whose list entries the intent must carry.
        int weekday = expected == nextFire(hour, 15, 0) ? 0 : 2;
        assertEquals("title" + weekday, fired.getStringExtra("title"));
        assertEquals("idk://open/day" + weekday, fired.getStringExtra("url"));

        Map<String, Object> config = AlarmScheduler.getAlarmConfig(context, ACTION);
        assertEquals(hour, config.get("hour"));
        assertEquals(days, config.get("day"));
        assertEquals(true, config.get("repeat_enable"));
        assertTrue(AlarmScheduler.getAlarmActions(context).contains(ACTION));

        // The alarm goes off: a notification that opens the url, and the next repeat is set.
        alarms.getScheduledAlarms().clear();
        // The scheduled list was emptied just before, so any alarm found after onReceive can only
        // be the one the receiver set.
        new AlarmReceiver().onReceive(context, fired);
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("idk://open/day" + weekday, open.getDataString());
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void cancelKeepsTheSettingsAndRestoreLeavesDisabledAlarmsOff() {
        AlarmScheduler.saveRepeatAlarm(context, "t", ACTION, "d", "idk://open/x", Arrays.asList(1, 3), 7, 30);
        // Saving a repeat alarm stores its settings only; nothing is scheduled until restoreAlarm
        // reads them back.
        assertNull(alarms.getNextScheduledAlarm());
        AlarmScheduler.restoreAlarm(context, ACTION);
        assertNotNull(alarms.getNextScheduledAlarm());

        AlarmScheduler.cancelAlarm(context, ACTION);
        assertNull(alarms.getNextScheduledAlarm());
        Map<String, Object> config = AlarmScheduler.getAlarmConfig(context, ACTION);
        assertEquals(Arrays.asList(1, 3), config.get("day"));
        assertEquals(false, config.get("repeat_enable"));
        AlarmScheduler.restoreAlarm(context, ACTION);
        // restoreAlarm honours repeat_enable, so a cancelled alarm stays off even though its days
        // and time are still stored.
        assertNull(alarms.getNextScheduledAlarm());

        // The receiver does not reschedule an alarm action that has no stored settings.
        Intent unknown = new Intent(context, AlarmReceiver.class).setAction("com.ximalaya.android.sleep.ALARM_none")
                .putExtra("title", "t").putExtra("desc", "d").putExtra("url", "idk://open/y");
        new AlarmReceiver().onReceive(context, unknown);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aDayOutsideTheWeekStoresNothing() {
        // Day 7 is past Sunday (6) and -1 is before Monday, so both saves are refused whole,
        // including the valid day 2 in the first list.
        AlarmScheduler.saveRepeatAlarm(context, "t", ACTION, "d", "u", Arrays.asList(2, 7), 7, 30);
        AlarmScheduler.saveWeeklyAlarm(context, new ArrayList<>(Arrays.asList("a")), ACTION, new ArrayList<>(Arrays.asList("b")),
                new ArrayList<>(Arrays.asList("c")), Arrays.asList(-1), 7, 30);
        assertNull(AlarmScheduler.getAlarmConfig(context, ACTION));
        assertFalse(AlarmScheduler.getAlarmActions(context).contains(ACTION));
        assertNull(alarms.getNextScheduledAlarm());
    }
}
