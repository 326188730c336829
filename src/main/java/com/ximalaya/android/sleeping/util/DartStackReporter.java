/*
 * Turns a Dart stack trace string into a Java Throwable carrying synthetic StackTraceElements with
 * class "Dart" and posts it to Bugly as a caught exception. The text is split on '#', and each
 * frame is expected in the form "method (file.dart:line:column)". The method text, the file name
 * and the first line number are extracted from each frame.
 */
package com.ximalaya.android.sleeping.util;

import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DartStackReporter {
    public static void reportDartStack(String message, String stack) {
        AppMethodBeat.i(1776);
        String[] frames;
        // With an empty stack nothing is reported, not even the message.
        if (TextUtils.isEmpty(stack)) {
            AppMethodBeat.o(1776);
            return;
        }
        frames = stack.split("#");
        List elements = new ArrayList();
        int frameCount = frames.length;
        int i = 0;
        while (i < frameCount) {
            String frame = frames[i];
            // The text before the first '#' is usually empty and is skipped this way.
            if (TextUtils.isEmpty(frame)) {
                i++;
            } else {
                String fileName = null;
                // A frame looks like "method (file.dart:line:column)"
                String[] parts = frame.split(" \\(");
                int lineNumber = -1;
                int partCount;
                if (parts.length > 0) {
                    frame = parts[0];
                    partCount = parts.length;
                    // A frame without " (" stops parsing; the frames collected so far are still
                    // reported.
                    if (partCount < 2) {
                        break;
                    }
                    String[] location = parts[1].replace(")", "").split("\\.dart:");
                    if (location.length > 0) {
                        partCount = location.length;
                        // Without ".dart:" the whole location becomes the file name and the line
                        // stays -1.
                        if (partCount == 1) {
                            fileName = location[0];
                        } else {
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append(location[0]);
                            stringBuilder.append(".dart");
                            fileName = stringBuilder.toString();
                            // Takes the first number not starting with zero, so a line field of 0
                            // finds no match there.
                            Matcher matcher = Pattern.compile("[1-9]\\d*").matcher(location[1]);
                            if (matcher.find()) {
                                lineNumber = Integer.parseInt(matcher.group());
                            }
                        }
                    }
                } else {
                    frame = null;
                }
                elements.add(new StackTraceElement("Dart", frame, fileName, lineNumber));
                i++;
            }
        }
        Throwable throwable = new Throwable(message);
        // If no frame was parsed, the Throwable keeps the Java stack of this call site.
        if (elements.size() > 0) {
            throwable.setStackTrace((StackTraceElement[]) elements.toArray(new StackTraceElement[elements.size()]));
        }
        CrashReport.postCatchedException(throwable);
        AppMethodBeat.o(1776);
    }
}
