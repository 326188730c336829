/*
 * Holds per-album download state, namely the album, the downloaded track count, selection, save
 * path, status and finished flag, with toString showing only the album and count.
 */
package com.ximalaya.ting.android.downloadservice;

import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

final public class DownloadedAlbum
{
    SubordinatedAlbum album;
    int downloadTrackCount;
    boolean selected;
    String savePath;
    int status;
    boolean finished;
    @Override
    public final String toString()
    {
        return "DownLoadedAlbum [mAlbum=" + album + ", mDownloadTrackCount=" + downloadTrackCount + "]";
    }
}
