/*
 * A base activity that connects optional playback controls (previous, play/pause, next, 15-second
 * back and forward, and like) to the shared XmPlayerManager and keeps their icons in step with
 * player events. Subclasses pass views in through the setters and fill the protected drawable id
 * fields. A zero id leaves that state's icon unchanged. Clicks go through onClick, which packs the
 * activity, view and join point into a ClickClosure for ViewClickAspect.aroundClick; the closure's
 * run calls dispatchClick, which picks the action by view id. Player and mix-player listeners are
 * added in onResume and removed in onPause, onStop and onDestroy. While a mix track exists,
 * skipping, seeking and liking are blocked.
 */
package com.ximalaya.ting.android.openplatform.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.firework.FireworkAgent;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.AnimationHelper;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IMixPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BasePlayActivity extends Activity implements View.OnClickListener, IMixPlayerStatusListener, IXmPlayerStatusListener {

    // 切面连接点
    private static final JoinPoint.StaticPart ON_PAUSE_JOIN_POINT;

    /**
     * Static description of onClick built in the static block; onClick creates a per-call join
     * point from it, which dispatchClick passes to PluginAgent.
     */
    private static final JoinPoint.StaticPart ON_CLICK_JOIN_POINT;

    /**
     * Drawable set on the play/pause view when playback is not running. Zero makes
     * setPlayPauseIcon skip both the icon change and stopping the loading animation for that
     * state.
     */
    protected int playIconRes;

    /**
     * Drawable for the play/pause view while playing; zero skips the change in the same way as
     * playIconRes.
     */
    protected int pauseIconRes;

    /**
     * Drawable shown on the play/pause view while the loading animation runs after a skip or a
     * track switch. When zero, neither the icon nor the animation is started.
     */
    protected int playPauseActiveRes;

    /**
     * Enabled and disabled icons for the previous button. A zero id also leaves clickability and
     * the click listener unchanged for that state.
     */
    protected int prevEnabledRes;

    protected int prevDisabledRes;

    /**
     * Enabled and disabled icons for the next button, with the same zero rule as the
     * previous-button pair.
     */
    protected int nextEnabledRes;

    protected int nextDisabledRes;

    /**
     * Like icons for an unliked and a liked Track; refreshLikeButton leaves the icon unchanged for
     * a state whose id is zero.
     */
    protected int unlikedRes;

    protected int likedRes;

    /**
     * Only compared with zero. When it is nonzero and a mix track exists, the like view and its
     * background are made invisible. The id itself is never drawn.
     */
    protected int mixLikeHiddenRes;

    /**
     * Seek-back icon for normal playback. updateControls uses mixBack15Res instead while a mix
     * track exists.
     */
    protected int back15Res;

    protected int mixBack15Res;

    /**
     * Seek-forward icon for normal playback; mixNext15Res replaces it while a mix track exists.
     */
    protected int next15Res;

    protected int mixNext15Res;

    /**
     * Control views stay null until their setter runs, and every use checks for null first.
     */
    private View prevView;

    private View playPauseView;

    private View nextView;

    private View back15View;

    private View next15View;

    private View likeView;

    /**
     * Background behind the like view. refreshLikeButton shows or hides it together with the like
     * icon, and it never gets a click listener.
     */
    private View likeBgView;

    static {
        // Builds the two join-point descriptors once when the class loads; onPause and onClick
        // reuse them to create per-call join points.
        AppMethodBeat.i(40880);
        Factory factory = new Factory("BasePlayActivity.java", BasePlayActivity.class);
        ON_PAUSE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onPause", "com.ximalaya.ting.android.openplatform.player.BasePlayActivity", "", "", "",
                        "void"), 239);
        ON_CLICK_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.openplatform.player.BasePlayActivity",
                        "android.view.View", "v", "", "void"), 260);
        AppMethodBeat.o(40880);
    }

    public BasePlayActivity() {
        AppMethodBeat.i(40831);
        AppMethodBeat.o(40831);
    }

    /**
     * set the pre button
     */
    public void setPlayPre(View button) {
        AppMethodBeat.i(40832);
        // A null button is ignored, so a view set earlier stays registered. The activity becomes
        // the listener, and dispatchClick later recognises the view by its id.
        if (null != button) {
            prevView = button;
            prevView.setOnClickListener(this);
        }
        AppMethodBeat.o(40832);
    }

    /**
     * set the play button
     */
    public void setPlayOrPause(View button) {
        AppMethodBeat.i(40833);
        if (null != button) {
            playPauseView = button;
            playPauseView.setOnClickListener(this);
        }
        AppMethodBeat.o(40833);
    }

    /**
     * set the next button
     */
    public void setPlayNext(View button) {
        AppMethodBeat.i(40834);
        if (null != button) {
            nextView = button;
            nextView.setOnClickListener(this);
        }
        AppMethodBeat.o(40834);
    }

    /**
     * set the back15Seconds button
     */
    public void setPlayBack15Second(View button) {
        AppMethodBeat.i(40835);
        if (null != button) {
            back15View = button;
            back15View.setOnClickListener(this);
        }
        AppMethodBeat.o(40835);
    }

    /**
     * set the next15Seconds button
     */
    public void setPlayNext15Second(View button) {
        AppMethodBeat.i(40836);
        if (null != button) {
            next15View = button;
            next15View.setOnClickListener(this);
        }
        AppMethodBeat.o(40836);
    }

    /**
     * set the like button
     */
    public void setLike(View button) {
        AppMethodBeat.i(40837);
        if (null != button) {
            likeView = button;
            likeView.setOnClickListener(this);
        }
        AppMethodBeat.o(40837);
    }

    /**
     * Unlike the other setters, this one attaches no click listener; the view is only shown or
     * hidden by refreshLikeButton.
     */
    public void setLikeBg(View view) {
        if (null != view) {
            likeBgView = view;
        }
    }

    /**
     * Returns 0 when there is no current sound or the current sound is not a Track.
     */
    private long getCurrentTrackId() {
        AppMethodBeat.i(40838);
        Track track = getCurrentTrack();
        long trackId = track == null ? 0 : track.getDataId();
        AppMethodBeat.o(40838);
        return trackId;
    }

    /**
     * Asks the server whether the current Track is liked, stores the answer on the Track and
     * redraws the like button. It sends no request when logged out, when a mix track exists or
     * when no Track is current.
     */
    private void fetchLikeStatus() {
        AppMethodBeat.i(40839);
        // 混播不用求like
        if (!AccountManager.isLoggedIn()) {
            AppMethodBeat.o(40839);
            return;
        }
        if (null != getMixPlayTrack2()) {
            AppMethodBeat.o(40839);
            return;
        }
        if (null == getCurrentTrack()) {
            AppMethodBeat.o(40839);
            return;
        }
        // The type value 2 is the same one toggleLike sends and puts in its broadcast.
        CommonRequestM.isLike(getCurrentTrackId(), 2, new IDataCallBack<Boolean>() {
            @Override
            public final void onSuccess(Boolean liked) {
                AppMethodBeat.i(40978);
                if (null != liked) {
                    // The Track is read again inside the callback, so the answer is written to
                    // whichever Track is current when the response arrives. A null answer changes
                    // nothing.
                    Track track = getCurrentTrack();
                    if (null != track) {
                        track.setLike(liked);
                        refreshLikeButton();
                    }
                }
                AppMethodBeat.o(40978);
            }

            @Override
            public final void onError(int code, String message) {
                // no-op
            }
        });
        AppMethodBeat.o(40839);
    }

    @Override
    public void onResume() {
        AppMethodBeat.i(40840);
        Logger.log("AbstractBasePlayActivity", getClass().getSimpleName() + ": onResume");
        super.onResume();
        fetchLikeStatus();
        XmPlayerManager.getInstance(this).addPlayerStatusListener(this);
        XmPlayerManager.getInstance(this).addMixPlayerStatusListener(this);
        updateControls();
        AppMethodBeat.o(40840);
    }

    /**
     * Full redraw of the skip buttons, play/pause icon, like button and seek icons. It does
     * nothing once the activity is finishing or destroyed, and it is public so subclasses can
     * force a refresh.
     */
    public void updateControls() {
        AppMethodBeat.i(40841);

        if (!isActivityAlive()) {
            AppMethodBeat.o(40841);
            return;
        }

        refreshSkipButtons();

        XmPlayerManager playerManager = XmPlayerManager.getInstance(this);
        setPlayPauseIcon(null != playerManager && playerManager.isPlaying());

        refreshLikeButton();

        XmPlayerManager.getInstance(this).getPlayCurrPositon();
        XmPlayerManager.getInstance(this).getDuration();

        // Seek icons depend on the mode: mix icons when a mix track exists, normal ones otherwise.
        // A zero id keeps whatever icon is already set.
        if (null != getMixPlayTrack2()) {
            if (0 != mixBack15Res) {
                setIconResource(back15View, mixBack15Res);
            }
            if (0 != mixNext15Res) {
                setIconResource(next15View, mixNext15Res);
            }
        } else {
            if (0 != back15Res) {
                setIconResource(back15View, back15Res);
            }
            if (0 != next15Res) {
                setIconResource(next15View, next15Res);
            }
        }
        AppMethodBeat.o(40841);
    }

    @Override
    public void onPause() {
        AppMethodBeat.i(40842);
        // The join point is created and given to FireworkAgent before super.onPause runs. The
        // listeners are then removed, so player callbacks stop reaching this activity until
        // onResume adds them again.
        JoinPoint joinPoint = Factory.makeJP(ON_PAUSE_JOIN_POINT, this, this);
        FireworkAgent.ensureContainer(joinPoint);
        super.onPause();
        XmPlayerManager.getInstance(this).removePlayerStatusListener(this);
        XmPlayerManager.getInstance(this).removeMixPlayerStatusListener(this);
        AppMethodBeat.o(40842);
    }

    @Override
    protected void onStop() {
        AppMethodBeat.i(40843);
        super.onStop();
        // Repeats the listener removal done in onPause.
        XmPlayerManager.getInstance(this).removePlayerStatusListener(this);
        XmPlayerManager.getInstance(this).removeMixPlayerStatusListener(this);
        AppMethodBeat.o(40843);
    }

    @Override
    protected void onDestroy() {
        AppMethodBeat.i(40844);
        super.onDestroy();
        // Repeats the listener removal once more as the activity is destroyed.
        XmPlayerManager.getInstance(this).removePlayerStatusListener(this);
        XmPlayerManager.getInstance(this).removeMixPlayerStatusListener(this);
        AppMethodBeat.o(40844);
    }

    /**
     * Click handling reached through ClickClosure.run. It reports the join point to PluginAgent,
     * then checks the clicked view's id against each registered control in a fixed order and runs
     * only the first match. If two controls share an id, the earlier branch wins.
     */
    static final void dispatchClick(BasePlayActivity activity, View v, JoinPoint joinPoint) {
        AppMethodBeat.i(40881);
        PluginAgent.aspectOf().onClick(joinPoint);
        int id = v.getId();
        if (null != activity.prevView && id == activity.prevView.getId()) {
            activity.playPrevious();
        } else if (null != activity.playPauseView && id == activity.playPauseView.getId()) {
            // Play/pause picks the mix or the normal player by whether a mix track exists, then
            // pauses or starts based on that player's own playing state.
            XmPlayerManager player = XmPlayerManager.getInstance(activity);
            if (null != player) {
                if (null != player.getMixPlayTrack()) {
                    if (player.isMixerPlaying()) {
                        activity.pauseMixPlayback(player);
                    } else {
                        activity.startMixPlayback(player);
                    }
                } else {
                    if (player.isPlaying()) {
                        activity.pausePlayback(player);
                    } else {
                        activity.startPlayback(player);
                    }
                }
            }


        } else if (null != activity.nextView && id == activity.nextView.getId()) {
            activity.playNext();
        } else if (null != activity.likeView && id == activity.likeView.getId()) {
            // 混播不用求like
            if (null != activity.getMixPlayTrack2()) {
                AppMethodBeat.o(40881);
                return;
            }
            // 先判断登陆状态
            activity.toggleLike();
        } else if (null != activity.back15View && id == activity.back15View.getId()) {
            // 混播不支持快进
            if (null != activity.getMixPlayTrack2()) {
                AppMethodBeat.o(40881);
                return;
            }
            // Seeking is also refused in mix mode, so only normal playback reaches seekRelative.
            activity.rewind15Seconds();

        } else if (null != activity.next15View && id == activity.next15View.getId()) {
            // 混播不支持快进
            if (null != activity.getMixPlayTrack2()) {
                AppMethodBeat.o(40881);
                return;
            }
            activity.forward15Seconds();
        }
        AppMethodBeat.o(40881);
    }

    @Override
    public void onClick(View v) {
        try {
            AppMethodBeat.i(40845);
            JoinPoint joinPoint = Factory.makeJP(ON_CLICK_JOIN_POINT, this, this, v);
            // 通过点击切面分发点击事件
            ViewClickAspect.getInstance();
            Object[] state = {this, v, joinPoint};
            ViewClickAspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(40845);
        } catch (Throwable throwable) {
            // rethrow always throws, so this throw statement is never reached. It only gives the
            // catch block a statement that ends the method.
            throw rethrow(throwable);
        }
    }

    /**
     * Flips the current Track's like flag on the server. It does nothing when logged out or when
     * no Track is current. Mix mode is blocked by dispatchClick before this is called, not here.
     */
    public void toggleLike() {
        AppMethodBeat.i(40846);
        if (!AccountManager.isLoggedIn()) {
            AppMethodBeat.o(40846);
            return;
        }

        final Track track = getCurrentTrack();
        if (null != track) {
            // Sends the inverse of the current flag. The flag of this track only changes when the
            // request reports success, and then takes the value that was sent.
            final boolean isLike = !track.isLike();
            // Flag and id are captured at click time, so the callback and the broadcast refer to
            // the Track that was clicked even if playback moves on.
            final long likeId = track.getDataId();
            CommonRequestM.toLikeOrUnLike(likeId, 2, isLike, new IDataCallBack<Boolean>() {
                @Override
                public final void onSuccess(Boolean liked) {
                    AppMethodBeat.i(40041);
                    // Only a non-null true response counts as success. A false response or an
                    // error leaves the flag, the playlist entry and the icon unchanged.
                    if (null != liked && liked) {
                        track.setLike(isLike);
                        // 更新播放列表中该节目的like状态
                        XmPlayerManager.getInstance(BasePlayActivity.this).updateTrackInPlayList(track);
                        refreshLikeButton();

                        // 发送广播，通知锁屏更新其收藏状态
                        Intent intent = new Intent("action_lockscreen_set_like");
                        // Extras carry the new flag, the track id and the same type value 2 used
                        // in the request.
                        intent.putExtra("isLike", isLike);
                        intent.putExtra("likeId", likeId);
                        intent.putExtra("type", 2);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                    AppMethodBeat.o(40041);
                }

                @Override
                public final void onError(int code, String message) {
                    // no-op
                }
            });
        }
        AppMethodBeat.o(40846);
    }

    /**
     * Both seek wrappers delegate to seekRelative; true means backward and false means forward.
     */
    public void rewind15Seconds() {
        AppMethodBeat.i(40847);
        seekRelative(true);
        AppMethodBeat.o(40847);
    }

    public void forward15Seconds() {
        AppMethodBeat.i(40848);
        seekRelative(false);
        AppMethodBeat.o(40848);
    }

    /**
     * Does nothing at index 0, the first item. Otherwise it asks for the previous sound and starts
     * the loading indicator, which stays until a later setPlayPauseIcon call, for example from
     * onPlayStart, stops it.
     */
    public void playPrevious() {
        AppMethodBeat.i(40849);
        XmPlayerManager player = XmPlayerManager.getInstance(this);
        if (null != player) {
            if (0 == player.getCurrentIndex()) {
                AppMethodBeat.o(40849);
                return;
            }
            player.playPre();
            // 已经发起播放，显示加载状态
            setPlayPauseEnabled(true);
        }
        AppMethodBeat.o(40849);
    }

    /**
     * The icon changes at once instead of waiting for onPlayStart, which later sets the same icon
     * again.
     */
    public void startPlayback(XmPlayerManager player) {
        AppMethodBeat.i(40850);
        if (null == player) {
            AppMethodBeat.o(40850);
            return;
        }
        player.play();
        setPlayPauseIcon(true);
        AppMethodBeat.o(40850);
    }

    /**
     * Same as startPlayback but for the mix player; onMixStart later sets the same icon.
     */
    public void startMixPlayback(XmPlayerManager player) {
        AppMethodBeat.i(40851);
        if (null == player) {
            AppMethodBeat.o(40851);
            return;
        }
        player.playMixPlayer();
        setPlayPauseIcon(true);
        AppMethodBeat.o(40851);
    }

    /**
     * Shows the play icon immediately, which also stops any loading animation.
     */
    public void pausePlayback(XmPlayerManager player) {
        AppMethodBeat.i(40852);
        if (null == player) {
            AppMethodBeat.o(40852);
            return;
        }
        player.pause();
        setPlayPauseIcon(false);
        AppMethodBeat.o(40852);
    }

    public void pauseMixPlayback(XmPlayerManager player) {
        AppMethodBeat.i(40853);
        if (null == player) {
            AppMethodBeat.o(40853);
            return;
        }
        player.pauseMixPlayer();
        setPlayPauseIcon(false);
        AppMethodBeat.o(40853);
    }

    /**
     * Stops at the last item. For example, with 5 items and current index 4, 4 + 1 == 5, so
     * nothing happens.
     */
    public void playNext() {
        AppMethodBeat.i(40854);
        XmPlayerManager player = XmPlayerManager.getInstance(this);
        if (null != player) {
            if ((player.getCurrentIndex() + 1 == player.getPlayListSize())) {
                AppMethodBeat.o(40854);
                return;
            }
            player.playNext();
            // 已经发起播放，显示加载状态
            setPlayPauseEnabled(true);
        }
        AppMethodBeat.o(40854);
    }

    /**
     * With a mix track both skip buttons are disabled whatever the playlist holds. With no current
     * Track the buttons keep their last state.
     */
    private void refreshSkipButtons() {
        AppMethodBeat.i(40855);
        if (null != getMixPlayTrack2()) {
            setNextEnabled(false);
            setPrevEnabled(false);
            AppMethodBeat.o(40855);
            return;
        }

        if (null != getCurrentTrack()) {
            updateSkipButtonsState();
        }
        AppMethodBeat.o(40855);
    }

    /**
     * Enables each button from the player's own hasNextSound and hasPreSound answers.
     */
    private void updateSkipButtonsState() {
        AppMethodBeat.i(40856);

        XmPlayerManager player = XmPlayerManager.getInstance(this);
        if (player == null) {
            AppMethodBeat.o(40856);
            return;
        }

        boolean hasNext = player.hasNextSound();
        boolean hasPrevious = player.hasPreSound();

        setNextEnabled(hasNext);
        setPrevEnabled(hasPrevious);
        AppMethodBeat.o(40856);
    }

    // 根据传入状态设置播放按钮的样式
    private void setPlayPauseIcon(boolean isPlaying) {
        AppMethodBeat.i(40857);
        if (null == playPauseView) {
            AppMethodBeat.o(40857);
            return;
        }

        // Each branch stops the loading animation first, so any status callback that sets the icon
        // also ends the animation started by a skip or a switch. If the id for that state is zero,
        // neither happens.
        if (isPlaying && 0 != pauseIconRes) {
            setPlayPauseEnabled(false);
            setIconResource(playPauseView, pauseIconRes);
        } else if (!isPlaying && 0 != playIconRes) {
            setPlayPauseEnabled(false);
            setIconResource(playPauseView, playIconRes);
        }
        AppMethodBeat.o(40857);
    }

    // loading
    private void setPlayPauseEnabled(boolean enabled) {
        AppMethodBeat.i(40858);
        if (null == playPauseView) {
            AppMethodBeat.o(40858);
            return;
        }

        // With true, the active icon is set and the loading animation starts, but only when
        // playPauseActiveRes is nonzero. With false, the animation always stops and the icon is
        // left alone.
        if (enabled && 0 != playPauseActiveRes) {
            setIconResource(playPauseView, playPauseActiveRes);
            AnimationHelper.startLoading(this, playPauseView);
            // 没启动之前 转圈
        } else if (!enabled) {
            AnimationHelper.stopLoading(playPauseView);
        }
        AppMethodBeat.o(40858);
    }

    // 是否允许play pre
    private void setPrevEnabled(boolean enabled) {
        AppMethodBeat.i(40859);
        if (null == prevView) {
            AppMethodBeat.o(40859);
            return;
        }

        // Disabling removes the click listener as well as clickability, so a disabled button
        // produces no clicks; enabling registers this activity again. A zero id for the requested
        // state leaves the view untouched.
        if (enabled && 0 != prevEnabledRes) {
            setIconResource(prevView, prevEnabledRes);
            prevView.setClickable(true);
            prevView.setOnClickListener(this);
        } else if (!enabled && 0 != prevDisabledRes) {
            setIconResource(prevView, prevDisabledRes);
            prevView.setClickable(false);
            prevView.setOnClickListener(null);
        }
        AppMethodBeat.o(40859);
    }

    // 是否允许play next
    private void setNextEnabled(boolean enabled) {
        AppMethodBeat.i(40860);
        if (null == nextView) {
            AppMethodBeat.o(40860);
            return;
        }
        // Same enable and disable rules as setPrevEnabled, applied to the next button.
        if (enabled && 0 != nextEnabledRes) {
            setIconResource(nextView, nextEnabledRes);
            nextView.setClickable(true);
            nextView.setOnClickListener(this);
        } else if (!enabled && 0 != nextDisabledRes) {
            setIconResource(nextView, nextDisabledRes);
            nextView.setClickable(false);
            nextView.setOnClickListener(null);
        }
        AppMethodBeat.o(40860);

    }

    // 更新like图标的样式
    public final void refreshLikeButton() {
        AppMethodBeat.i(40861);
        if (null == likeView) {
            AppMethodBeat.o(40861);
            return;
        }

        // 混播模式下无收藏功能
        if (null != getMixPlayTrack2()) {
            // In mix mode the like views are hidden only when mixLikeHiddenRes is nonzero;
            // otherwise they are left as they were.
            if (0 != mixLikeHiddenRes) {
                likeView.setVisibility(View.INVISIBLE);
                likeBgView.setVisibility(View.INVISIBLE);
            }
            AppMethodBeat.o(40861);
            return;
        }

        // No current Track, for example before anything is loaded, leaves the icon as it was.
        Track track = getCurrentTrack();
        if (null == track) {
            AppMethodBeat.o(40861);
            return;
        }

        // Liked and unliked each need a nonzero id. The background view is made visible in either
        // case.
        if (null != track && track.isLike() && 0 != likedRes) {
            // 已收藏
            likeBgView.setVisibility(View.VISIBLE);
            setIconResource(likeView, likedRes);
            // 未收藏或者未加载
        } else if ((null != track && !track.isLike() && 0 != unlikedRes)) {
            likeBgView.setVisibility(View.VISIBLE);
            setIconResource(likeView, unlikedRes);
        }
        AppMethodBeat.o(40861);
    }

    public final boolean isActivityAlive() {
        AppMethodBeat.i(40862);
        if (isFinishing()) {
            AppMethodBeat.o(40862);
            return false;
        }
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices rely on
        // isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            AppMethodBeat.o(40862);
            return false;
        }
        AppMethodBeat.o(40862);
        return true;
    }

    /**
     * ImageViews get the id as their image and any other View gets it as its background. Null
     * views and zero ids are ignored, so callers may pass unset fields.
     */
    private static void setIconResource(View view, int iconResId) {
        AppMethodBeat.i(40863);
        if (null != view && 0 != iconResId) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageResource(iconResId);
            } else {
                view.setBackgroundResource(iconResId);
            }
        }
        AppMethodBeat.o(40863);
    }

    /**
     * Null means normal playback. The mix-mode checks in this class call this method, except the
     * play/pause branch of dispatchClick and onPlayProgress, which ask the player directly.
     */
    public final MixTrack getMixPlayTrack2() {
        AppMethodBeat.i(40864);
        if (XmPlayerManager.getInstance(this) != null) {
            MixTrack mixTrack = XmPlayerManager.getInstance(this).getMixPlayTrack();
            AppMethodBeat.o(40864);
            return mixTrack;
        }
        AppMethodBeat.o(40864);
        return null;
    }

    /**
     * Returns null when the current sound is not a Track, so other playable models get no like or
     * skip-button handling.
     */
    public final Track getCurrentTrack() {
        AppMethodBeat.i(40865);
        if (XmPlayerManager.getInstance(this) != null && XmPlayerManager.getInstance(this).getCurrSound() instanceof Track) {
            Track track = (Track) XmPlayerManager.getInstance(this).getCurrSound();
            AppMethodBeat.o(40865);
            return track;
        }
        AppMethodBeat.o(40865);
        return null;
    }

    // 快进快退
    private void seekRelative(final boolean isBack15Seconds) {
        AppMethodBeat.i(40866);
        XmPlayerManager player = XmPlayerManager.getInstance(this);
        if (null == player) {
            AppMethodBeat.o(40866);
            return;
        }

        int duration = player.getDuration();
        int position = player.getPlayCurrPositon();
        // The offset is 15000 in either direction, clamped to [0, duration]. Backward from 8000
        // gives -7000, clamped to 0. Forward from 170000 with duration 180000 gives 185000,
        // clamped to 180000.
        int realProgress = position + (isBack15Seconds ? -15000 : 15000);
        if (realProgress < 0) {
            realProgress = 0;
        }
        if (realProgress > duration) {
            realProgress = duration;
        }
        player.seekTo(realProgress);
        AppMethodBeat.o(40866);
    }

    @Override
    public void onMixStart() {
        AppMethodBeat.i(40867);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40867);
            return;
        }

        refreshSkipButtons();
        setPlayPauseIcon(true);
        AppMethodBeat.o(40867);
    }

    @Override
    public void onMixStatusChanged(double progress, long expectedOverheadSeconds, String remainingUnits) {
        // no-op
    }

    @Override
    public void onMixProgressUpdate(int position) {
    }

    @Override
    public void onMixSoundComplete(double progress) {
        // no-op
    }

    @Override
    public void onMixPause() {
        AppMethodBeat.i(40868);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40868);
            return;
        }

        setPlayPauseIcon(false);
        AppMethodBeat.o(40868);
    }

    @Override
    public void onMixStop() {
        AppMethodBeat.i(40869);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40869);
            return;
        }
        setPlayPauseIcon(false);
        AppMethodBeat.o(40869);
    }

    @Override
    public void onMixComplete() {
        AppMethodBeat.i(40870);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40870);
            return;
        }
        setPlayPauseIcon(false);
        AppMethodBeat.o(40870);
    }

    @Override
    public void onMixError(String exceptionCode, int what, String exceptionMessage) {
        AppMethodBeat.i(40871);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40871);
            return;
        }
        setPlayPauseIcon(false);
        AppMethodBeat.o(40871);
    }

    @Override
    public void onPlayStart() {
        AppMethodBeat.i(40872);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40872);
            return;
        }

        refreshSkipButtons();
        setPlayPauseIcon(true);
        refreshLikeButton();
        AppMethodBeat.o(40872);
    }

    @Override
    public void onPlayPause() {
        AppMethodBeat.i(40873);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40873);
            return;
        }
        setPlayPauseIcon(false);
        refreshSkipButtons();
        AppMethodBeat.o(40873);
    }

    @Override
    public void onPlayStop() {
        AppMethodBeat.i(40874);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40874);
            return;
        }

        setPlayPauseIcon(false);
        AppMethodBeat.o(40874);
    }

    @Override
    public void onSoundPlayComplete() {
        AppMethodBeat.i(40875);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40875);
            return;
        }

        setPlayPauseIcon(false);
        AppMethodBeat.o(40875);
    }

    @Override
    public boolean onError(XmPlayerException exception) {
        AppMethodBeat.i(40878);
        if (null != exception) {
            exception.printStackTrace();
        }
        if (isActivityAlive()) {
            setPlayPauseIcon(false);
        }
        AppMethodBeat.o(40878);
        return false;
    }

    @Override
    public void onSoundPrepared() {
        // no-op
    }

    @Override
    public void onSoundSwitch(PlayableModel last, PlayableModel current) {
        AppMethodBeat.i(40876);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40876);
            return;
        }

        if (null == current) {
            AppMethodBeat.o(40876);
            return;
        }

        setPlayPauseEnabled(true);
        fetchLikeStatus();
        refreshSkipButtons();
        AppMethodBeat.o(40876);
    }

    @Override
    public void onBufferingStart() {
        // no-op
    }

    @Override
    public void onBufferingStop() {
        // no-op
    }

    @Override
    public void onBufferProgress(int percent) {
        // no-op
    }

    @Override
    public void onPlayProgress(int currentPositionMs, int durationMs) {
        AppMethodBeat.i(40877);
        if (!isActivityAlive()) {
            AppMethodBeat.o(40877);
            return;
        }
        // 混播模式下不更新进度
        if (null != XmPlayerManager.getInstance(this).getMixPlayTrack()) {
            AppMethodBeat.o(40877);
            return;
        }
        AppMethodBeat.o(40877);
    }

    /**
     * Casts to the unchecked type parameter T, so checked exceptions leave onClick without being
     * wrapped or declared. It always throws and never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
