/*
 * Keeps an estimate of the server clock. syncServerTime fetches a millisecond timestamp from
 * timeUrl through an asynchronous OkHttp call and stores it, plus half the round trip, with the
 * SystemClock.elapsedRealtime reading it belongs to. getServerTime extrapolates from that pair
 * using elapsed time, and returns System.currentTimeMillis until a sync has succeeded.
 */
package com.ximalaya.ting.android.timeutil;

import android.os.SystemClock;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：获取服务器时间
 */
public final class ServerTime {
    private static long syncElapsedMillis;
    private static long serverTimeBase;
    private static AtomicBoolean syncInProgress;
    /** Where the server time is asked for. */
    public static String timeUrl = "http://time.app.example/config/ts/v1/currTime";

    static {
        AppMethodBeat.i(35022);
        syncElapsedMillis = 0;
        serverTimeBase = 0;
        syncInProgress = new AtomicBoolean(false);
        AppMethodBeat.o(35022);
    }

    public static void syncServerTime() {
        AppMethodBeat.i(35020);
        // While a request is outstanding the call returns at once, so overlapping calls do not
        // start a second request.
        if (syncInProgress.get()) {
            AppMethodBeat.o(35020);
            return;
        }
        syncInProgress.set(true);
        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(15000, TimeUnit.MILLISECONDS);
        Request request = new Request.Builder().method("GET", null).url(timeUrl).build();
        Call call = okBuilder.build().newCall(request);
        final long requestStart = SystemClock.elapsedRealtime(); // 请求开始时本地时间
        call.enqueue(new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                AppMethodBeat.i(35018);
                // Clearing the flag on a network failure lets a later call try again.
                syncInProgress.set(false);
                AppMethodBeat.o(35018);
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                AppMethodBeat.i(35019);
                syncElapsedMillis = SystemClock.elapsedRealtime();
                final long requestCost = syncElapsedMillis - requestStart; // 请求花费的时间
                try {
                    JSONObject timeJson = new JSONObject(response.body().string());
                    long serverTime = timeJson.getLong("data");
                    // Example: a request sent at elapsed 1000 and answered at 1400 gives
                    // requestCost 400; with data 5000000 and parsing done at 1410, serverTimeBase
                    // becomes 5000000 + 200 + 10 = 5000210 and syncElapsedMillis 1410.
                    long now = SystemClock.elapsedRealtime();
                    // 此刻服务器时间 = 服务器返回时间 + 请求耗时的一半 + 收到响应后经过的时间
                    serverTimeBase = serverTime + requestCost / 2 + (now - syncElapsedMillis);
                    syncElapsedMillis = now;
                } catch (Exception e) {
                    // A body that is not JSON or has no numeric data field clears the flag and
                    // leaves serverTimeBase unchanged.
                    syncInProgress.set(false);
                    AppMethodBeat.o(35019);
                    return;
                }
                AppMethodBeat.o(35019);
            }
        });
        AppMethodBeat.o(35020);
    }


    public static long getServerTime() {
        AppMethodBeat.i(35021);
        long currentElapsedMillis = 0;
        // serverTimeBase stays 0 until the first response that parses, so before then the device
        // clock is returned.
        if (serverTimeBase > 0 && syncElapsedMillis > 0) {
            // Continuing the example, at elapsed 2410 the estimate is 5001210; a device clock of
            // 5050000 is 48790 ms away, under the limit, so the device clock is returned.
            currentElapsedMillis = serverTimeBase + (SystemClock.elapsedRealtime() - syncElapsedMillis);
            // 本地时间与服务器时间相差不到两分钟直接用本地时间
            if (Math.abs(currentElapsedMillis - System.currentTimeMillis()) < 120 * 1000) {
                currentElapsedMillis = System.currentTimeMillis();
            }
        } else {
            currentElapsedMillis = System.currentTimeMillis();
        }
        AppMethodBeat.o(35021);
        return currentElapsedMillis;
    }


}
