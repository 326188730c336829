/*
 * Serves as a base callback for player status and business hooks. init registers the object with
 * an XmPlayerManager as both status listener and common business handle, after which the manager
 * calls back into it. It keeps the application context and the model most recently switched to.
 * Most callbacks are empty so subclasses override only what they need, and download play paths
 * come from the download service found through ServiceManager.
 */
package com.ximalaya.ting.android.openplatform.player;

import android.content.Context;

import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.xmutil.Logger;

public abstract class PlayerCallbackBase implements IXmCommonBusinessHandle, IXmPlayerStatusListener {
    public static String serviceName = "IMediaService";
    protected Context context;
    protected PlayableModel currentModel;
    protected XmPlayerManager playerManager;

    public void init(Context context, XmPlayerManager xmPlayerManage) {
        // Keeps the application context rather than the one passed in, so a short-lived context
        // such as an activity is not held.
        this.context = context.getApplicationContext();
        this.playerManager = xmPlayerManage;
        // init must run before any callback; onSoundSwitch treats a null context as init never
        // having run.
        this.playerManager.addPlayerStatusListener(this);
        this.playerManager.setCommonBusinessHandle(this);
    }

    @Override
    public String getDownloadPlayPath(Track track) {
        // Asks the IDownloadService registered in ServiceManager for the saved file path of track.
        return ServiceManager.Holder.getInstance().getService(IDownloadService.class).getDownloadSavePath(track);
    }

    @Override
    public void isOldTrackDownload(Track track) {
    }

    @Override
    public void onSoundPrepared() {
    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel2) {
        // Before init the switch is only logged, and currentModel keeps its old value.
        if (this.context == null) {
            Logger.log("TAG", "IMediaService shall init first");
            return;
        }
        if (this.context == null) {
            Logger.log("TAG", "IMediaService shall init first");
        } else if (playableModel2 != null && "track".equalsIgnoreCase(playableModel2.getKind())) {
            ((Track) playableModel2).getAlbum();
        }
        // Stores the model being switched to, and this can be null.
        this.currentModel = playableModel2;
    }

    @Override
    public void onPlayStart() {
    }

    @Override
    public void onPlayPause() {
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onSoundPlayComplete() {
    }

    @Override
    public void onPlayProgress(int i, int i2) {
    }

    @Override
    public boolean onError(XmPlayerException xmPlayerException) {
        // Always returns true, whatever the exception.
        return true;
    }

    @Override
    public void onBufferingStart() {
    }

    @Override
    public void onBufferingStop() {
    }

    @Override
    public void onBufferProgress(int i) {
    }

    @Override
    public void closeApp() {
    }
}
