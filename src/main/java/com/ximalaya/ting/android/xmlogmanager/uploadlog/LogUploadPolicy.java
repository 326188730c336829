/*
 * Decides whether a log upload may run now and which collector URL it goes to. The static
 * environment picks the URL set, and every URL passes through at so that a non-null baseUrl can
 * replace the scheme, host and port. canUpload combines the instance's switch state, backoff level
 * and time offset into one yes-or-no answer.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Random;

public class LogUploadPolicy {
    /**
     * Environments 1, 4 and 100 each have their own URL, and any other value falls back to the
     * same URL as 1.
     */
    protected static String getXlUrl() {
        if (environment == 1) {
            return at("http://collector.example/collector/xl/v2");
        } else if (environment == 4) {
            return at("http://collector-test.example/collector/xl/v2");
        } else if (environment == 100) {
            return at("http://staging.example/mermaid/collector/xy-xld/v1");
        } else {
            return at("http://collector.example/collector/xl/v2");
        }
    }

    /**
     * Unlike getXlUrl, environments 4 and 100 share one URL here.
     */
    protected static String getXlsUrl() {
        if (environment == 1) {
            return at("http://collector.example/collector/xls/v1");
        } else if (environment == 4) {
            return at("http://staging.example/mermaid/collector/xls/v1");
        } else if (environment == 100) {
            return at("http://staging.example/mermaid/collector/xls/v1");
        } else {
            return at("http://collector.example/collector/xls/v1");
        }
    }

    protected static int environment = 1;

    /**
     * When set, e.g. to a local stand-in's "http://127.0.0.1:PORT", both upload URLs keep their
     * path and go to this scheme, host and port instead.
     */
    public static volatile String baseUrl;

    private static String at(String url) {
        String base = baseUrl;
        return base == null ? url : base + url.substring(url.indexOf('/', "http://".length()));
    }

    protected String switchState = "on";

    public static String switchKey = "x-a1-xlog-switch";


    //当前时间距1970年的毫秒差
    protected long offsetMillis;


    //注意是毫秒
    long nextAllowedTime = 0;

    /**
     * nextAllowedTime is recomputed only while it is zero or less, so a positive delay set for
     * levels 1 to 3 sticks. Level 0, or a negative level, leaves it unchanged. Example: level 2
     * with a random 120000 ms gives 720000, so uploads wait until the clock reaches offsetMillis
     * plus 12 minutes.
     */
    protected final boolean canUpload() {
        AppMethodBeat.i(5941);
        if ("off".equals(switchState)) {
            AppMethodBeat.o(5941);
            return false;
        }
        if (nextAllowedTime <= 0) {
            if (backoffLevel == 0) {
                nextAllowedTime = 0L;
            } else if (backoffLevel == 1) {
                nextAllowedTime = randomDelayMillis() + 1000 * 60 * 5;//5分钟
            } else if (backoffLevel == 2) {
                nextAllowedTime = randomDelayMillis() + 1000 * 60 * 10;//10分钟
            } else if (backoffLevel >= 3) {
                nextAllowedTime = randomDelayMillis() + 1000 * 60 * 20;//20分钟
            }
        }

        if (System.currentTimeMillis() >= nextAllowedTime + offsetMillis) {
            AppMethodBeat.o(5941);
            return true;
        }
        AppMethodBeat.o(5941);
        return false;
    }


    protected int backoffLevel;

    private static long randomDelayMillis() {
        AppMethodBeat.i(5942);
        // nextInt(1800) gives 0 to 1799 seconds, and the modulo turns 1799 into 0, so the result
        // lies between 0 and 1798000 ms.
        long time = (new Random(System.currentTimeMillis())).nextInt(60 * 60 / 2) % (60 * 60 / 2 - 1) * 1000;
        AppMethodBeat.o(5942);
        return time;
    }
}
