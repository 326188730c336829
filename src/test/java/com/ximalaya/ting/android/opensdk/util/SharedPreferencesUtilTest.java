/*
 * Tests SharedPreferencesUtil and the multi-process preferences on Robolectric's application
 * context. After each test dropSingleton clears the static instance, so the next test starts
 * without it. The tests check that values saved through the player instance land in the
 * "ting_data" file where other readers see them, and the defaults returned for missing keys. They
 * also check that appendStringToList keeps each name once, that a map survives a save and reload,
 * and that MultiProcSharedPreferences reads a file written after it was opened.
 */
package com.ximalaya.ting.android.opensdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.ximalaya.ting.android.opensdk.player.helper.XmPlayerInterruptSPHelper;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The singleton outlives the test's application: drop it, or every later app start reads this test's consent. */
    @After
    public void dropSingleton() {
        // The static field is set to null by reflection, so the next getInstance call builds a new
        // instance on the next test's context.
        ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
    }

    /** What the app's start saves through getInstance is in the "ting_data" file for every reader. */
    @Test
    public void startFlagsPersistInTingData() {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstanceForPlayer(context);
        // Reads false first, which shows this test starts from an empty file.
        assertFalse(prefs.getBoolean("privacy_permitted", false));
        prefs.saveBoolean("privacy_permitted", true);
        prefs.saveInt("status_bar_height", 42);
        prefs.saveLong("key_ad_oaid_time", 123L);
        prefs.saveString("countryCode", "86");

        // A second instance on the same file name sees every value the first one saved, and so
        // does the raw Android SharedPreferences checked below.
        SharedPreferencesUtil other = new SharedPreferencesUtil(context, "ting_data");
        assertTrue(other.getBoolean("privacy_permitted", false));
        assertEquals(42, other.getInt("status_bar_height", 0));
        assertEquals(123L, other.getLong("key_ad_oaid_time"));
        assertEquals("86", other.getString("countryCode"));
        assertTrue(context.getSharedPreferences("ting_data", Context.MODE_PRIVATE).getBoolean("privacy_permitted", false));

        assertTrue(other.contains("countryCode"));
        // A key removed through one instance is gone for the other, because both read the same
        // file.
        other.removeByKey("countryCode");
        assertFalse(prefs.contains("countryCode"));
        // Missing keys give "" for a string and 0L for a long, not null.
        assertEquals("", prefs.getString("countryCode"));
        assertEquals(0L, prefs.getLong("missing"));
        // Each file name is its own store: "flutter_storage" does not see keys saved in
        // "ting_data".
        assertFalse(new SharedPreferencesUtil(context, "flutter_storage").contains("privacy_permitted"));
    }

    /** Sound piece names are kept once each, and the list string answers contains(name). */
    @Test
    public void appendStringToListKeepsEachNameOnce() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(context, "pieces");
        prefs.appendStringToList("spDownloadedSoundPieces", "a.mp3");
        prefs.appendStringToList("spDownloadedSoundPieces", "b.mp3");
        prefs.appendStringToList("spDownloadedSoundPieces", "a.mp3");
        String list = prefs.getString("spDownloadedSoundPieces");
        assertTrue(list.contains("a.mp3") && list.contains("b.mp3"));
        // "a.mp3" is known to be present, so its first and last index being equal means it appears
        // only once after being appended twice.
        assertEquals(list.indexOf("a.mp3"), list.lastIndexOf("a.mp3"));
    }

    /** The mix player's saved info comes back as saved, and is null when none is saved. */
    @Test
    public void hashMapRoundTripAndMissing() {
        SharedPreferencesUtil prefs = new SharedPreferencesUtil(context, "mix_player");
        assertNull(prefs.getHashMapByKey("mix_info"));
        Map<String, String> config = new HashMap<>();
        config.put("title", "Rain");
        config.put("albumId", "0");
        // A null value is saved along with the others; only the two non-null entries are checked
        // after reloading.
        config.put("link", null);
        prefs.saveHashMap("mix_info", config);
        // Read back through a new instance, so the values come from the stored file and not from
        // the writer's memory.
        Map<String, String> back = new SharedPreferencesUtil(context, "mix_player").getHashMapByKey("mix_info");
        assertEquals("Rain", back.get("title"));
        assertEquals("0", back.get("albumId"));
        prefs.removeByKey("mix_info");
        assertNull(prefs.getHashMapByKey("mix_info"));
    }

    /** The main process reads what the player process wrote to the shared file after it was opened. */
    @Test
    public void multiProcessPreferencesReadTheOtherProcessWrites() throws Exception {
        // The preferences are opened and read once before the file exists, so the later read of 3
        // shows that values written afterwards are picked up.
        MultiProcSharedPreferences prefs = XmPlayerInterruptSPHelper.getMultiProcessSP(context);
        assertEquals(0, prefs.getInt("interrupt", 0));
        File file = new File(context.getDataDir(), "shared_prefs/KEY_PLAY_INTERRUPT_AUDIO_KEY.xml");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            // The file uses Android's shared_prefs XML layout, with a single int entry named
            // "interrupt".
            writer.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n"
                    + "<map>\n    <int name=\"interrupt\" value=\"3\" />\n</map>\n");
        }
        assertEquals(3, prefs.getInt("interrupt", 0));
    }
}
