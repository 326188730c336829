/*
 * Builds the track count upload for one track. The constructor copies the track and album ids into
 * the inherited play record, and getParams sends them with one nonce. getPostUrlV2 chooses the
 * endpoint by whether a positive album id is known, and errors are not saved offline.
 */
package com.ximalaya.ting.android.openplatform.statistic;

import android.os.Looper;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.util.HashMap;
import java.util.Map;

/**
 * track/count接口的参数封装类
 *
 */
public final class TrackCountRequest extends BaseStatisticsUploader {

    /**
     * The album id is set only when the track has an album.
     */
    TrackCountRequest(Looper looper, Track track) {
        super(looper);
        AppMethodBeat.i(40458);
        mXmPlayRecord.setId(track.getDataId());
        if(track.getAlbum() != null) {
            mXmPlayRecord.setAlbumId(track.getAlbum().getAlbumId());
        }
        AppMethodBeat.o(40458);
    }

    @Override
    public Map<String, String> getParams() {
        AppMethodBeat.i(40459);
        Map<String, String> params = new HashMap<String, String>();
        params.put("trackId", String.valueOf(mXmPlayRecord.getId()));
        // Takes the next nonce from the inherited queue on each call.
        params.put("nonce", mNonceQueue.poll());
        // albumId is left out when it is not positive, which matches the endpoint choice in
        // getPostUrlV2.
        if (mXmPlayRecord.getAlbumId() > 0) {
            params.put("albumId", String.valueOf(mXmPlayRecord.getAlbumId()));
        }
        AppMethodBeat.o(40459);
        return params;
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        AppMethodBeat.i(40462);
        // The message is built only when connected and when the code differs from
        // BaseCall.ERROR_CODE_DEFALUT.
        if (NetworkType.isConnected(OpenPlatform.getCurrentActivity())
                && errorCode != BaseCall.ERROR_CODE_DEFALUT) {
            StringBuilder builder = new StringBuilder();
            builder.append(" code:").append(errorCode).append(" message:").append(errorMsg);
        }
        AppMethodBeat.o(40462);
    }

    @Override
    public String getPostUrl() {
        AppMethodBeat.i(40460);
        UrlConfig.getInstance();
        String url = UrlConfig.getTrackCountUrl();
        AppMethodBeat.o(40460);
        return url;
    }

    @Override
    public String getPostUrlV2() {
        AppMethodBeat.i(40461);
        String url;
        // A positive album id selects the v3 path appended to the base URL; otherwise the
        // configured v2 track count URL is used.
        if (mXmPlayRecord.getAlbumId() > 0) {
            UrlConfig.getInstance();
            url = UrlConfig.getBaseUrl() + "nyx/v3/track/count/android";
            AppMethodBeat.o(40461);
            return url;
        } else {
            UrlConfig.getInstance();
            url = UrlConfig.getTrackCountUrlV2();
            AppMethodBeat.o(40461);
            return url;
        }
    }
}
