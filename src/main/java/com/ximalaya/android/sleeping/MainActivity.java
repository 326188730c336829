/*
 * Hosts the Flutter UI and links it to native features. On creation it installs four launcher
 * shortcuts that deep-link back into this activity, registers the generated plugins plus a set of
 * custom channels under one "xm" registrar, and covers the Flutter view with a white placeholder
 * until shortly after its first frame. Lifecycle callbacks pause every channel player on pause and
 * resume only those that were running, and each resume sends a startApp trace event. As the
 * platform-view host it keeps native views by id in a sparse array and positions them in a frame
 * layout stacked above the Flutter view.
 */
package com.ximalaya.android.sleeping;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.sleep.R;
import com.ximalaya.android.sleeping.util.SoftKeyboardWatcher;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.android.sleeping.flutter.channels.unionad.UnionAdChannel;
import com.ximalaya.android.sleeping.flutter.channels.player.AudioPlayerChannel;
import com.ximalaya.android.sleeping.flutter.channels.player.MixPlayerChannel;
import com.ximalaya.android.sleeping.flutter.channels.common.ChannelPlugin;
import com.ximalaya.android.sleeping.flutter.channels.download.DownloadPlugin;
import com.ximalaya.android.sleeping.flutter.channels.statistics.HistoryPlugin;
import com.ximalaya.android.sleeping.flutter.channels.player.ChannelPlayer;
import com.ximalaya.android.sleeping.flutter.channels.player.PlayerPlugin;
import com.ximalaya.android.sleeping.flutter.channels.player.PlayerRegistry;
import com.ximalaya.android.sleeping.flutter.channels.imagepicker.ImagePickerPlugin;
import com.ximalaya.android.sleeping.flutter.channels.platformview.PlatformView;
import com.ximalaya.android.sleeping.flutter.channels.svg.SvgChannel;
import com.ximalaya.android.sleeping.flutter.channels.svg.SvgPlugin;
import com.ximalaya.android.sleeping.flutter.channels.webviewflutter.WebViewPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.XmPluginChannel;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.XmSettingsPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.XmSharePlugin;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.firework.FireworkAgent;
import com.ximalaya.ting.android.openplatform.OpenSdkInitializer;
import com.ximalaya.ting.android.openplatform.manager.activation.DeviceActivator;
import com.ximalaya.ting.android.openplatform.share.QQShareHelper;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.StatusBarUtil;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.openplatform.util.AppLaunch;
import com.ximalaya.ting.android.openplatform.util.VersionTracker;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.app.FlutterFragmentActivity;
import io.flutter.plugins.GeneratedPluginRegistrant;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class MainActivity extends FlutterFragmentActivity implements PlatformViewHost, FlutterView.FirstFrameListener {
    /**
     * Native views keyed by PlatformView.getId(). It stays null until the first attachView call,
     * so every lookup below checks for null first.
     */
    private SparseArray<PlatformView> platformViews;
    /**
     * Created on the first applyViewParams call that lays out a view. Because it is added as
     * content after the Flutter view and the placeholder, it is drawn on top of both.
     */
    private FrameLayout platformContainer;
    /**
     * Source of ids for getViewCount. The first call returns 1, the second 2, and so on.
     */
    private int nextViewId = 1;
    /**
     * Opaque overlay that hides the Flutter view until shortly after its first frame. It is set to
     * null once removed, so the removal runs only once.
     */
    private View placeholderView;
    /**
     * True from onCreate until the end of the next onResume. It drives the fromBack trace
     * parameter.
     */
    private boolean isFirstLaunch;
    private SoftKeyboardWatcher layoutWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(927);
        AppMethodBeat.create(this);
        super.onCreate(savedInstanceState);

        // The shortcut API exists only from API 25. Shortcuts are rebuilt after a version update
        // or when the saved flag is missing. On a fresh install the flag is false, so they are
        // built. A later launch of the same version skips this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            if (VersionTracker.isVersionUpdated() || !SharedPreferencesUtil.getInstance(getApplicationContext()).
                    getBoolean("host_short_cut_has_created", false)) {
                ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    // Each intent names this activity explicitly and carries a deep-link URI as
                    // its data, so tapping a shortcut reopens MainActivity with that URI.
                    final Intent fastSleepIntent = new Intent(Intent.ACTION_MAIN,
                            Uri.parse("idk://open/quick_sleep_or_relax_page?type=0&isFromTouch=true"),
                            this, MainActivity.class);
                    ShortcutInfo shortcutSleep = new ShortcutInfo.Builder(this, "sleep")
                            .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.sleep_shortcut))
                            .setShortLabel(getString(R.string.fast_sleep))
                            .setIntent(fastSleepIntent)
                            .setRank(0)
                            .build();

                    final Intent fastRelaxIntent = new Intent(Intent.ACTION_MAIN,
                            Uri.parse("idk://open/breath_practice?isFromTouch=true"),
                            this, MainActivity.class);
                    ShortcutInfo shortcutRelax = new ShortcutInfo.Builder(this, "breath_relax")
                            .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.breath_shortcut))
                            .setShortLabel(getString(R.string.breath_relax))
                            .setIntent(fastRelaxIntent)
                            .setRank(1)
                            .build();

                    final Intent fastFocusIntent = new Intent(Intent.ACTION_MAIN,
                            Uri.parse("idk://open/fast_focus?isFromTouch=true"),
                            this, MainActivity.class);
                    ShortcutInfo shortcutFocus = new ShortcutInfo.Builder(this, "fast_focus")
                            .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.focus_shortcut))
                            .setShortLabel(getString(R.string.fast_focus))
                            .setIntent(fastFocusIntent)
                            .setRank(2)
                            .build();

                    final Intent mixPlayerIntent = new Intent(Intent.ACTION_MAIN,
                            Uri.parse("idk://open/mix_player_screen?channelId=1&isFromTouch=true"),
                            this, MainActivity.class);
                    ShortcutInfo shortcutMixPlayer = new ShortcutInfo.Builder(this, "mix_white_sound")
                            .setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.white_shortcut))
                            .setShortLabel(getString(R.string.mix_white_sound))
                            .setIntent(mixPlayerIntent)
                            .setRank(3)
                            .build();
                    // Adding a dynamic shortcut whose id already exists updates it, so rebuilding
                    // after a version update does not duplicate entries.
                    shortcutManager.addDynamicShortcuts(Arrays.asList(
                            shortcutSleep, shortcutFocus, shortcutMixPlayer, shortcutRelax));
                    // The flag is saved only after the shortcuts are added. If ShortcutManager is
                    // null, the flag stays false and creation is retried on the next launch.
                    SharedPreferencesUtil.getInstance(getApplicationContext()).
                            saveBoolean("host_short_cut_has_created", true);
                }
            }
        }


        ChannelRegistrar channelRegistrar = new ChannelRegistrar();
        FlutterView flutterView = getFlutterView();


        // Registering a plugin service:
        GeneratedPluginRegistrant.registerWith(flutterView.getPluginRegistry());


        // The guard means the custom channels are registered at most once per plugin registry. All
        // of them share the single registrar stored on channelRegistrar.
        if (!flutterView.getPluginRegistry().hasPlugin("xm")) {
            channelRegistrar.registrar = flutterView.getPluginRegistry().registrarFor("xm");
            channelRegistrar.register(new XmPluginChannel(channelRegistrar.registrar));
            channelRegistrar.register(new ChannelPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new SvgPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new MixPlayerChannel(channelRegistrar.registrar));
            channelRegistrar.register(new AudioPlayerChannel(channelRegistrar.registrar));
            channelRegistrar.register(new WebViewPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new XmSettingsPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new XmSharePlugin(channelRegistrar.registrar));
            channelRegistrar.register(new ImagePickerPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new HistoryPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new SvgChannel(channelRegistrar.registrar));
            channelRegistrar.register(new DownloadPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new PlayerPlugin(channelRegistrar.registrar));
            channelRegistrar.register(new UnionAdChannel(channelRegistrar.registrar));
        }


        // Set to null again in onDestroy.
        layoutWatcher = new SoftKeyboardWatcher(this);
        StatusBarUtil.setContentFitsSystemWindows(this);
        StatusBarUtil.setLegacyDarkStatusBar(this);
        // Makes the first onResume after creation report fromBack as "0". A recreated activity
        // runs this again and also reports "0".
        isFirstLaunch = true;
        AppMethodBeat.o(927);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppMethodBeat.i(928);
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, so it is reached many times
        // during the activity's life.
        OpenSdkInitializer.initXmPush(this);
        AppMethodBeat.at(this, hasFocus);
        AppMethodBeat.o(928);
    }

    @Override
    public FlutterView createFlutterView(Context context) {
        AppMethodBeat.i(929);
        // The view is built in code rather than inflated. The null argument passes no XML
        // attributes.
        FlutterNativeView flutterNativeView = createFlutterNativeView();

        FlutterView flutterView = new FlutterView(this, null, flutterNativeView);
        flutterView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Without this listener onFirstFrame would never fire, and the placeholder would stay over
        // the Flutter view.
        flutterView.addFirstFrameListener(this);
        setContentView(flutterView);

        placeholderView = new View(this);
        placeholderView.setBackgroundColor(0xffffffff);
        // addContentView stacks the white view above the Flutter view set just before it, hiding
        // the Flutter view while it renders.
        addContentView(placeholderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AppMethodBeat.o(929);
        return flutterView;
    }

    @Override
    public void onFirstFrame() {
        AppMethodBeat.i(930);
        if (placeholderView != null) {
            // Removal waits 200 ms after the first frame, posted to the looper of the calling
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppMethodBeat.i(881);
                    try {
                        // Checked again because the field may be cleared by the time the runnable
                        // runs. Once it is null, later onFirstFrame calls only record tracing.
                        if (placeholderView != null) {
                            ViewGroup parent = (ViewGroup) placeholderView.getParent();
                            if (parent != null) {
                                parent.removeView(placeholderView);
                            }
                            placeholderView = null;
                        }
                    } finally {
                        AppMethodBeat.o(881);
                    }
                }
            }, 200);


            // Gets these singletons on a background thread so the main thread does not wait for
            // them.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    AppMethodBeat.i(770);
                    try {
                        MainApplication.getInstance();
                        EncryptUtil.getInstance();
                        MainApplication.getInstance();
                    } finally {
                        AppMethodBeat.o(770);
                    }
                }
            }).start();
        }
        AppMethodBeat.o(930);
    }

    @Override
    public void onResume() {
        AppMethodBeat.i(931);
        super.onResume();
        MobclickAgent.onResume(this);
        PlayerRegistry playerRegistry = PlayerRegistry.Holder.getInstance();
        // Resumes only players whose wasPlaying was set in onPause. For example, if one of two
        // players was running when the activity paused, only that one restarts here.
        if (playerRegistry.players.size() != 0) {
            Set<Map.Entry<Long, ChannelPlayer>> entries = playerRegistry.players.entrySet();
            for (Map.Entry<Long, ChannelPlayer> entry : entries) {
                ChannelPlayer player = entry.getValue();
                if (player != null && player.wasPlaying) {
                    player.resume();
                }
            }
        }
        BundleManager.InstanceHolder.getInstance().refresh();

        // A session is initialised when the network is connected or a session has already started.
        if (ToolUtil.isConnected(this) || AppLaunch.sessionStarted) {
            AppLaunch.initSession(MainActivity.this);
        }


        DeviceActivator activator = DeviceActivator.getInstance();
        // The first resume after onCreate sends "0". Returning from the background later sends
        // "1".
        boolean fromBack = !isFirstLaunch;
        String channelID = DeviceUtil.getChannelId(MainActivity.this);
        // If the serial lookup throws, the error is printed and serialNo stays null. It is still
        // put as a parameter.
        String serialNo = null;
        try {
            serialNo = DeviceInfo.getSerial(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XmTraceApi.EventBuilder event = new XmTraceApi.EventBuilder();
        event.metaId = 22628;
        event.serviceId = "startApp";
        event.putParam("fromBack", fromBack ? "1" : "0")
                .putParam("newChannelID", channelID)
                .putParam("serialno", serialNo)
                .putParam("command", activator.companyName)
                .send();
        // Cleared only after the event is sent, so this resume still reports the earlier value.
        isFirstLaunch = false;
        AppMethodBeat.o(931);
    }

    @Override
    public void onPause() {
        AppMethodBeat.i(932);
        // Builds the join point from the static part prepared in the static block and hands it to
        // FireworkAgent before the framework's onPause runs.
        JoinPoint joinPoint = Factory.makeJP(onPauseJoinPoint, this, this);
        FireworkAgent.aspectOf();
        FireworkAgent.ensureContainer(joinPoint);
        super.onPause();
        MobclickAgent.onPause(this);
        PlayerRegistry playerRegistry = PlayerRegistry.Holder.getInstance();
        if (playerRegistry.players.size() != 0) {
            Set<Map.Entry<Long, ChannelPlayer>> entries = playerRegistry.players.entrySet();
            for (Map.Entry<Long, ChannelPlayer> entry : entries) {
                ChannelPlayer player = entry.getValue();
                if (player != null) {
                    if (player.player != null) {
                        // Recorded before pause() so it reflects the state just before pausing. If
                        // the inner player is null, wasPlaying keeps its previous value.
                        player.wasPlaying = player.player.isRunning();
                    }
                    player.pause();
                }
            }
        }
        AppMethodBeat.o(932);

    }

    @Override
    public void onDestroy() {
        AppMethodBeat.i(933);
        super.onDestroy();
        layoutWatcher = null;
        AppMethodBeat.o(933);
    }

    @Override
    public final void attachView(PlatformView view) {
        AppMethodBeat.i(934);
        if (platformViews == null) {
            platformViews = new SparseArray<>();
        }
        // SparseArray.append replaces the entry when the id already exists, so attaching the same
        // id twice keeps the newer view.
        platformViews.append(view.getId(), view);
        AppMethodBeat.o(934);
    }

    @Override
    public final int getViewCount() {
        // Post-increment returns the current value and then advances it, so repeated calls never
        // hand out the same number.
        return nextViewId++;
    }

    @Override
    public final boolean applyViewParams(int viewId, Map<String, Object> params) {
        AppMethodBeat.i(935);
        // Returns false for an unknown id or before any view has been attached.
        PlatformView platformView = platformViews == null ? null : platformViews.get(viewId);
        if (platformView == null) {
            AppMethodBeat.o(935);
            return false;
        }
        // A hidden view is only made visible again, and this call returns true without applying
        // the new params. Size and position are applied on the next call.
        if (platformView.getVisibility() == View.GONE) {
            platformView.setVisibility(View.VISIBLE);
            AppMethodBeat.o(935);
            return true;
        }
        // The values must be boxed Integers for these casts. Missing keys default to full size at
        // offset 0.
        int width = params.containsKey("width") ? (int) params.get("width") : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = params.containsKey("height") ? (int) params.get("height") : ViewGroup.LayoutParams.MATCH_PARENT;
        int top = params.containsKey("top") ? (int) params.get("top") : 0;
        int left = params.containsKey("left") ? (int) params.get("left") : 0;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.topMargin = top;
        layoutParams.leftMargin = left;

        platformView.setVisibility(View.VISIBLE);
        if (platformContainer == null) {
            platformContainer = new FrameLayout(this);
            FrameLayout.LayoutParams lp_fa = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(platformContainer, lp_fa);
        }
        // Adds each view to the container only once. Later calls just update its size and offset.
        if (platformContainer.indexOfChild(platformView) == -1) {
            platformContainer.addView(platformView);
        }
        // The margins become translations and are then set to zero, so the view is laid out at the
        // container origin and moved by translation. For left 40 and top 100, the margins become
        // 0, translationX 40 and translationY 100.
        int translationX = layoutParams.leftMargin;
        int translationY = layoutParams.topMargin;

        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;


        ViewGroup.LayoutParams oldParams = platformView.getLayoutParams();
        // setLayoutParams is called only when the size changes, so a move alone does not request a
        // new layout.
        if (layoutParams.width != oldParams.width ||
                layoutParams.height != oldParams.height) {
            platformView.setLayoutParams(layoutParams);
        }

        // The offset is applied to the inner view returned by getRealPlatformView, not to the
        // wrapper.
        platformView.getRealPlatformView().setTranslationX(translationX);
        platformView.getRealPlatformView().setTranslationY(translationY);


        AppMethodBeat.o(935);
        return true;
    }

    @Override
    public final boolean isViewAttached(int viewId) {
        AppMethodBeat.i(936);
        PlatformView platformView = platformViews == null ? null : platformViews.get(viewId);
        if (platformView == null) {
            AppMethodBeat.o(936);
            return false;
        }
        // Hides the view but keeps it in the map and in the container. The next applyViewParams
        // call for this id takes the GONE branch and only shows it.
        platformView.setVisibility(View.GONE);
        AppMethodBeat.o(936);
        return true;
    }

    @Override
    public final void disposeView(int viewId) {
        AppMethodBeat.i(937);
        if (platformViews == null) {
            AppMethodBeat.o(937);
            return;
        }
        // Detaches the view from its parent, calls dispose, then removes the entry. Removing an id
        // that is not present does nothing.
        PlatformView platformView = platformViews.get(viewId);
        if (platformView != null) {
            ViewParent viewParent = platformView.getParent();
            if (viewParent != null) {
                ((ViewGroup) viewParent).removeView(platformView);
            }
            platformView.dispose();
        }
        platformViews.remove(viewId);
        AppMethodBeat.o(937);
    }

    @Override
    public final Bitmap captureView(int viewId) {
        AppMethodBeat.i(938);
        PlatformView platformView = platformViews == null ? null : platformViews.get(viewId);
        if (platformView != null) {
            // Builds the drawing cache and returns its bitmap. An unknown id, or no views attached
            // yet, yields null.
            platformView.setDrawingCacheEnabled(true);
            platformView.buildDrawingCache(true);
            Bitmap bitmap = platformView.getDrawingCache(true);
            AppMethodBeat.o(938);
            return bitmap;
        }
        AppMethodBeat.o(938);
        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppMethodBeat.i(939);
        // Forward share results to the Tencent SDK listener
        if (requestCode == 10103
                || requestCode == 10104) {
            IUiListener qqUiListener = QQShareHelper.getUiListener();
            if (qqUiListener != null) {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqUiListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        AppMethodBeat.o(939);
    }

    /**
     * Built once in the static block and reused by every onPause call.
     */
    private static final JoinPoint.StaticPart onPauseJoinPoint;

    static {
        AppMethodBeat.i(940);
        Factory factory = new Factory("MainActivity.java", MainActivity.class);
        // Describes the onPause method signature that the join point built in onPause refers to.
        onPauseJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onPause", "com.ximalaya.android.sleeping.MainActivity", "", "", "", "void"), 130);
        AppMethodBeat.o(940);
    }
}
