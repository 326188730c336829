/*
 * Wraps a single IMediaPlayer from SimpleMediaPlayerFactory behind an integer state machine held
 * in mState, and plays one URL at a time. onCreateService must run first: it builds the
 * SimplePlayerListenerProxy, registers this object as one of its status listeners, and creates the
 * main-looper progress handler. Player callbacks go to the proxy, which calls back into
 * onPrepared, onError, onSeekComplete and the other listener methods here. start either prepares a
 * fresh player, ignores a repeat request, or resumes the current one. A polling Handler reports
 * progress and treats playback as complete once the position stays near the duration for several
 * ticks.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.service;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.AudioUtils;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.SimplePlayerListenerProxy;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.IMediaPlayer;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.SimpleMediaPlayerFactory;

/**
 * Instances come only from createService, because the constructor is private.
 */
public class SimplePlayerService implements ISimplePlayerService {
    /**
     * The URL handed to the current player in realStart; start compares it with mPlayUrl to decide
     * whether the existing player can be reused.
     */
    private String mPreparingUrl;
    private static final String TAG = "SimplePlayerService";
    private boolean mPausedByOutside;
    /**
     * Set only through setState; 1 is the value isPreparing tests, 6 is set by pause, 7 by stop, 9
     * by a seek and 11 on errors.
     */
    private int mState = 0;
    private String mPlayUrl;
    private boolean mLooping;
    private IMediaPlayer mMediaPlayer;
    private int mStartPosition;
    /**
     * Despite the name, holds the last positive duration seen by getDuration, and is cleared to 0
     * by reset, realStart and stop.
     */
    private long mCurrentPosition;
    private int mBufferedPrescent;
    private SimplePlayerListenerProxy mListenerProxy;
    /**
     * Static and not final, so setProgressFrequency changes the polling interval for every
     * instance; it is also the end-of-track tolerance in checkLastCount.
     */
    private static int PROGRESS_MSG_DELAY = 1000;
    private static final int EVENT_PROGRESS_UPDATE = 0;
    private ProgressHandler mHandler;
    /**
     * True when pause happened while preparing; while it is set, onError ignores errors.
     */
    private boolean mPreparingToPause;
    private boolean mPaused;
    /**
     * A seek requested during preparing, applied in onPrepared; start sets it to -1 so that
     * onPrepared skips it.
     */
    private int mLastSeekPosition;
    /**
     * True only while onSeekComplete calls start, so that start takes its resume branch instead of
     * preparing again.
     */
    private boolean mResumePlayAfterSeekCompleted;
    /**
     * Captured by pause so that a resume from a pause during buffering (state 4) returns to state
     * 4 rather than 3.
     */
    private int mStateBeforePause = 0;
    private SimplePlayerService(){

    }

    public static ISimplePlayerService createService(){
        return new SimplePlayerService();
    }
    @Override
    public IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public void onCreateService() {
        // The proxy has to exist before the next call, because addPlayerStatusListener does
        // nothing while mListenerProxy is null.
        if (mListenerProxy == null) {
            mListenerProxy = new SimplePlayerListenerProxy(this);
        }
        addPlayerStatusListener(this);
        // pause, stop and the progress methods dereference mHandler and mListenerProxy, so they
        // fail if called before this method.
        mHandler = new ProgressHandler(Looper.getMainLooper());
        mLooping = false;
    }

    private void setState(int state) {
        mState = state;
    }

    private IMediaPlayer createMediaPlayer() {
        // reset clears mStartPosition, so it is saved first and restored after the old player is
        // released.
        int startPosition = mStartPosition;
        reset();
        mStartPosition = startPosition;
        IMediaPlayer mediaPlayer = SimpleMediaPlayerFactory.INS.createPlayer();
        registMediaPlayerListener(mediaPlayer);
        mediaPlayer.setLooping(mLooping);
        setState(0);
        return mediaPlayer;
    }

    private void registMediaPlayerListener(IMediaPlayer mediaPlayer) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(mListenerProxy);
            mediaPlayer.setOnPreparedListener(mListenerProxy);
            mediaPlayer.setOnInfoListener(mListenerProxy);
            mediaPlayer.setOnCompletionListener(mListenerProxy);
            mediaPlayer.setOnErrorListener(mListenerProxy);
            mediaPlayer.setOnSeekCompleteListener(mListenerProxy);
        }
    }

    @Override
    public int getBufferedPercent() {
        return mBufferedPrescent;
    }

    @Override
    public long getCurrentPosition() {
        if (null != mMediaPlayer) {
            return mMediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public String getDataSource() {
        return mPlayUrl;
    }

    @Override
    public long getDuration() {
        if (null != mMediaPlayer) {
            long duration = mMediaPlayer.getDuration();
            // A zero or negative duration, such as before preparation, leaves the cached value in
            // place, so the method returns 0 after a reset.
            if (0 < duration) {
                mCurrentPosition = duration;
            }
            return mCurrentPosition;
        }
        return 0;
    }

    @Override
    public int getMediaPlayerState() {
        return mState;
    }

    @Override
    public int getStartPosition() {
        return mStartPosition;
    }

    @Override
    public float getVolume() {
        // Reads the system music volume through the player service context, not the level last
        // passed to setVolume.
        return AudioUtils.getMusicVolume(XmPlayerService.getPlayerSrvice().getApplicationContext());
    }

    @Override
    public boolean isPlaying() {
        return null != mMediaPlayer && mMediaPlayer.isPlaying();
    }

    public boolean isPaused(){
        return mPaused;
    }


    public boolean isPreparing(){
        return mState == 1;
    }

    private int mLastCount = 0;

    /**
     * True after more than 10 consecutive near-end ticks; at the default 1000 ms interval, that is
     * about 11 seconds.
     */
    private boolean checkLastPosition() {
        return mLastCount > 10;
    }

    @Override
    public void pause() {
        Log.i(TAG, "pause: begin -- url " + mPreparingUrl);
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.pause();
                // If pause throws, mPaused stays false, but the state still becomes 6 and
                // listeners are still told of the pause.
                mPaused = true;
            } catch (Throwable e) {
                Log.e(TAG, "pause: " + e.getMessage());
            }
        }
        // A pause during preparing is remembered so that onError and onSeekComplete can treat that
        // player differently.
        if(mState == 1){
            mPreparingToPause = true;
        }else{
            mPreparingToPause = false;
        }
        mStateBeforePause = mState;
        setState(6);

        mListenerProxy.notifyPause(getDataSource());
        Log.i(TAG, "pause: end -- url " + mPreparingUrl);
    }

    @Override
    public void setProgressFrequency(int frequency) {
        // Also sets the near-end tolerance used by checkLastCount, for example 500 means within
        // 500 ms of the duration.
        PROGRESS_MSG_DELAY = frequency;
    }

    @Override
    public synchronized void reset() {
        Log.i(TAG, "reset: begin -- url " + getDataSource());
        mStartPosition = 0;
        mCurrentPosition = 0;
        mPausedByOutside = false;
        setState(0);
        mPreparingToPause = false;
        mPaused = false;
        if(mMediaPlayer != null){
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        Log.i(TAG, "reset: end -- url " + getDataSource());
    }


    @Override
    public void seekTo(int i) {
        // While state is 1, the position is only stored for onPrepared; with no player, the
        // request is dropped.
        if (mMediaPlayer != null && mState == 1) {
            mLastSeekPosition = i;
        } else if (mMediaPlayer != null) {
            mMediaPlayer.seekTo(i);
            // State 9 tells onSeekComplete to resume playback when the player is not already
            // playing.
            setState(9);
        }
    }

    @Override
    public void setDataSource(String url) {
        setDataSource(url, new Bundle());
    }

    @Override
    public void setDataSource(String url, Bundle ext) {
        // Only stores the URL; nothing plays until start, which sees the change because it no
        // longer matches mPreparingUrl.
        mPlayUrl = url;
    }

    @Override
    public void setLooping(boolean doit) {
        mLooping = doit;
        if (null != mMediaPlayer) {
            // New players also receive this flag in createMediaPlayer, and looping disables the
            // near-end completion check.
            mMediaPlayer.setLooping(mLooping);
        }
    }

    @Override
    public boolean isLooping() {
        return mLooping;
    }

    @Override
    public void setSpeed(float speed) {
        if (mMediaPlayer != null) {
            // Speed and volume are applied only to the current player and are not stored, so a
            // player created later by realStart starts without them.
            mMediaPlayer.setSpeed(speed);
        }
    }


    @Override
    public void setStartPosition(int position) {
        Log.i(TAG, "setStartPosition: " + position);
        mStartPosition = position;
    }

    @Override
    public void setVolume(float volume) {
        setVolume(volume, volume);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        Log.i(TAG, "setVolume: l " + leftVolume + " r " + rightVolume);
        if (null != mMediaPlayer) {
            mMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void start() {
        Log.i(TAG, "start: begin url " + getDataSource());
        mPausedByOutside = false;
        mPreparingToPause = false;
        // With an empty URL, only the two flags above are cleared and nothing else changes.
        if(!TextUtils.isEmpty(mPlayUrl)){
            // A second start for the URL already being prepared is ignored, so preparation does
            // not restart.
            if(isPreparing() && mMediaPlayer != null && TextUtils.equals(mPlayUrl,mPreparingUrl)){
                Log.w(TAG, "start: play the same url " + mPreparingUrl);
            }else if(!((isPaused() || mResumePlayAfterSeekCompleted) && !TextUtils.isEmpty(mPlayUrl) && mMediaPlayer != null && TextUtils.equals(mPlayUrl,mPreparingUrl))){
                mLastSeekPosition = -1;
                realStart();
            }else{
                Log.w(TAG, "start: resume play after seek complete");
                mListenerProxy.notifyStart(mPlayUrl);
                mMediaPlayer.start();

                // The saved state is cleared only when it is 4; any other value stays until the
                // next pause overwrites it.
                if(mStateBeforePause == 4){
                    setState(4);
                    mStateBeforePause = 0;//消耗掉
                }else{
                    setState(3);
                }
                sendProgressUpdateMsg();
                mPaused = false;
            }
        }
        Log.i(TAG, "start: end url " + getDataSource());
    }

    private void realStart() {
        mCurrentPosition = 0;
        // createMediaPlayer resets and releases any previous player, so there is never more than
        // one player.
        mMediaPlayer = createMediaPlayer();
        setState(1);
        mPreparingUrl = mPlayUrl;
        if (null != mMediaPlayer) {
            try {
                mMediaPlayer.setDataSource(mPreparingUrl);

                // On API 19 a failing prepareAsync only reports the error, the state is left unchanged
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                    try {
                        // prepareAsync returns at once; the outcome arrives later through
                        // onPrepared or onError via the proxy.
                        mMediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        mListenerProxy.notifyError(-1, e.getMessage());
                        return;
                    }
                } else {
                    mMediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Failures from setDataSource land here and leave state 11, which canSeek rejects.
                setState(11);
                mListenerProxy.notifyError(-1, e.getMessage());
            }
        }

    }

    @Override
    public void stop() {
        Log.i(TAG, "stop: stop start");
        mCurrentPosition = 0;
        mLastSeekPosition = 0;
        mPausedByOutside = false;
        mPaused = false;
        removeProgressUpdateMsg();
        // reset sets state 0, so state 7 must be set after it; getDataSource still returns the URL
        // because reset does not clear it.
        reset();
        setState(7);
        mListenerProxy.notifyStop(getDataSource());
        Log.i(TAG, "stop: stop end");
    }

    private void seekToInner(int position) {
        mLastSeekPosition = position;
        // From onPrepared the state is already 2, so canSeek passes; during preparing the request
        // is only logged.
        if (canSeek() && mMediaPlayer != null) {
            setState(9);
            mMediaPlayer.seekTo(position);
        } else if(mState == 1 && mMediaPlayer != null){
            Log.i(TAG, "seekToInner: state is preparing");
        }else {
            mListenerProxy.notifyError(-1, "seekToInner error");
        }
    }

    private boolean canSeek() {
        if (mState == 1)
            return false;
        if (mState == 11)
            return false;
        if (mState == 7)
            return false;
        if (mState == 0)
            return false;

        return true;
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        mPaused = false;
        if (null != mListenerProxy) {
            // Listeners hear of the preparation even when the state check below then stops the
            // player.
            mListenerProxy.notifyPrepared(getDataSource());
        }
        // Only states 1, 3, 4 and 5 continue into playback; for example, a pause during preparing
        // (state 6) leads to stop.
        if (!(mState == 1
                || mState == 3
                || mState == 5
                || mState == 4))
        {
            Log.i(TAG, "onPrepared: onPrepared stop");
            stop();
            return;
        }
        int oldState = mState;
        setState(2);
        // The start position wins over a pending seek and is clamped to the duration; for example,
        // a start of 90000 with a 60000 duration seeks to 60000.
        if (mStartPosition > 0) {
            long duration = getDuration();
            long seekPosition = (mStartPosition > duration) ? duration : mStartPosition;
            // seekToInner sets state 9, but the lines below set 3 right after, so onSeekComplete
            // later takes its non-9 branch.
            seekToInner((int) seekPosition);
            mStartPosition = 0;
        } else if (mLastSeekPosition > 0) {
            long duration = getDuration();
            long seek = (mLastSeekPosition > duration) ? duration : mLastSeekPosition;
            seekToInner((int) seek);
        }
        if (null != mMediaPlayer) {
            if (null != mListenerProxy) {
                mListenerProxy.notifyStart(getDataSource());
            }
            mMediaPlayer.start();
            setState(3);
            sendProgressUpdateMsg();
        }
        if(oldState == 6){
            stop();
        }
    }

    @Override
    public void onPlayStart(String url) {

    }

    @Override
    public void onSoundPrepared(String url) {

    }

    @Override
    public void onPlayStop(String url) {
        setState(7);
        mPreparingToPause = false;
        mPausedByOutside = false;
    }

    @Override
    public void onPlayPause(String url) {
    }

    private void removeProgressUpdateMsg() {
        mHandler.removeMessages(EVENT_PROGRESS_UPDATE);
    }

    private void sendProgressUpdateMsg() {
        mHandler.sendEmptyMessageDelayed(EVENT_PROGRESS_UPDATE, PROGRESS_MSG_DELAY);
    }

    @Override
    public void onPlayComplete(String url) {
        mPaused = false;
        mPreparingToPause = false;
        // State 8 makes handleProgressUpdate skip the near-end check, and removing the message
        // stops the pending tick.
        setState(8);
        removeProgressUpdateMsg();
    }

    @Override
    public void onBufferProgress(int prescent) {
        mBufferedPrescent = prescent;
    }

    @Override
    public void onBufferingStart(String url) {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        // Removing before sending keeps at most one progress tick queued; polling is renewed only
        // while the player reports it is playing.
        removeProgressUpdateMsg();
        if (isPlaying()) {
            sendProgressUpdateMsg();
        }
    }

    @Override
    public void onSeekComplete() {
        if (mState == 9) {
            try {
                if(!isPlaying()){
                    // The flag steers start into its resume branch, so the player is not prepared
                    // again after a seek made while paused.
                    mResumePlayAfterSeekCompleted = true;
                    start();
                    mResumePlayAfterSeekCompleted = false;
                }
                mPreparingToPause = false;
                setState(3);
            } catch (Throwable e) {
                // Any exception thrown while resuming leaves the state at 11.
                setState(11);
            }
        } else {
            if(isPlaying()){
                setState(3);
            }else if(isPaused()){
                if(mState == 1){
                    mPreparingToPause = true;
                }else{
                    mPreparingToPause = false;
                }
                setState(6);
            }else if(mState != 1){
                setState(10);
            }
        }
        Log.w(TAG, "onSeekComplete: "+mState );
    }

    @Override
    public boolean onError(int i, String msg) {
        // Errors while mPreparingToPause is set change no state; the method returns false in both
        // cases.
        if (!mPreparingToPause) {
            mLastSeekPosition = 0;
            mPaused = false;
            mPausedByOutside = false;
            removeProgressUpdateMsg();
            setState(11);
            mPreparingToPause = false;
            Log.e(TAG, "onError: i: " + i + " msg: " + msg);
        }

        return false;
    }

    @Override
    public void addPlayerStatusListener(ISimplePlayerStatusListener listener) {
        if (null != mListenerProxy) {
            mListenerProxy.addPlayerStatusListenr(listener);
        }
    }

    @Override
    public void removePlayerStatusListener(ISimplePlayerStatusListener listener) {
        if (null != mListenerProxy) {
            mListenerProxy.removePlayerStatusListener(listener);
        }
    }


    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            // Code 701 enters state 4 and notifies buffer start, unless playback is paused.
            case 701:
                if (!isPaused()) {
                    setState(4);
                    mListenerProxy.notifyBufferStart(getDataSource());
                }
                mPreparingToPause = false;
                break;
            case 702:
                // Code 702 while paused moves to state 5 and notifies; otherwise it returns to
                // state 3 without a notification.
                if(isPaused()){//load完成
                    setState(5);
                    mListenerProxy.notifyBufferStop(getDataSource());
                }else{//buffer完成
                    setState(3);
                }
                mPreparingToPause = false;
                break;
        }


        // Codes other than 701 and 702 are also reported as handled, with no state change.
        return true;
    }

    /**
     * A non-static inner class bound to the main looper, so every tick reads and writes the outer
     * service's fields on the main thread.
     */
    class ProgressHandler extends Handler {
        public ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_PROGRESS_UPDATE:
                    handleProgressUpdate();
                    break;
                default:
                    break;
            }
        }

        private boolean checkLastCount(int duration, int currentPosition) {
            // For example, with a duration of 180000, a position of 179500 and a 1000 ms delay,
            // the gap of 500 is under 1000, so the tick counts as near the end.
            return duration > 0 && Math.abs(duration - currentPosition) < PROGRESS_MSG_DELAY;
        }

        private void handleProgressUpdate() {
            // While no player exists or the state is not 3, the handler keeps rescheduling itself,
            // so polling runs until a removal cancels it.
            if (null == getMediaPlayer() || getMediaPlayerState() != 3) {
                sendProgressUpdateMsg();
                return;
            }
            int duration = (int) getDuration();
            int currentPosition = (int) getCurrentPosition();
            boolean checkLastCount = checkLastCount(duration, currentPosition);
            // A tick that is not near the end, or any tick while looping, resets the counter, so
            // only consecutive near-end ticks count.
            if (!mLooping && checkLastCount) {
                Log.d(TAG, "handleProgressUpdate: checkLastCount ==> mLastCount = mLastCount + 1;");
                mLastCount = mLastCount + 1;
            } else {
                mLastCount = 0;
            }

            if (checkLastPosition()) {
                if (getMediaPlayerState() == 3) {
                    // When reset runs here, getMediaPlayer on the next line returns null, so the
                    // proxy receives null in that case.
                    reset();
                }

                mListenerProxy.onCompletion(getMediaPlayer());
                mLastCount = 0;
            } else {
                // The normal path schedules no further tick itself; the next one comes from
                // onPlayProgress.
                mListenerProxy.notifyProgress(currentPosition, duration);
            }
        }
    }
}
