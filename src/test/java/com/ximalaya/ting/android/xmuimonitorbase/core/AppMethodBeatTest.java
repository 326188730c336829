/*
 * Tests the method-beat monitor, which is driven by i(id) enter and o(id) exit calls. A method
 * whose span is long enough is reported through the static callback with its key, duration and
 * call stack. collect installs the callback and starts collection. tearDown stops collection and
 * clears the static callback so tests do not leak into one another. Robolectric's clock is
 * advanced by hand, so the reported durations are exact.
 */
package com.ximalaya.ting.android.xmuimonitorbase.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppMethodBeatTest {

    private final List<String> reports = new ArrayList<>();

    @After
    public void tearDown() {
        AppMethodBeat.getInstance().onStop();
        AppMethodBeat.iEvilMethodDataCallBack = null;
    }

    private void collect() {
        // Methods that other code left open stay below ours on the stack: keep the ids only.
        AppMethodBeat.iEvilMethodDataCallBack = (stack, key, duration) -> {
            StringBuilder ids = new StringBuilder("|");
            for (String frame : stack.split("\n")) {
                ids.append(frame.substring(frame.indexOf(',') + 1)).append('|');
            }
            reports.add(key + ":" + duration + ":" + ids);
        };
        AppMethodBeat.getInstance().onStart();
    }

    @Test
    public void slowMethodOnMainThreadIsReportedWithItsCallChain() {
        collect();
        AppMethodBeat.i(10);
        AppMethodBeat.i(20);
        // Both methods span the 800 ms. Each is reported, the inner one first because it exits
        // first.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(800));
        AppMethodBeat.o(20);
        AppMethodBeat.o(10);
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).startsWith("20:800:") && reports.get(0).endsWith("|10|20|"));
        assertTrue(reports.get(1).startsWith("10:800:"));
    }

    @Test
    public void fastMethodsAndStoppedCollectionReportNothing() {
        collect();
        AppMethodBeat.i(30);
        AppMethodBeat.o(30);
        // After onStop, even a 900 ms method is not reported.
        AppMethodBeat.getInstance().onStop();
        AppMethodBeat.i(40);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(900));
        AppMethodBeat.o(40);
        assertTrue(reports.isEmpty());
    }

    @Test
    public void exitSkippedByAnExceptionIsClosedWithItsCaller() {
        collect();
        AppMethodBeat.i(50);
        AppMethodBeat.i(60);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(700));
        // Exiting 50 while 60 is still open closes 60 too, and only 50 is reported. The later
        // report for 70 must not list 50, which shows the stack was cleared.
        AppMethodBeat.o(50);
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).startsWith("50:700:"));
        AppMethodBeat.i(70);
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(700));
        AppMethodBeat.o(70);
        assertTrue(reports.get(1).startsWith("70:700:") && !reports.get(1).contains("|50|") && reports.get(1).endsWith("|70|"));
    }
}
