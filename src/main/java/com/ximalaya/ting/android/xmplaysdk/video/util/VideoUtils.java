/*
 * Helpers for the video player: toggling fullscreen window flags, telling landscape from display
 * rotation and size, formatting millisecond durations as mm:ss, stripping URL queries, producing
 * MD5 hex digests of strings, and pulling the first number out of text. The two regex patterns are
 * compiled once in the static block and shared by parseNumber. Each method keeps no state between
 * calls.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoUtils {
    private static final Pattern decimalPattern;
    private static final Pattern integerPattern;

    static {
        AppMethodBeat.i(41102);
        decimalPattern = Pattern.compile("(\\d+\\.\\d+)");
        integerPattern = Pattern.compile("(\\d+)");
        AppMethodBeat.o(41102);
    }

    public static void setFullscreen(Activity activity, boolean fullscreen) {
        AppMethodBeat.i(41095);
        if (activity != null) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            if (fullscreen) {
                // 1024 is FLAG_FULLSCREEN on the layout params and 512 is FLAG_LAYOUT_NO_LIMITS on
                // the window; leaving fullscreen clears both, and -1025 is the complement of 1024.
                params.flags |= 1024;
                activity.getWindow().setAttributes(params);
                activity.getWindow().addFlags(512);
                AppMethodBeat.o(41095);
                return;
            }
            params.flags &= -1025;
            activity.getWindow().setAttributes(params);
            activity.getWindow().clearFlags(512);
        }
        AppMethodBeat.o(41095);
    }

    public static boolean isLandscape(Activity activity) {
        AppMethodBeat.i(41096);
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        int rotation = defaultDisplay.getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // maps the display rotation to a screen orientation constant
        // (0 landscape, 1 portrait, 8 reverse landscape, 9 reverse portrait)
        int orientation = 9;
        // This branch holds when rotation and aspect fit a natural-landscape device, for example
        // rotation 0 with width above height. Otherwise the else branch treats the device as
        // natural portrait, where rotation 1 maps to landscape.
        if (((rotation != 0 && rotation != 2) || height <= width)
                && ((rotation != 1 && rotation != 3) || width <= height)) {
            switch (rotation) {
                case 0:
                    orientation = 0;
                    break;
                case 1:
                    orientation = 1;
                    break;
                case 2:
                    orientation = 8;
                    break;
                case 3:
                    // Rotation 3 here keeps the initial 9, reverse portrait, as does rotation 2 in
                    // the other branch.
                    break;
                default:
                    orientation = 0;
                    break;
            }
        } else {
            switch (rotation) {
                case 0:
                    orientation = 1;
                    break;
                case 1:
                    orientation = 0;
                    break;
                case 2:
                    break;
                case 3:
                    orientation = 8;
                    break;
                default:
                    orientation = 1;
                    break;
            }
        }
        // Landscape and reverse landscape both count, so on a portrait phone rotations 1 and 3
        // both return true.
        if (orientation == 0 || orientation == 8) {
            AppMethodBeat.o(41096);
            return true;
        }
        AppMethodBeat.o(41096);
        return false;
    }

    public static String formatDuration(long duration) {
        AppMethodBeat.i(41097);
        if (duration < 0) {
            duration = 0;
        }
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        if (!(timeUnit == TimeUnit.SECONDS || timeUnit == TimeUnit.MILLISECONDS)) {
            RuntimeException runtimeException = new RuntimeException("time unit must be second or millisecond");
            AppMethodBeat.o(41097);
            throw runtimeException;
        }
        if (timeUnit == TimeUnit.MILLISECONDS) {
            // Minutes are not wrapped into hours: 3725000 ms becomes 3725 s, giving 62:05.
            // Negative input was already clamped, so it prints 00:00.
            duration /= 1000;
        }
        long second = duration % 60;
        long minute = duration / 60;
        String format = String.format(Locale.US, "%02d:%02d", Long.valueOf(minute), Long.valueOf(second));
        AppMethodBeat.o(41097);
        return format;
    }

    public static String stripQuery(String url) {
        AppMethodBeat.i(41098);
        // Cuts at the first '?', so "a/b?x=1" gives "a/b"; a URL without one is returned
        // unchanged.
        int index = url.indexOf("?");
        if (index == -1) {
            AppMethodBeat.o(41098);
            return url;
        }
        String substring = url.substring(0, index);
        AppMethodBeat.o(41098);
        return substring;
    }

    private static String md5Hex(byte[] data) {
        String encodeStr;
        AppMethodBeat.i(41099);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(data);
            byte[] encode = md.digest();
            StringBuilder buf = new StringBuilder();
            for (int i = 0; i < encode.length; i++) {
                int b = encode[i];
                String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
                // Java bytes are signed, so negatives are shifted into 0..255 before indexing:
                // byte -1 becomes 255, with high nibble 15 and low nibble 15, giving "ff". Each
                // byte adds two characters, so the 16-byte digest yields 32 hex characters.
                if (b < 0) {
                    b += 256;
                }
                buf.append(hexDigits[b >> 4] + hexDigits[b & 15]);
            }
            encodeStr = buf.toString();
        } catch (Exception e) {
            // Any failure, such as the MD5 algorithm being unavailable, yields null rather than an
            // exception.
            encodeStr = null;
        }
        AppMethodBeat.o(41099);
        return encodeStr;
    }

    public static String md5(String strSrc) {
        AppMethodBeat.i(41100);
        String md5Hex = md5Hex(strSrc.getBytes());
        AppMethodBeat.o(41100);
        return md5Hex;
    }

    public static double parseNumber(String str) {
        AppMethodBeat.i(41101);
        // The decimal pattern is tried first, so "v1.5" yields 1.5 rather than 1. Without a
        // decimal the first run of digits is used, and text with no digits gives 0.0. Signs are
        // not matched, so "-2.5" gives 2.5.
        Matcher matcher = decimalPattern.matcher(str);
        if (matcher.find()) {
            double parseDouble = Double.parseDouble(matcher.group(1));
            AppMethodBeat.o(41101);
            return parseDouble;
        }
        Matcher matcher2 = integerPattern.matcher(str);
        if (matcher2.find()) {
            double parseDouble2 = Double.parseDouble(matcher2.group(1));
            AppMethodBeat.o(41101);
            return parseDouble2;
        }
        AppMethodBeat.o(41101);
        return 0.0d;
    }
}
