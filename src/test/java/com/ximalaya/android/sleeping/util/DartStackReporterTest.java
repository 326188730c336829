/*
 * Checks that DartStackReporter turns a Dart error message and its stack text into one reported
 * Throwable. An empty message with a null stack reports nothing, and the frames before the
 * asynchronous suspension become Java stack elements.
 */
package com.ximalaya.android.sleeping.util;

import static org.junit.Assert.assertEquals;

import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DartStackReporterTest {

    @Test
    public void postsTheDartFramesAsTheStackTrace() {
        // Counting from the size before the calls makes the check hold whatever earlier tests
        // reported.
        int before = CrashReport.getReported().size();
        DartStackReporter.reportDartStack("", null);
        DartStackReporter.reportDartStack("Null check", "#0      Player.play (package:sleep/player.dart:42:7)\n"
                + "#1      main.<anonymous closure> (package:sleep/main.dart:9:3)\n#2 <asynchronous suspension>\n#3 later (x.dart:1:1)");
        List<Throwable> reported = CrashReport.getReported();
        assertEquals(before + 1, reported.size());
        Throwable t = reported.get(reported.size() - 1);
        assertEquals("Null check", t.getMessage());
        StackTraceElement[] frames = t.getStackTrace();
        // Only the two frames before the suspension line are kept; the well-formed #3 frame after
        // it is not.
        assertEquals(2, frames.length);
        assertEquals("Dart", frames[0].getClassName());
        // The method name keeps the frame number after the # with its padding, and the file name
        // drops the :line:column suffix.
        assertEquals("0      Player.play", frames[0].getMethodName());
        assertEquals("package:sleep/player.dart", frames[0].getFileName());
        assertEquals(42, frames[0].getLineNumber());
        assertEquals(9, frames[1].getLineNumber());
    }
}
