/*
 * Shows a player page over the keyguard: the clock, the date, the current sound's title and cover,
 * the playback controls and a sleep countdown label. onCreate inflates the layout into a
 * SlideView, finds the views, hands the controls to BasePlayActivity and fills the icon resource
 * ids that the base class reads. onResume refreshes the clock, date, title and like visibility,
 * and starts a clock chain aligned to the minute that onPause cancels. Player callbacks drive the
 * countdown label: progress ticks show the remaining time, and a pause with zero time left turns
 * the label into the 再播 offer that CountDownClickListener acts on. Control overrides call the base
 * behaviour and then record a stat event, and the 15-second skips are blocked for tracks of kind
 * sleep_mode.
 */
package com.ximalaya.ting.android.openplatform.player.lockscreen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.firework.FireworkAgent;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.image.ImageManager;
import com.ximalaya.ting.android.openplatform.player.BasePlayActivity;
import com.ximalaya.ting.android.openplatform.util.BackgroundHandler;
import com.ximalaya.ting.android.openplatform.util.BlurUtils;
import com.ximalaya.ting.android.openplatform.util.DateFormatUtil;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.openplatform.util.StatusBarUtil;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.openplatform.util.TraceUtil;
import com.ximalaya.ting.android.openplatform.view.SlideView;
import com.ximalaya.ting.android.openplatform.view.lottie.XmLottieAnimationView;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.lang.invoke.MethodHandles;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LockScreenActivity extends BasePlayActivity implements View.OnClickListener {
    /**
     * Static join points for the inflate call in onCreate and for the execution of onBackPressed
     * and onPause. All three are built in the static block at the end of the class.
     */
    private static final JoinPoint.StaticPart INFLATE_JOIN_POINT;
    private static final JoinPoint.StaticPart BACK_PRESSED_JOIN_POINT;
    private static final JoinPoint.StaticPart PAUSE_JOIN_POINT;

    /**
     * Main-looper handler that carries the clockUpdater chain. It is created in onCreate, which is
     * why scheduleClockUpdate checks it for null.
     */
    protected Handler handler;
    protected SlideView slideView;
    private TextView timeView;
    private TextView dateView;
    /**
     * Package-private so that CountDownClickListener can read its text. It holds either the
     * remaining countdown or the play-on offer.
     */
    TextView countDownView;
    private LinearLayout countDownContainer;
    private TextView trackTitleView;
    private ImageView soundCoverView;
    private ImageView playPreButton;
    private ImageView playPauseButton;
    private ImageView playNextButton;
    private ImageView likeButton;
    private View likeActionBackground;
    private LinearLayout playActionLayout;
    private int initialState = 1;
    private View backgroundView;
    private XmLottieAnimationView slideUnlockAnimation;

    // blurs a loaded cover bitmap in the background and shows it as the page background
    private ImageManager.CacheSettings coverListener = new ImageManager.CacheSettings() {
        @Override
        public final void onBitmapReady(final Bitmap bitmap) {
            AppMethodBeat.i(39599);
            if (isActivityAlive() && bitmap != null) {
                MyAsyncTask.execute(new Runnable() {
                    private static final JoinPoint.StaticPart RUN_JOIN_POINT;

                    static {
                        AppMethodBeat.i(40316);
                        Factory factory = new Factory("LockScreenActivity.java", MethodHandles.lookup().lookupClass());
                        RUN_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity$2$1", "", "", "", "void"), 298);
                        AppMethodBeat.o(40316);
                    }

                    @Override
                    public void run() {
                        AppMethodBeat.i(40315);
                        JoinPoint joinPoint = Factory.makeJP(RUN_JOIN_POINT, this, this);
                        try {
                            CallLocationRecorder.getInstance();
                            CallLocationRecorder.recordCallSite(joinPoint);
                            final Bitmap blur = BlurUtils.blur(LockScreenActivity.this, bitmap);
                            BackgroundHandler.MainHandlerHolder.getMainHandler().post(new Runnable() {
                                private static final JoinPoint.StaticPart RUN_JOIN_POINT;

                                static {
                                    AppMethodBeat.i(39603);
                                    Factory factory = new Factory("LockScreenActivity.java", MethodHandles.lookup().lookupClass());
                                    RUN_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity$2$1$1", "", "", "", "void"), 302);
                                    AppMethodBeat.o(39603);
                                }

                                @Override
                                public void run() {
                                    AppMethodBeat.i(39602);
                                    JoinPoint joinPoint = Factory.makeJP(RUN_JOIN_POINT, this, this);
                                    try {
                                        CallLocationRecorder.getInstance();
                                        CallLocationRecorder.recordCallSite(joinPoint);
                                        // Checked again because the activity may have finished
                                        // while the blur ran. A null blur result leaves the
                                        // existing background in place.
                                        if (LockScreenActivity.this.isActivityAlive() && blur != null) {
                                            BitmapDrawable drawable = new BitmapDrawable(LockScreenActivity.this.getResources(), blur);
                                            LockScreenActivity.this.backgroundView.setBackground(drawable);
                                        }
                                    } finally {
                                        CallLocationRecorder.getInstance();
                                        AppMethodBeat.o(39602);
                                    }
                                }
                            });
                        } finally {
                            CallLocationRecorder.getInstance();
                            AppMethodBeat.o(40315);
                        }
                    }
                });
            }
            AppMethodBeat.o(39599);
        }
    };
    // refreshes the clock and schedules itself for the next minute
    private Runnable clockUpdater = new Runnable() {
        private static final JoinPoint.StaticPart RUN_JOIN_POINT;

        static {
            AppMethodBeat.i(40471);
            Factory factory = new Factory("LockScreenActivity.java", MethodHandles.lookup().lookupClass());
            RUN_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity$3", "", "", "", "void"), 325);
            AppMethodBeat.o(40471);
        }

        @Override
        public void run() {
            AppMethodBeat.i(40470);
            JoinPoint joinPoint = Factory.makeJP(RUN_JOIN_POINT, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                // Once the activity is no longer alive, nothing is rescheduled and the chain ends.
                if (LockScreenActivity.this.isActivityAlive()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    LockScreenActivity.this.timeView.setText("" + DateFormatUtil.formatTime(currentTimeMillis, "HH:mm"));
                    // Each run posts the next one. onPause removes the pending callback and
                    // onResume starts a fresh chain, which keeps chains from piling up across
                    // resume cycles.
                    LockScreenActivity.this.scheduleClockUpdate(currentTimeMillis);
                }
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(40470);
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            AppMethodBeat.i(40664);
            AppMethodBeat.create(this);
            Logger.debug("LockScreenActivity", getClass().getSimpleName() + ": onCreate" + System.currentTimeMillis());
            super.onCreate(bundle);
            final Window window = getWindow();
            if (window != null) {
                // FLAG_SHOW_WHEN_LOCKED | FLAG_DISMISS_KEYGUARD
                window.addFlags(4718592);
                // The status bar is made transparent, set to non-dark mode and laid out full
                // screen, so the page draws behind it.
                StatusBarUtil.checkDarkModeSupport(window);
                StatusBarUtil.makeStatusBarTransparent(this);
                StatusBarUtil.clearFullscreenFlag(window);
                StatusBarUtil.setStatusBarDarkMode(window, false);
                StatusBarUtil.setLayoutFullscreen(window);
            }
            // The whole page is hosted by a SlideView with a transparent colour. The layout goes
            // into its content view, and the SlideView itself becomes the activity's content.
            this.slideView = new SlideView(this, R.color.framework_transparent);
            this.slideView.setFullSlideAble(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            int layoutId = R.layout.host_act_lockscreen;
            ViewGroup contentView = this.slideView.getContentView();
            // Instead of calling inflate directly, the inflate of host_act_lockscreen into the
            // content view, attached, is packed as a join point plus a closure and passed to
            // LayoutInflaterAspect.aroundLayoutInflate. Every findViewById below depends on that
            // layout being present.
            JoinPoint joinPoint = Factory.makeJP(INFLATE_JOIN_POINT, this, inflater, new Object[]{Integer.valueOf(layoutId), contentView, Boolean.TRUE});
            LayoutInflaterAspect.getInstance();
            LayoutInflaterAspect.aroundLayoutInflate(new LockScreenInflateClosure(new Object[]{this, inflater, layoutId, contentView, Boolean.TRUE, joinPoint}).linkClosureAndJoinPoint(4112));
            setContentView(this.slideView);
            ImageManager imageManager = ImageManager.getInstance(this);
            MixTrack mixTrack = getMixPlayTrack2();
            // A mix track's cover takes precedence. Otherwise only a Track supplies a play cover,
            // so a Radio, a Schedule or no sound gives null.
            String coverUrl;
            if (mixTrack != null) {
                coverUrl = mixTrack.getCoverUrl();
            } else {
                PlayableModel currSound = XmPlayerManager.getInstance(this).getCurrSound();
                coverUrl = currSound instanceof Track ? ((Track) currSound).getPlayCover() : null;
            }
            imageManager.load(coverUrl, null);
            // Created before onResume, whose scheduleClockUpdate posts onto it.
            this.handler = new Handler(Looper.getMainLooper());
            this.soundCoverView = (ImageView) findViewById(R.id.host_sound_cover);
            this.timeView = (TextView) findViewById(R.id.host_lock_screen_time);
            this.dateView = (TextView) findViewById(R.id.host_lock_screen_date);
            this.countDownView = (TextView) findViewById(R.id.host_lock_screen_count_down_time);
            this.countDownContainer = (LinearLayout) findViewById(R.id.host_lock_screen_count_down_container);
            this.trackTitleView = (TextView) findViewById(R.id.host_lock_screen_track_title);
            this.likeActionBackground = findViewById(R.id.host_lock_screen_like_action_bg);
            this.playActionLayout = (LinearLayout) findViewById(R.id.host_lock_screen_play_action_ll);
            int screenWidth = DisplayUtil.getScreenWidth(this);
            // on narrow screens let the play controls overflow evenly on both sides
            if (screenWidth > 1 && screenWidth < DisplayUtil.dp2px(this, 338.0f) && (this.playActionLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.playActionLayout.getLayoutParams();
                if (layoutParams != null) {
                    // The shortfall is split as equal negative margins on both sides. For example,
                    // at density 3 the 338 dp width is 1014 px; a 1000 px screen gives -(14 / 2) =
                    // -7 on the left and on the right.
                    int margin = -((DisplayUtil.dp2px(this, 338.0f) - screenWidth) / 2);
                    layoutParams.leftMargin = margin;
                    layoutParams.rightMargin = margin;
                }
            }
            this.slideUnlockAnimation = (XmLottieAnimationView) findViewById(R.id.host_lock_screen_slide_to_unlock);
            this.slideUnlockAnimation.setRepeatCount(-1);
            if (this.slideUnlockAnimation != null) {
                this.slideUnlockAnimation.setImageAssetsFolder("lottie/lock_screen_slide_unlock/");
                this.slideUnlockAnimation.setAnimation("lottie/lock_screen_slide_unlock/data.json");
            }
            // The countDownView field must be set before this line, because the listener reads
            // that field on every tap.
            this.countDownView.setOnClickListener(new CountDownClickListener(this));
            this.playPreButton = (ImageView) findViewById(R.id.host_lock_screen_play_pre);
            this.playPauseButton = (ImageView) findViewById(R.id.host_lock_screen_play_or_pause);
            this.playNextButton = (ImageView) findViewById(R.id.host_lock_screen_play_next);
            this.likeButton = (ImageView) findViewById(R.id.host_lock_screen_like_action);
            // The base class receives the control views. The inherited fields below are then
            // filled with the lock-screen drawables for each button state, including the disabled
            // variants and the ids stored for mix playback.
            setPlayPre(this.playPreButton);
            setPlayOrPause(this.playPauseButton);
            setPlayNext(this.playNextButton);
            setLike(this.likeButton);
            setLikeBg(this.likeActionBackground);
            prevEnabledRes = R.drawable.host_ic_lock_screen_pre;
            prevDisabledRes = R.drawable.host_ic_lock_screen_pre_disabled;
            nextEnabledRes = R.drawable.host_ic_lock_screen_next;
            nextDisabledRes = R.drawable.host_ic_lock_screen_next_disabled;
            playIconRes = R.drawable.host_ic_lock_screen_play;
            pauseIconRes = R.drawable.host_ic_lock_screen_pause;
            playPauseActiveRes = R.drawable.host_ic_lock_screen_loading;
            unlikedRes = R.drawable.host_ic_lock_screen_like_disable;
            likedRes = R.drawable.host_ic_lock_screen_liked;
            mixLikeHiddenRes = R.drawable.host_ic_lock_screen_like_disable;
            back15Res = R.drawable.host_ic_lock_screen_back_15_second;
            mixBack15Res = R.drawable.host_ic_lock_screen_back_15_second_disable;
            next15Res = R.drawable.host_ic_lock_screen_next_15_second;
            mixNext15Res = R.drawable.host_ic_lock_screen_next_15_second_disable;
            AppMethodBeat.o(40664);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Inflates resource i into viewGroup, attaching it when z is true, and returns what
     * LayoutInflater.inflate returns.
     */
    static final View inflateView(LayoutInflater layoutInflater, int i, ViewGroup viewGroup, boolean z) {
        AppMethodBeat.i(40698);
        View inflate = layoutInflater.inflate(i, viewGroup, z);
        AppMethodBeat.o(40698);
        return inflate;
    }

    @Override
    public final void updateControls() {
        AppMethodBeat.i(40665);
        super.updateControls();
        AppMethodBeat.o(40665);
    }

    /**
     * restTime is in seconds. A negative value hides both the label and its container; 4 is
     * View.INVISIBLE, so they keep their space in the layout.
     */
    private void updateCountDown(int restTime) {
        AppMethodBeat.i(40666);
        if (isActivityAlive()) {
            if (restTime < 0) {
                this.countDownView.setVisibility(4);
                this.countDownContainer.setVisibility(4);
                AppMethodBeat.o(40666);
                return;
            }
            int minutes = restTime / 60;
            int seconds = restTime % 60;
            String minuteText = String.valueOf(minutes);
            String secondText = String.valueOf(seconds);
            String hourText = null;
            // Hours appear only above 60 minutes. For example, 4500 s gives 75 minutes and 0 s,
            // which becomes hour "1", minutes "15" and seconds "00", shown as 定时关闭 1:15:00.
            if (minutes > 60) {
                hourText = String.valueOf(minutes / 60);
                minuteText = String.valueOf(minutes % 60);
            }
            // Pads single-digit minutes; zero minutes also ends up as "00". For example, 125 s
            // gives minutes "02" and seconds "05", shown as 定时关闭 02:05.
            if (minutes < 10) {
                minuteText = "0" + String.valueOf(minutes);
            }
            if (minutes == 0) {
                minuteText = "00";
            }
            if (seconds < 10) {
                secondText = "0" + String.valueOf(seconds);
            }
            // 0 is View.VISIBLE, which undoes any earlier hiding for a negative restTime.
            this.countDownView.setVisibility(0);
            this.countDownContainer.setVisibility(0);
            if (hourText != null) {
                this.countDownView.setText("定时关闭 " + hourText + ":" + minuteText + ":" + secondText);
                AppMethodBeat.o(40666);
                return;
            }
            this.countDownView.setText("定时关闭 " + minuteText + ":" + secondText);
        }
        AppMethodBeat.o(40666);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppMethodBeat.i(40667);
        super.onNewIntent(intent);
        AppMethodBeat.o(40667);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
    }

    // shows title and cover of the current sound
    private void getCurrentTrackId() {
        AppMethodBeat.i(40668);
        // A mix track takes precedence and returns early. Its title is set even if it is null, but
        // the cover is loaded only when a cover URL exists.
        MixTrack mixTrack = getMixPlayTrack2();
        if (mixTrack != null) {
            this.trackTitleView.setText(mixTrack.getTitle());
            if (mixTrack.getCoverUrl() != null) {
                ImageManager.getInstance(this).displayImage(this.soundCoverView, mixTrack.getCoverUrl());
            }
            AppMethodBeat.o(40668);
            return;
        }
        PlayableModel currSound = XmPlayerManager.getInstance(this).getCurrSound();
        String coverUrl = null;
        String title;
        // Track, Radio and Schedule each supply their title and cover differently; a Schedule has
        // a cover only when a related program exists. Any other type leaves both null, so the
        // current title and cover stay on screen.
        if (currSound instanceof Track) {
            Track track = (Track) currSound;
            title = track.getTrackTitle();
            coverUrl = track.getPlayCover();
        } else if (currSound instanceof Radio) {
            Radio radio = (Radio) currSound;
            title = radio.getRadioName();
            coverUrl = radio.getCoverUrlLarge();
        } else if (currSound instanceof Schedule) {
            Schedule schedule = (Schedule) currSound;
            title = schedule.getRadioName();
            if (schedule.getRelatedProgram() != null) {
                coverUrl = schedule.getRelatedProgram().getBackPicUrl();
            }
        } else {
            title = null;
        }
        if (title != null) {
            this.trackTitleView.setText(title);
        }
        if (coverUrl != null) {
            ImageManager.getInstance(this).displayImage(this.soundCoverView, coverUrl);
        }
        AppMethodBeat.o(40668);
    }

    // posts the clock update for the start of the next minute
    private void scheduleClockUpdate(long currentTimeMillis) {
        AppMethodBeat.i(40669);
        // Works in whole seconds, so the next tick lands just after the minute boundary. For
        // example, at 12:00:45.300, seconds mod 60 is 45, so the delay is (60 - 45) * 1000 = 15000
        // ms and the tick fires at 12:01:00.300.
        long seconds = currentTimeMillis / 1000L;
        long untilNextMinute = ((seconds / 60L + 1L) * 60L - seconds) * 1000L;
        long delay = 60000L;
        // For any non-negative time the result lies between 1000 and 60000 ms. A negative result
        // posts immediately, and anything above a minute falls back to 60000 ms.
        if (untilNextMinute < 0L) {
            delay = 0L;
        } else if (untilNextMinute <= 60000L) {
            delay = untilNextMinute;
        }
        if (this.handler != null) {
            this.handler.postDelayed(this.clockUpdater, delay);
        }
        AppMethodBeat.o(40669);
    }

    @Override
    protected void onStart() {
        AppMethodBeat.i(40670);
        super.onStart();
        // Page-level event carrying currPage "lockScreen", sent on every start. onStop sends its
        // counterpart, 12643.
        Map hashMap = new HashMap();
        hashMap.put("currPage", "lockScreen");
        TraceUtil.sendEvent(12642, "lockScreen", hashMap);
        AppMethodBeat.o(40670);
    }

    @Override
    public void onResume() {
        AppMethodBeat.i(40671);
        Logger.debug("LockScreenActivity", getClass().getSimpleName() + ": onResume");
        super.onResume();
        // The slide hint restarts from frame 0 on every resume, and onPause cancels it.
        if (this.slideUnlockAnimation != null) {
            this.slideUnlockAnimation.setProgress(0.0f);
            this.slideUnlockAnimation.playAnimation();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Set right away so the time is correct before the first scheduled tick, which may be up
        // to a minute away.
        this.timeView.setText("" + DateFormatUtil.formatTime(currentTimeMillis, "HH:mm"));
        scheduleClockUpdate(currentTimeMillis);
        TextView textView = this.dateView;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(DateFormatUtil.formatTime(System.currentTimeMillis(), "MM月dd日 "));
        int restTime = 0;
        Date date = new Date();
        String[] weekDays = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // Calendar.DAY_OF_WEEK (7) runs from 1 for Sunday to 7 for Saturday, so subtracting 1
        // indexes weekDays directly, and the guard clamps any negative index to 0. For example,
        // Wednesday is 4, giving index 3 and 周三.
        int dayIndex = instance.get(7) - 1;
        stringBuilder.append(weekDays[dayIndex < 0 ? 0 : dayIndex]);
        textView.setText(stringBuilder.toString());
        getCurrentTrackId();
        // Alpha 0 hides the like button and its background when logged out, and they are restored
        // to full opacity on login.
        if (AccountManager.isLoggedIn()) {
            this.likeActionBackground.setAlpha(1.0f);
            this.likeButton.setAlpha(1.0f);
        } else {
            this.likeActionBackground.setAlpha(0.0f);
            this.likeButton.setAlpha(0.0f);
        }
        if (getWindow() != null) {
            StatusBarUtil.setLayoutFullscreen(getWindow());
        }
        // The remaining time is checked only when both players are idle. It comes from the mix
        // player when a mix track exists, otherwise from the current Track; with neither, it stays
        // 0 and the play-on offer is shown.
        if (!(XmPlayerManager.getInstance(this).isPlaying() || XmPlayerManager.getInstance(this).isMixerPlaying())) {
            if (getMixPlayTrack2() != null) {
                restTime = XmPlayerManager.getInstance(this).getMixCurPercent();
            } else {
                Track currentTrack = getCurrentTrack();
                if (currentTrack != null) {
                    restTime = currentTrack.getCountDownRestTime();
                }
            }
            if (restTime == 0) {
                refreshSkipButtons();
            }
        }
        Logger.debug("LockScreenActivity", getClass().getSimpleName() + " resume time is " + System.currentTimeMillis());
        AppMethodBeat.o(40671);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        AppMethodBeat.i(40672);
        super.onWindowFocusChanged(z);
        AppMethodBeat.at(this, z);
        AppMethodBeat.o(40672);
    }

    @Override
    public void onBackPressed() {
        AppMethodBeat.i(40673);
        JoinPoint joinPoint = Factory.makeJP(BACK_PRESSED_JOIN_POINT, this, this);
        FireworkAgent.getInstance().onActivityResumed(joinPoint);
        AppMethodBeat.o(40673);
    }

    @Override
    public void onPause() {
        AppMethodBeat.i(40674);
        JoinPoint joinPoint = Factory.makeJP(PAUSE_JOIN_POINT, this, this);
        FireworkAgent.getInstance();
        FireworkAgent.ensureContainer(joinPoint);
        Logger.debug("LockScreenActivity", getClass().getSimpleName() + ": onPause");
        super.onPause();
        // Stops the minute chain while the page is not in front. The onResume that follows posts a
        // new one.
        if (this.handler != null) {
            this.handler.removeCallbacks(this.clockUpdater);
        }
        if (this.slideUnlockAnimation != null) {
            this.slideUnlockAnimation.cancelAnimation();
        }
        AppMethodBeat.o(40674);
    }

    @Override
    public void onStop() {
        AppMethodBeat.i(40675);
        super.onStop();
        Map hashMap = new HashMap();
        hashMap.put("currPage", "lockScreen");
        TraceUtil.sendSimpleEvent(12643, hashMap);
        Logger.debug("LockScreenActivity", getClass().getSimpleName() + ": onStop");
        AppMethodBeat.o(40675);
    }

    @Override
    public void onDestroy() {
        AppMethodBeat.i(40676);
        super.onDestroy();
        ToolUtil.clearInputMethodViews(this);
        ToolUtil.clearTextLineCache();
        Logger.debug("LockScreenActivity", getClass().getSimpleName() + ": onDestroy");
        AppMethodBeat.o(40676);
    }

    @Override
    public final void playPrevious() {
        AppMethodBeat.i(40677);
        super.playPrevious();
        // Stat events are recorded after the base action runs. Previous and next share 12645, play
        // and pause share 12644, and the item string tells them apart.
        sendStatEvent(12645, "previous");
        AppMethodBeat.o(40677);
    }

    @Override
    public final void playNext() {
        AppMethodBeat.i(40678);
        super.playNext();
        sendStatEvent(12645, "next");
        AppMethodBeat.o(40678);
    }

    @Override
    public final void startMixPlayback(XmPlayerManager xmPlayerManager) {
        AppMethodBeat.i(40679);
        super.startMixPlayback(xmPlayerManager);
        sendStatEvent(12644, "play");
        AppMethodBeat.o(40679);
    }

    @Override
    public final void pauseMixPlayback(XmPlayerManager xmPlayerManager) {
        AppMethodBeat.i(40680);
        super.pauseMixPlayback(xmPlayerManager);
        sendStatEvent(12644, "pause");
        AppMethodBeat.o(40680);
    }

    @Override
    public final void pausePlayback(XmPlayerManager xmPlayerManager) {
        AppMethodBeat.i(40681);
        super.pausePlayback(xmPlayerManager);
        sendStatEvent(12644, "pause");
        AppMethodBeat.o(40681);
    }

    @Override
    public final void startPlayback(XmPlayerManager xmPlayerManager) {
        AppMethodBeat.i(40682);
        super.startPlayback(xmPlayerManager);
        sendStatEvent(12644, "play");
        AppMethodBeat.o(40682);
    }

    /**
     * Every control event carries currPage "lockScreen" plus the item name and goes to
     * TraceUtil.recordSimpleEvent.
     */
    private static void sendStatEvent(int i, String str) {
        AppMethodBeat.i(40683);
        Map hashMap = new HashMap();
        hashMap.put("currPage", "lockScreen");
        hashMap.put("item", str);
        TraceUtil.recordSimpleEvent(i, hashMap);
        AppMethodBeat.o(40683);
    }

    @Override
    public final void toggleLike() {
        AppMethodBeat.i(40684);
        super.toggleLike();
        sendStatEvent(12646, "like");
        AppMethodBeat.o(40684);
    }

    @Override
    public final void rewind15Seconds() {
        AppMethodBeat.i(40685);
        // For a sleep_mode track the 15-second skip is ignored. Only the AppMethodBeat pair is
        // closed before returning.
        if (fetchLikeStatus()) {
            AppMethodBeat.o(40685);
            return;
        }
        super.rewind15Seconds();
        AppMethodBeat.o(40685);
    }

    @Override
    public final void forward15Seconds() {
        AppMethodBeat.i(40686);
        if (fetchLikeStatus()) {
            AppMethodBeat.o(40686);
            return;
        }
        super.forward15Seconds();
        AppMethodBeat.o(40686);
    }

    // true while the current track is of kind "sleep_mode"
    private boolean fetchLikeStatus() {
        AppMethodBeat.i(40687);
        // Returns false when there is no current track.
        PlayableModel currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            boolean equals = TextUtils.equals(currentTrack.getKind(), "sleep_mode");
            AppMethodBeat.o(40687);
            return equals;
        }
        AppMethodBeat.o(40687);
        return false;
    }

    @Override
    public void onMixStart() {
        AppMethodBeat.i(40688);
        super.onMixStart();
        // A new sound starting refreshes the title and cover.
        getCurrentTrackId();
        AppMethodBeat.o(40688);
    }

    @Override
    public void onPlayStart() {
        AppMethodBeat.i(40689);
        super.onPlayStart();
        getCurrentTrackId();
        AppMethodBeat.o(40689);
    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel2) {
        AppMethodBeat.i(40690);
        super.onSoundSwitch(playableModel, playableModel2);
        AppMethodBeat.o(40690);
    }

    @Override
    public void onPlayPause() {
        AppMethodBeat.i(40691);
        super.onPlayPause();
        Track currentTrack = getCurrentTrack();
        // The play-on offer replaces the label only when the track's countdown has run down to
        // exactly 0. Any other remaining time, or no track, leaves the label alone.
        if (currentTrack == null || currentTrack.getCountDownRestTime() != 0) {
            AppMethodBeat.o(40691);
        } else {
            refreshSkipButtons();
            AppMethodBeat.o(40691);
        }
    }

    // offers to play on for the saved count down time (30 minutes by default)
    private void refreshSkipButtons() {
        AppMethodBeat.i(40692);
        if (isActivityAlive()) {
            long countDownTime = SharedPreferencesUtil.getInstance(this).getLong("key_player_count_down_time", -1);
            if (countDownTime < 0) {
                countDownTime = 1800000;
            }
            // Integer division turns milliseconds into whole minutes. For example, 2700000 becomes
            // 45, shown as 再播 45分钟; 90000 truncates to 1.
            countDownTime /= 60000;
            this.countDownView.setText("再播 " + countDownTime + "分钟");
        }
        AppMethodBeat.o(40692);
    }

    @Override
    public void onMixPause() {
        AppMethodBeat.i(40693);
        super.onMixPause();
        // The mix counterpart of onPlayPause: the offer is shown only when a mix track exists and
        // getMixCurPercent reports 0.
        if (getMixPlayTrack2() != null && XmPlayerManager.getInstance(this).getMixCurPercent() == 0) {
            refreshSkipButtons();
        }
        AppMethodBeat.o(40693);
    }

    @Override
    public void onPlayProgress(int i, int i2) {
        AppMethodBeat.i(40694);
        super.onPlayProgress(i, i2);
        Track currentTrack = getCurrentTrack();
        if (currentTrack != null) {
            // Runs on every progress tick, so the label follows the track's countdown rest time,
            // and a negative value hides it.
            updateCountDown(currentTrack.getCountDownRestTime());
        }
        AppMethodBeat.o(40694);
    }

    @Override
    public void onMixProgressUpdate(int i) {
        AppMethodBeat.i(40695);
        if (getMixPlayTrack2() != null) {
            // For mix playback the value from getMixCurPercent is passed to updateCountDown as the
            // rest time.
            updateCountDown(XmPlayerManager.getInstance(this).getMixCurPercent());
        }
        AppMethodBeat.o(40695);
    }

    static {
        AppMethodBeat.i(40697);
        Factory factory = new Factory("LockScreenActivity.java", LockScreenActivity.class);
        // The inflate point is a method-call join point on LayoutInflater. The other two are
        // method-execution points on this activity.
        INFLATE_JOIN_POINT = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 100);
        BACK_PRESSED_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onBackPressed", "com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity", "", "", "", "void"), 448);
        PAUSE_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onPause", "com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity", "", "", "", "void"), 452);
        AppMethodBeat.o(40697);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
