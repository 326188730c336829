/*
 * XmPlayerService asks getDownloadPlayPath first when choosing a track's source and uses the path
 * only if that file exists.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

/**
 * Business hooks the app gives the player: where a downloaded track lies, old downloads, closing.
 */
public interface IXmCommonBusinessHandle {

    String getDownloadPlayPath(Track track);

    void isOldTrackDownload(Track track);

    void closeApp();
}
