/*
 * Tests the "History" channel. setUp stores the application the way platform start-up would, saves
 * a logged-in user, and registers HistoryPlugin on an activity-less DartSide. One test feeds a
 * play record into StatisticsManager and reads it back through queryHistory as a JSON array. The
 * other checks the replies for missing keys, an unknown statistics type and an unknown method.
 */
package com.ximalaya.android.sleeping.flutter.channels.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.android.sleeping.statistics.StatisticsManager;
import com.ximalaya.android.sleeping.statistics.common.LogType;
import com.ximalaya.android.sleeping.statistics.common.PlayState;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The "History" channel as MainActivity registers it, answered from StatisticsManager's database. */
@RunWith(RobolectricTestRunner.class)
public class HistoryPluginTest {
    /**
     * Rebuilt before each test, with HistoryPlugin registered on the "xm" registrar.
     */
    private DartSide dart;

    @Before
    public void setUp() throws Exception {
        // OpenPlatform.initialize keeps the application; only that step is wanted here.
        Field application = OpenPlatform.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, RuntimeEnvironment.getApplication());
        // The account with uid 3003 is saved before the plugin is registered, so it is present
        // from the first call.
        LoginInfoModelNew info = new LoginInfoModelNew();
        info.setUid(3003);
        info.setToken("token-3003");
        AccountManager.getInstance().saveUserInfo(info);
        dart = new DartSide();
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new HistoryPlugin(channels.registrar));
    }

    @Test
    public void queryHistoryRepliesWithThePlayedAlbumAsJson() {
        Track track = new Track();
        // The data id 601 and the album id 66 are the values searched for later, as playIds "601"
        // and contentId 66.
        track.setDataId(601);
        // Category 1 is the one the query's categoryIds filter asks for, so this record is kept.
        track.setCategoryId(1);
        track.setDuration(300);
        track.setCurPlayPos(5_000);
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(66);
        track.setAlbum(album);
        Bundle bundle = new Bundle();
        // The log type, the START play state and the track travel together in one bundle.
        bundle.putInt("type", LogType.TYPE_ALBUM.value);
        bundle.putInt("state", PlayState.START.value);
        bundle.putParcelable("playableModel", track);
        // The query below depends on this message having put the record where queryHistory reads
        // it.
        StatisticsManager.getInstance().sendMessage(3, bundle);

        Map<String, Object> args = new HashMap<>();
        args.put("pageSize", 10);
        args.put("pageNum", 1);
        args.put("categoryIds", Arrays.asList(1));
        Object reply = dart.call("History", "queryHistory", args, 5000);
        // The reply is a JSON string holding an array of log objects.
        JsonArray logs = JsonParser.parseString((String) reply).getAsJsonArray();
        boolean found = false;
        for (int i = 0; i < logs.size(); i++) {
            JsonObject log = logs.get(i).getAsJsonObject();
            // Other rows may be present, so any matching log sets found rather than only the
            // first, and once set it stays true.
            found |= log.get("contentId").getAsLong() == 66 && "601".equals(log.get("playIds").getAsString());
        }
        // On failure the raw reply is shown as the message.
        assertTrue(reply.toString(), found);
    }

    @Test
    public void callsWithoutTheirKeysFailAndAnUnknownStatisticsTypeStillSucceeds() {
        Map<String, Object> noPage = new HashMap<>();
        noPage.put("pageSize", 10);
        // A map that has pageSize but no pageNum gets the same error as an empty map.
        assertEquals("error:fail:param can't exist", dart.call("History", "queryHistory", noPage));
        assertEquals("error:fail:param can't exist", dart.call("History", "triggerStatistics", new HashMap<>()));
        Map<String, Object> other = new HashMap<>();
        other.put("type", "nothing");
        // An unrecognised type is not an error; the call succeeds with null.
        assertEquals(null, dart.call("History", "triggerStatistics", other));
        // A method the channel has no case for answers with DartSide's not-implemented marker.
        assertEquals(DartSide.NOT_IMPLEMENTED, dart.call("History", "queryWeather", null));
    }
}
