/*
 * Checks that a listener added through AppHelper hears foreground when the first activity starts
 * and background only when the last started activity stops. It also checks that AppHelper returns
 * the Robolectric application.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    @Test
    public void listenersHearTheAppGoToForegroundAndBackground() {
        final List<String> events = new ArrayList<>();
        // as RiskDataCollector registers, before SystemUtils.getApplication reaches AppHelper
        AppHelper.addAppStateListener(new AppStateListener() {
            @Override
            public void onForeground(Intent intent) {
                events.add("foreground");
            }

            @Override
            public void onBackground(Intent intent) {
                events.add("background");
            }
        });
        assertSame(RuntimeEnvironment.getApplication(), AppHelper.getApplication());

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // Stopping one of two started activities leaves the app in the foreground, so no
        // background event is heard yet.
        first.pause().stop();
        assertEquals(List.of("foreground"), events);
        second.pause().stop();
        assertEquals(List.of("foreground", "background"), events);
    }
}
