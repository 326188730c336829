/*
 * Feeds play events into the StatisticsManager singleton and reads its answers back, against the
 * real greenDAO database, then checks cloud history sync against a local HTTP server. Both play
 * and ask go through sendMessage. Code 3 carries a Bundle of type, state and playable model. Codes
 * 7 and 8 carry a Reportable whose toMap supplies the query parameters and whose bind receives the
 * answer on another thread. Queries are sent after the play events and expect to see their effect.
 * login stores the account whose uid the logs carry.
 */
package com.ximalaya.android.sleeping.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ximalaya.android.sleeping.statistics.adapter.Reportable;
import com.ximalaya.android.sleeping.statistics.adapter.SyncLogModelManager;
import com.ximalaya.android.sleeping.statistics.common.LogType;
import com.ximalaya.android.sleeping.statistics.common.PlayState;
import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.PlayStatisticsModel;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.HistoryEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Play events sent to StatisticsManager (as the player listener sends them) and the queries the
 * "History" Flutter channel makes, against the real greenDAO database, plus the cloud sync against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryStatisticsTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // OpenPlatform.initialize keeps the application; only that step is wanted here.
        Field application = OpenPlatform.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, RuntimeEnvironment.getApplication());
        // A server is started with the history routes, and UrlConfig's host is pointed at it so
        // sync requests go there.
        server = BackendServer.start();
        HistoryEndpoints.register(server);
        UrlConfig.hostOverride = server.baseUrl();
    }

    /**
     * Saves the uid with a token of "token-" plus the uid. The sync test checks that a merged
     * cloud entry carries this uid.
     */
    private static void login(long uid) {
        LoginInfoModelNew info = new LoginInfoModelNew();
        info.setUid(uid);
        info.setToken("token-" + uid);
        AccountManager.getInstance().saveUserInfo(info);
    }

    /**
     * Message 3 is a play event. The state is sent as its int value, and the model must be
     * Parcelable to fit in the Bundle.
     */
    private static void play(int type, PlayState state, Parcelable model) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("state", state.value);
        bundle.putParcelable("playableModel", model);
        StatisticsManager.getInstance().sendMessage(3, bundle);
    }

    /** Sends a query the way HistoryPlugin does and waits for the worker thread's answer. */
    private static Object ask(int what, Map<String, Object> params) throws InterruptedException {
        // The array and latch carry the answer back from the thread that calls bind. Waiting is
        // capped at five seconds, and a null bind result comes back as null.
        final Object[] answer = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        StatisticsManager.getInstance().sendMessage(what, new Reportable<Object>() {
            @Override
            public void bind(Object data) {
                answer[0] = data;
                done.countDown();
            }

            @Override
            public Map<String, Object> toMap() {
                return params;
            }
        });
        assertTrue("no answer", done.await(5, TimeUnit.SECONDS));
        return answer[0];
    }

    /**
     * Page 1 of up to 20 log entries in categories 1 and 2. The answer is cast unchecked to a list
     * of LogModel.
     */
    private static List<LogModel> history() throws InterruptedException {
        Map<String, Object> params = new HashMap<>();
        params.put("type", "log");
        params.put("pageSize", 20);
        params.put("pageNum", 1);
        params.put("categoryIds", Arrays.asList(1, 2));
        return (List<LogModel>) ask(7, params);
    }

    /**
     * Linear search by content id; returns null when no entry matches, which the sync test's
     * polling relies on.
     */
    private static LogModel find(List<LogModel> logs, long contentId) {
        for (LogModel log : logs) {
            if (log.getContentId() == contentId) {
                return log;
            }
        }
        return null;
    }

    /**
     * Category 1 and a duration of 300. The play position is given in milliseconds, while the
     * checked progress is in seconds.
     */
    private static Track albumTrack(long trackId, long albumId, int positionMs) {
        Track track = new Track();
        track.setDataId(trackId);
        track.setCategoryId(1);
        track.setDuration(300);
        track.setCurPlayPos(positionMs);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(albumId);
        track.setAlbum(album);
        return track;
    }

    @Test
    public void playEventsGiveHistoryDurationsScheduleAndStatistics() throws Exception {
        login(1001);
        Track track = albumTrack(501, 77, 10_000);
        // The album track moves 10_000, 70_000, 130_000 and stops at 280_000 ms. The stop shows up
        // as trackProgress 280 and a full listen.
        play(LogType.TYPE_ALBUM.value, PlayState.START, track);
        track.setCurPlayPos(70_000);
        play(LogType.TYPE_ALBUM.value, PlayState.PLAYING, track);
        track.setCurPlayPos(130_000);
        play(LogType.TYPE_ALBUM.value, PlayState.PLAYING, track);
        track.setCurPlayPos(280_000);
        play(LogType.TYPE_ALBUM.value, PlayState.STOP, track);
        MixTrack mix = new MixTrack();
        mix.setAlbumId(88);
        mix.setCategoryId(2);
        // The ids include a 0, and the history below shows "4,7", so the zero id does not appear
        // in playIds.
        mix.setTrackIds(new long[]{4, 0, 7});
        play(LogType.TYPE_MIX.value, PlayState.START, mix);
        play(LogType.TYPE_MIX.value, PlayState.PLAYING, mix);

        LogModel albumLog = find(history(), 77);
        assertNotNull(albumLog);
        assertEquals("501", albumLog.getPlayIds());
        // Play duration is checked as 120 for this sequence of positions.
        assertEquals(120, albumLog.getPlayDuration());
        assertEquals(280, albumLog.getTrackProgress());
        assertTrue(albumLog.getIsFull());
        assertEquals("4,7", find(history(), 88).getPlayIds());

        // Code 8 answers 180, which equals 120 + 60, the two durations checked for today further
        // down.
        assertEquals(180, ask(8, null));

        Map<String, Object> album = new HashMap<>();
        album.put("type", "album");
        // The album query answers a map keyed by album id, whose lists hold the schedule entries.
        Map<Long, List<AlbumScheduleModel>> schedules = (Map<Long, List<AlbumScheduleModel>>) ask(7, album);
        AlbumScheduleModel schedule = schedules.get(77L).get(0);
        assertEquals(501, schedule.getTrackId());
        assertEquals(280, schedule.getTrackProgress());
        assertTrue(schedule.isFull());

        Map<String, Object> order = new HashMap<>();
        order.put("type", "albumSoundsOrder");
        order.put("albumId", 77);
        // Album 77 has one track in its sounds order, the track 501 played above.
        assertEquals(1, ((List<?>) ask(7, order)).size());

        Map<String, Object> sleep = new HashMap<>();
        sleep.put("type", "statistics");
        List<PlayStatisticsModel> week = (List<PlayStatisticsModel>) ask(7, sleep);
        // Eight daily entries, with today as the last one.
        assertEquals(8, week.size());
        PlayStatisticsModel today = week.get(week.size() - 1);
        assertEquals(120, today.getSleepKeepDuration());
        assertEquals(60, today.getMuseKeepDuration());
    }

    @Test
    public void logsUploadAndCloudHistoryMergesIn() throws Exception {
        login(2002);
        // The remote entry's timestamps are anchored to the current time.
        long now = System.currentTimeMillis();
        // Another device's history, posted to the cloud first.
        JsonObject remote = new JsonObject();
        remote.addProperty("type", LogType.TYPE_SINGLE.value);
        remote.addProperty("category", 2);
        remote.addProperty("itemId", 9001);
        remote.addProperty("breakSecond", 30);
        remote.addProperty("length", 200);
        remote.addProperty("startedAt", now - 1000);
        remote.addProperty("endedAt", now);
        remote.add("playIds", new JsonArray());
        JsonArray body = new JsonArray();
        body.add(remote);
        // The cloud is seeded before the local play, so the later pull has an entry to merge.
        post(server.baseUrl() + "/head-space-app-explore/cloud/history/merge", body.toString());

        Track single = new Track();
        single.setDataId(9100);
        single.setCategoryId(2);
        single.setDuration(100);
        // A local single track whose log is expected to be uploaded with itemId 9100.
        play(LogType.TYPE_SINGLE.value, PlayState.START, single);

        // The pull finishes later, so the history is polled up to 50 times, 100 ms apart.
        SyncLogModelManager.getInstance().pullRemoteLogs();
        LogModel merged = null;
        for (int i = 0; i < 50 && merged == null; i++) {
            merged = find(history(), 9001);
            Thread.sleep(100);
        }
        assertNotNull("cloud entry not merged", merged);
        // breakSecond arrives as trackProgress 30 and length as trackLength 200. The merged entry
        // takes the logged-in uid 2002 and has equal start and end times.
        assertEquals(30, merged.getTrackProgress());
        assertEquals(200, merged.getTrackLength());
        assertEquals(2002, merged.getUserId());
        assertEquals(merged.getStartTime(), merged.getEndTime());

        boolean uploaded = false;
        // Scans every merge request received so far, up to 50 times, for one whose body contains
        // itemId 9100.
        for (int i = 0; i < 50 && !uploaded; i++) {
            for (BackendServer.Request request : server.received("/head-space-app-explore/cloud/history/merge")) {
                uploaded |= request.bodyText().contains("\"itemId\":9100");
            }
            Thread.sleep(100);
        }
        assertTrue("local log not uploaded", uploaded);
    }

    /**
     * Sends the JSON body as UTF-8 and requires HTTP 200 before disconnecting.
     */
    private static void post(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
