/*
 * Handles taps on the lock screen's countdown label. Each tap is wrapped with a prebuilt join
 * point and routed through ViewClickAspect. onClickBody holds the actual behaviour: when neither
 * the main player nor the mixer is playing and the label shows the 再播 offer written by
 * LockScreenActivity, it resumes playback for the saved countdown time. A mix track is resumed
 * directly on the mix player; otherwise the time is handed on through a local broadcast.
 */
package com.ximalaya.ting.android.openplatform.player.lockscreen;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class CountDownClickListener implements View.OnClickListener {
    /**
     * Built once when the class loads; onClick combines it with this listener and the tapped view
     * on every tap.
     */
    private static final JoinPoint.StaticPart CLICK_JOIN_POINT;
    /**
     * Owning activity. Its countDownView text gates the action, and it serves as the Context for
     * the player, preferences and broadcast lookups.
     */
    final LockScreenActivity activity;

    static {
        AppMethodBeat.i(40614);
        Factory factory = new Factory("LockScreenActivity.java", CountDownClickListener.class);
        CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.openplatform.player.lockscreen.LockScreenActivity$1", "android.view.View", "v", "", "void"), 141);
        AppMethodBeat.o(40614);
    }

    CountDownClickListener(LockScreenActivity activity) {
        this.activity = activity;
    }

    // while paused with the "play on" hint shown, restarts playback with the saved count down time
    static final void onClickBody(CountDownClickListener listener, JoinPoint joinPoint) {
        AppMethodBeat.i(40615);
        PluginAgent.aspectOf().onClick(joinPoint);
        // Both players must be idle and the label must carry the 再播 offer from refreshSkipButtons.
        // While updateCountDown's 定时关闭 text is showing, a tap does nothing here.
        if (!XmPlayerManager.getInstance(listener.activity).isPlaying()
                && !XmPlayerManager.getInstance(listener.activity).isMixerPlaying() && !TextUtils.isEmpty(listener.activity.countDownView.getText())
                && listener.activity.countDownView.getText().toString().contains("再播")) {
            MixTrack mixTrack = listener.activity.getMixPlayTrack2();
            // A negative value means nothing was saved, so the default of -1 becomes 1800000 ms,
            // which is 30 minutes.
            long countDownTime = SharedPreferencesUtil.getInstance(listener.activity).getLong("key_player_count_down_time", -1L);
            if (countDownTime < 0L) {
                countDownTime = 1800000L;
            }
            // For a mix track the delay goes straight to the mix player, which is then restarted.
            // The early return closes the AppMethodBeat pair first, so no broadcast is sent.
            if (mixTrack != null) {
                XmPlayerManager.getInstance(listener.activity).stopMixDelay(countDownTime);
                XmPlayerManager.getInstance(listener.activity).playMixPlayer();
                AppMethodBeat.o(40615);
                return;
            }
            // Without a mix track, the time in milliseconds is handed on within the app through
            // LocalBroadcastManager, under the extra "time".
            Intent intent = new Intent("action_lockscreen_set_countdown_time");
            intent.putExtra("time", countDownTime);
            LocalBroadcastManager.getInstance(listener.activity.getApplicationContext()).sendBroadcast(intent);
        }
        AppMethodBeat.o(40615);
    }

    @Override
    public void onClick(View view) {
        try {
            AppMethodBeat.i(40613);
            JoinPoint joinPoint = Factory.makeJP(CLICK_JOIN_POINT, this, this, view);
            ViewClickAspect.getInstance();
            // The listener, the view and the join point are packed into a closure and passed to
            // ViewClickAspect.aroundClick.
            ViewClickAspect.aroundClick(new LockScreenDismissClosure(new Object[]{this, view, joinPoint}).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(40613);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
