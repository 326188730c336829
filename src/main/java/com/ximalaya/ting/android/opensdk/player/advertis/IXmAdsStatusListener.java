/*
 * Declares the callbacks of an ad's life: fetching ad info, buffering, the start of each ad with
 * its position, completion, and errors as what/extra codes.
 */
package com.ximalaya.ting.android.opensdk.player.advertis;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;

/**
 * Events of sound ads played before a track.
 */
public interface IXmAdsStatusListener {

    void onStartGetAdsInfo(int adsType, boolean isPreAds, boolean isUsedForAudition);

    void onGetAdsInfo(AdvertisList model);

    void onAdsStartBuffering();

    void onAdsStopBuffering();

    void onStartPlayAds(Advertis ad, int position);

    void onCompletePlayAds();

    void onError(int what, int extra);
}
