/*
 * Full contract of a video controller. It joins the media controller and the player's prepared,
 * completion, error, info and resolution-change callbacks with network notices, the state context
 * and the state event listener. On top of these it adds setup, display toggles and playback
 * commands for its owner.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.KeyEvent;

import com.ximalaya.ting.android.xmplaysdk.MediaController;
import com.ximalaya.ting.android.xmplaysdk.video.ProxyManager;
import com.ximalaya.ting.android.xmplaysdk.video.player.IVideoPlayStatusListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IVideoController extends MediaController, IMediaPlayer.OnPreparedListener,
        ProxyManager.NetworkListener, IControllerStateContext, IStateEventListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnResolutionChangeListener {
    void customOnConfigurationChanged(Configuration configuration);

    void restart();

    void changeResolution(int recommendResolution);

    boolean isPauseByUser();

    void setVideoPortrait(boolean isPortrait);

    boolean dispatchKeyEvent(KeyEvent event);

    void setVideoSource(VideoSource arrayList);

    void setAllowUseMobileNetwork(boolean allowUseMobileNetwork);

    void setLyric(String lyric);

    void shouldShowNextBtn(boolean show);

    void setHasNext(boolean hasNext);

    void setTitle(String title);

    void showBuyView(boolean buy);

    void showPortraitShareView(boolean show);

    void showTopShareView(boolean show);

    void showBuyVipView(boolean buyVip);

    void setIntercept(boolean isIntercept);

    void setInterceptBackUpBtn(boolean isIntercept);

    void setMuteBtn(boolean mute, boolean isLiveVideo);

    void showBackBtn(boolean show);

    void showRestartView(boolean show);

    /**
     * Lets the owner supply the factory whose builders return IControllerState objects for the
     * transitions above.
     */
    void setStateFactory(IControllerStateFactory stateFactory);

    void showMoreBtn(boolean show);

    void showShareBtn(boolean show);

    /**
     * Takes the same pair as goToSyncSoundHintState in the state context: a count and a smooth
     * flag.
     */
    void showSyncHintView(int pendingDecodeSyncBlocks, boolean isSmooth);

    void showNextHint(String nextTrackTitle);

    /**
     * A single status listener setter, whereas VideoView keeps a list of them.
     */
    void setPlayStateListener(IVideoPlayStatusListener listener);

    void showPlayAudioView(boolean isVideoFragmentFreeFlowVip);

    /**
     * Playback commands declared alongside the MediaController methods that are also inherited.
     */
    void pause();

    void start();

    void stop();

    void seekToPosition(int position);

    void setFullScreen(boolean isFullScreen, boolean onlySetFullScreen);

    void setOutsideEndingBitmap(boolean easeOut, Bitmap bm);
}
