/*
 * Starts the app as Robolectric builds it from the manifest and walks the consent gate.
 * PrivacyRequestActivity shows a privacy dialog. Agree saves consent, binds OpenPlatform to the
 * app and opens MainActivity with the incoming link. Disagree shows a warning dialog whose back
 * button returns to the privacy dialog and whose exit button finishes. idle runs the main looper
 * for a bounded time, and click presses a view in the newest dialog, idles and returns whichever
 * dialog is newest afterwards. Each test gets a fresh backend server through StartCommand, and
 * tearDown drops the saved consent.
 */
package com.ximalaya.android.sleeping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.android.sleep.R;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** The app started as a user starts it: the manifest's application, the launcher, the consent gate, the main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A deep link that must reach MainActivity unchanged after passing the gate.
     */
    private static final String LINK = "idk://open/mix_player_screen?channelId=1";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StartCommand.pointAppAt(BackendServer.start());
    }

    /** SharedPreferencesUtil is a process-wide singleton that outlives the test's application: drop the consent saved here. */
    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
    }

    private Intent resolve(Intent intent) {
        // Resolves against the manifest and requires that the gate, not MainActivity, receives the
        // intent.
        intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        assertEquals(PrivacyRequestActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs what is due on the main thread; bounded, since APM's frame monitor posts a callback every frame. */
    private static void idle() {
        // idleFor runs only the next 50 ms of queued work, so a callback that reposts itself every
        // frame cannot keep the loop running forever.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static Dialog click(int id) {
        // Throws if no dialog has been shown, since the latest dialog is then null.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeSavesConsentStartsTheSdksAndOpensTheMainScreenWithTheLink() {
        assertTrue(app instanceof MainApplication);
        // Before consent OpenPlatform holds some other application, which shows the SDKs have not
        // been started with this one.
        assertNotSame(app, OpenPlatform.getApplication());
        Intent link = resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE));
        // setup runs create, start and resume, and idle then lets the gate show its dialog.
        PrivacyRequestActivity gate = Robolectric.buildActivity(PrivacyRequestActivity.class, link).setup().get();
        idle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());

        click(R.id.agree);
        assertTrue(((MainApplication) app).isPrivacyPermitted());
        // After agree, OpenPlatform is bound to this application, which shows the SDKs were
        // started.
        assertSame(app, OpenPlatform.getApplication());
        assertFalse(privacy.isShowing());
        assertTrue(gate.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The link reaches MainActivity unchanged.
        assertEquals(LINK, main.getDataString());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();
        Set<String> channels = activity.getFlutterView().getFlutterNativeView().channelNames();
        // The message lists the channels found, so a failure shows which names are missing.
        assertTrue(channels.toString(), channels.containsAll(Arrays.asList("Channel", "XmSettings", "XmShare", "ImagePicker")));
        List<String> shortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.add(shortcut.getId() + " " + shortcut.getIntent().getDataString());
        }
        assertEquals(4, shortcuts.size());
        assertTrue(shortcuts.toString(), shortcuts.contains("sleep idk://open/quick_sleep_or_relax_page?type=0&isFromTouch=true"));

        // The white cover stays over the Flutter view until 200 ms after its first frame.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Two children: the Flutter view and the white cover on top of it.
        assertEquals(2, content.getChildCount());
        activity.getFlutterView().onFirstFrame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the 200 ms have run, the cover is gone and only the Flutter view is left.
        assertEquals(1, content.getChildCount());
        assertSame(activity.getFlutterView(), content.getChildAt(0));
        controller.pause().stop().destroy();
    }

    @Test
    public void linksOpenTheBrowserAndDisagreeLeadsToTheWarningWithBackAndExit() {
        // The launcher intent itself resolves to the gate.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PrivacyRequestActivity.class.getName(), launcher.getComponent().getClassName());
        PrivacyRequestActivity gate = Robolectric.buildActivity(PrivacyRequestActivity.class, launcher).setup().get();
        idle();

        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.privacy);
        Spanned spanned = (Spanned) text.getText();
        // The privacy text holds exactly two clickable links.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        for (ClickableSpan span : links) {
            span.onClick(text);
            Intent browser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            String title = spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
            // The fragment with its first character dropped must name the agreement that matches
            // the span's text.
            assertEquals(title, title.equals("《用户服务协议》") ? "serviceAgreementStarRiver" : "privacyAgreementStarRiver",
                    browser.getData().getFragment().substring(1));
        }

        Dialog privacy = ShadowDialog.getLatestDialog();
        // Disagree closes the privacy dialog and opens the warning, which has the exit button.
        Dialog warning = click(R.id.disagree);
        assertFalse(privacy.isShowing());
        assertTrue(warning.isShowing());
        assertNotNull(warning.findViewById(R.id.exit));

        // Back closes the warning and shows a new privacy dialog that has the agree button again.
        Dialog again = click(R.id.back);
        assertFalse(warning.isShowing());
        assertTrue(again.isShowing());
        assertNotNull(again.findViewById(R.id.agree));

        click(R.id.disagree);
        // Exit finishes the gate without saving consent or starting anything.
        click(R.id.exit);
        assertTrue(gate.isFinishing());
        assertFalse(((MainApplication) app).isPrivacyPermitted());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A cold start after an earlier run saved consent: onCreate starts the SDKs, the gate shows nothing. */
    @Test
    @Config(application = StartCommand.EarlierRun.class)
    public void withConsentSavedTheAppStartsTheSdksAndTheGateOpensTheMainScreenAtOnce() {
        assertSame(app, OpenPlatform.getApplication());
        PrivacyRequestActivity gate = Robolectric.buildActivity(PrivacyRequestActivity.class,
                resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).addCategory(Intent.CATEGORY_BROWSABLE))).setup().get();
        idle();
        // With consent saved, the gate shows no dialog and forwards the link at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(gate.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(LINK, main.getDataString());

        // The launcher icon tapped while the app's task already runs: the task comes forward.
        ActivityController<PrivacyRequestActivity> second = Robolectric.buildActivity(PrivacyRequestActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Not the task root means the app's task is already running, so the gate finishes at once
        // and starts nothing.
        shadowOf(second.get()).setIsTaskRoot(false);
        second.create();
        assertTrue(second.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
