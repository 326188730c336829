/*
 * Drives JumpKllkActivity under Robolectric. launch loads AdSettings from a JSON object and
 * creates the activity with package extra "p" and ad id extra "id", and onCreate already performs
 * the jump. The "aa" setting is a format template filled with the package as %1$s, the "af" value
 * as %2$s and the "ac" market package as %3$s. Outcomes are read from the next started intent, the
 * EventLogger events and the last ResultReporter result. Both static lists are cleared before
 * every test, since they outlive a single test.
 */
package com.ss.android.downloadlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;


import com.ss.android.downloadlib.addownload.AdSettings;
import com.ss.android.downloadlib.event.EventLogger;
import com.ss.android.downloadlib.report.ResultReporter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/** The market jump screen: opens the market page for extra "p" and reports the result. */
@RunWith(RobolectricTestRunner.class)
public class JumpKllkActivityTest {
    private static final String MARKET = "com.example.market";

    @Before
    public void setUp() {
        EventLogger.events().clear();
        ResultReporter.results().clear();
    }

    private ActivityController<JumpKllkActivity> launch(JSONObject settings) {
        AdSettings.init(RuntimeEnvironment.getApplication(), settings);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JumpKllkActivity.class)
                .putExtra("p", "com.demo.app").putExtra("id", 7L);
        // Only create is run, so the jump's effects are visible before start, resume or pause.
        return Robolectric.buildActivity(JumpKllkActivity.class, intent).create();
    }

    private static JSONObject settings(String scheme) throws Exception {
        // Keys as the activity reads them: "aa" is the template, "ac" the market package, "af" the
        // value for %2$s.
        return new JSONObject().put("s", "k").put("aa", scheme).put("ac", MARKET).put("af", "kp");
    }

    private static JSONObject lastResult() {
        // Takes the newest result and requires it to be "am_result" before returning its params.
        ResultReporter.Result result = ResultReporter.results().get(ResultReporter.results().size() - 1);
        assertEquals("am_result", result.name);
        return result.params;
    }

    @Test
    public void opensMarketPageInNewTaskPinnedToInstalledMarketAndFinishes() throws Exception {
        // Installs a market package with a details activity that handles market: VIEW intents, so
        // the jump can be pinned to that package.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = MARKET;
        pm.installPackage(info);
        ComponentName marketScreen = new ComponentName(MARKET, MARKET + ".Details");
        pm.addActivityIfNotPresent(marketScreen);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("market");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(marketScreen, filter);

        JumpKllkActivity activity = launch(settings("market://details?id=%1$s&p=%2$s&m=%3$s")).get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://details?id=com.demo.app&p=kp&m=" + MARKET), started.getData());
        assertEquals(MARKET, started.getPackage());
        // Exactly these two flags, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
        assertTrue(started.getBooleanExtra("start_only_for_android", false));
        assertEquals("am_kllk2", EventLogger.events().get(0).name);
        assertEquals(7L, EventLogger.events().get(0).bundle.adId);
        JSONObject result = lastResult();
        // The result records error_code -1, "if" false and "mf" true for this market jump.
        assertEquals(-1, result.getInt("error_code"));
        assertFalse(result.getBoolean("if"));
        assertTrue(result.getBoolean("mf"));
        assertEquals(4, result.getInt("ttdownloader_type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deepLinkModeAppendsSuffixKeepsTaskAndFinishesOnPause() throws Exception {
        // "ab" set to 1 selects the deep-link mode, and "ae" is a suffix appended to the formatted
        // URI.
        ActivityController<JumpKllkActivity> controller =
                launch(settings("kllk://open?id=%1$s").put("ab", 1).put("ae", "&from=ad"));
        JumpKllkActivity activity = controller.get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("kllk://open?id=com.demo.app&from=ad"), started.getData());
        // In this mode the intent is not pinned to a package and carries no flags, so it stays in
        // the current task.
        assertNull(started.getPackage());
        assertEquals(0, started.getFlags());
        assertTrue(lastResult().getBoolean("if"));
        assertFalse(lastResult().getBoolean("mf"));
        // The activity is still alive here; it finishes only once it is paused.
        assertFalse(activity.isFinishing());

        controller.start().resume().pause();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badSchemeFallsBackToStorePage() throws Exception {
        // "%d" cannot take the String package, so String.format throws. The activity then opens
        // the plain store page for the package, logs market_jump with opened true and reports
        // error_code 2.
        JumpKllkActivity activity = launch(settings("market://details?id=%d")).get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.demo.app"), started.getData());
        assertEquals("market_jump", EventLogger.events().get(0).name);
        assertTrue(EventLogger.events().get(0).params.getBoolean("opened"));
        assertEquals(2, lastResult().getInt("error_code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPackageOrNoIntentFinishesWithoutJumpingOrReporting() throws Exception {
        // The settings are valid, so the only cause of the early finish below is the missing "p"
        // extra.
        AdSettings.init(RuntimeEnvironment.getApplication(), settings("market://details?id=%1$s"));
        Intent noPackage = new Intent(RuntimeEnvironment.getApplication(), JumpKllkActivity.class).putExtra("id", 7L);
        JumpKllkActivity activity = Robolectric.buildActivity(JumpKllkActivity.class, noPackage).create().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ResultReporter.results().isEmpty());
        assertTrue(activity.isFinishing());

        // Built without create, so the intent can be removed before openTarget runs; a null intent
        // also just finishes the activity.
        JumpKllkActivity bare = Robolectric.buildActivity(JumpKllkActivity.class, noPackage).get();
        bare.setIntent(null);
        bare.openTarget();
        assertTrue(bare.isFinishing());
    }
}
