/*
 * Builds the play-statistics upload for one play record. A constructor fills the inherited record
 * from a Track or takes a ready XmPlayRecord. getParams turns that record, plus live player,
 * Bluetooth and stored traffic state, into a flat string map, and getPostUrl/getPostUrlV2 pick the
 * endpoint. When an upload fails, onError passes the parameters kept in mParams to
 * saveOfflineData. That method appends them as a PlayStatistic to a JSON list held in shared
 * preferences, so they are kept after the failed send. The inherited record, nonce queue and
 * mParams fields are the state these steps share.
 */
package com.ximalaya.ting.android.openplatform.statistic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.openplatform.model.statistic.PlayStatistic;
import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.playback.DefaultPlaybackService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayStatisticRequest extends BaseStatisticsUploader {

    /**
     * Copies only identity fields from the track. The album id is set only when the track has an
     * album. The one-key channel id is set only when the play source is 31 and the channel id is
     * positive, and getParams later uses it to add channelId and withoutHistory.
     */
    PlayStatisticRequest(Looper looper, Track track) {
        super(looper);
        AppMethodBeat.i(40701);
        mXmPlayRecord.setId(track.getDataId());
        if(track.getAlbum() != null){
            mXmPlayRecord.setAlbumId(track.getAlbum().getAlbumId());
        }
        if(31 == track.getPlaySource() && track.getChannelId() > 0){
            mXmPlayRecord.setOneKeyChannelId(track.getChannelId());
        }
        AppMethodBeat.o(40701);
    }

    /**
     * Replaces the inherited record with the given one, so every later parameter comes from its
     * fields.
     */
    PlayStatisticRequest(Looper looper, XmPlayRecord xmPlayRecord) {
        super(looper);
        this.mXmPlayRecord = xmPlayRecord;
    }

    @Override
    public Map<String, String> getParams() {
        AppMethodBeat.i(40702);
        // For a record with connect type 1, Bluetooth is checked again at send time. If the
        // adapter is off or A2DP is not connected, the connect type, device and device name are
        // reset to 0, 0 and null before being written below. Any exception here, such as a null
        // default adapter on a device without Bluetooth, is printed and the record is left as it
        // was.
        if(mXmPlayRecord.getConnect_type() ==1) {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if(adapter.isEnabled()) {
                    int hp= adapter.getProfileConnectionState(BluetoothProfile.A2DP);
                    if(hp != BluetoothProfile.STATE_CONNECTED){
                        mXmPlayRecord.setConnectType(0);
                        mXmPlayRecord.setConnectDevice(0);
                        mXmPlayRecord.setConnectDeviceName(null);
                    }
                    
                }else{
                    mXmPlayRecord.setConnectType(0);
                    mXmPlayRecord.setConnectDevice(0);
                    mXmPlayRecord.setConnectDeviceName(null);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("trackId", String.valueOf(mXmPlayRecord.getId()));
        params.put("albumId", String.valueOf(mXmPlayRecord.getAlbumId()));
        
        // direction is sent only when the playback service is registered; otherwise the key is
        // absent from the map.
        DefaultPlaybackService playControl = ServiceManager.Holder.getInstance().getService(DefaultPlaybackService.class);
        if (playControl != null) {
            Logger.log("HistoryManagerForPlay", " sendData set direction = " + playControl.getPlayPosition());
            if (mXmPlayRecord.getAlbumId() > 0){
                
            }else{
            
            }
            params.put("direction",String.valueOf(playControl.getPlayPosition()));
        }
        
        params.put("recSrc", mXmPlayRecord.getRecSrc());
        params.put("recTrack", mXmPlayRecord.getRecTrack());
        if (mXmPlayRecord.getRecTrack() == null){
            Logger.log(getClass().getSimpleName(), "mXmPlayRecord.getRecTrack()==null true");
        }

        // Only a positive channel id adds the channel parameters, and the Track constructor sets
        // one only for play source 31.
        if(mXmPlayRecord.getOneKeyChannelId() > 0) {
            params.put("withoutHistory", "false");
            params.put("channelId",mXmPlayRecord.getOneKeyChannelId()+"");
        }

        params.put("playType", String.valueOf(mXmPlayRecord.getPlayType()));
        params.put("connectType", String.valueOf(mXmPlayRecord.getConnect_type()));
        params.put("connectDevice", String.valueOf(mXmPlayRecord.getConnect_device()));
        params.put("connectDeviceName",mXmPlayRecord.getConnect_deviceName());
        params.put("startedAt", String.valueOf(mXmPlayRecord.getStartTime()));
        
        // An end time of 0 means no end was recorded, so the send time is used as endedAt.
        if(mXmPlayRecord.getEndTime() == 0){
            params.put("endedAt", String.valueOf(System.currentTimeMillis()));
        }else{
            params.put("endedAt", String.valueOf(mXmPlayRecord.getEndTime()));
        }
        
        params.put("duration", String.valueOf(mXmPlayRecord.getDuration()));
        params.put("listenedDuration", String.valueOf(mXmPlayRecord.getListenedDuration()));
        params.put("breakSecond",String.valueOf(mXmPlayRecord.getBreakSecond()));//断点播放开始时的位置
        params.put("playUrl",mXmPlayRecord.getTrack_url());
        params.put("sendDataTime", String.valueOf(System.currentTimeMillis()));
        params.put("blockCount",String.valueOf(mXmPlayRecord.getBlockCount()));
        params.put("blockDuration",String.valueOf(mXmPlayRecord.getBlockDuration()));
        // Play source 31 is reported as "5001"; any other source is sent as its own number.
        if (mXmPlayRecord.getPlaySource() == 31){
            params.put("playSource","5001");
        }else {
            params.put("playSource",String.valueOf(mXmPlayRecord.getPlaySource()));
        }
       
         //流量统计
         String traffic = null;
         // Traffic starts from the stored "downloadedSize" string. Without an application it stays
         // null, skips the estimate and ends up as "0" in the else branch.
         if(OpenPlatform.getApplication()!=null){
             traffic =  SharedPreferencesUtil.getInstance(OpenPlatform.getApplication()).getString("downloadedSize");
         }
         try
         {
             // Only a stored size that parses to 0, together with a positive duration, triggers an
             // estimate from the playing URL. A non-numeric value throws NumberFormatException,
             // and an empty string does too, so the catch sends "0". Otherwise the stored string
             // is sent as it is.
             if(traffic!=null &&Long.valueOf(traffic)!=null && Long.valueOf(traffic) == 0 && mXmPlayRecord.getDuration()>0){
                 String curPlayUrl = null;
                 if(XmPlayerService.getPlayerSrvice()!=null){
                     curPlayUrl = XmPlayerService.getPlayerSrvice().getCurPlayUrl();
                 }
                     // A missing player URL, or one without "m3u8", falls back to duration times
                     // 2600.
                     if(curPlayUrl != null){
                        //m3u8，获取质量
                         if(curPlayUrl.contains("m3u8")){
                             int index = curPlayUrl.indexOf("m3u8");
                             // The quality is read as the two characters before the dot that
                             // precedes "m3u8". For "abc_24.m3u8" the index is 7 and substring(4,
                             // 6) is "24", giving duration times 2600, so a duration of 100 sends
                             // 260000. A quality other than "24" or "64" adds no traffic key.
                             String quality = curPlayUrl.substring(index -3, index -1);
                             if("24".equals(quality)) {
                                 //估值
                                 params.put("traffic",(mXmPlayRecord.getDuration()*2600)+"");
                             }
                             if("64".equals(quality)) {
                                 //估值
                                 params.put("traffic", (mXmPlayRecord.getDuration()*7800)+"");
                             }
                         }
                         else {
                             //估值
                             params.put("traffic", mXmPlayRecord.getDuration() * 2600+"");
                         }
                     }
                     else{
                         //估值
                         params.put("traffic",mXmPlayRecord.getDuration()*2600+"");
                     }
             }else {
                 if(TextUtils.isEmpty(traffic)){
                     traffic = "0";
                 }
                 params.put("traffic",traffic);
             }
         }
         catch(NumberFormatException nfe)
         {
           
             if(TextUtils.isEmpty(traffic)){
                 traffic = "0";
             }
             params.put("traffic",traffic);
         }
         // Joins the seconds with commas and then cuts the trailing comma, so [3, 10] becomes
         // "3,10". The emptiness check means the builder is cut only when at least one value was
         // appended.
         if (!ToolUtil.isEmpty(mXmPlayRecord.getSwitchInSecs())){
             StringBuilder switchInSecs = new StringBuilder();
             for(int value:mXmPlayRecord.getSwitchInSecs()){
                 switchInSecs.append(value);
                 switchInSecs.append(",");
             }
             params.put("switchInSecs",switchInSecs.substring(0,switchInSecs.length()-1));
         }
         if (!ToolUtil.isEmpty(mXmPlayRecord.getSwitchOutSecs())){
             StringBuilder switchOutSecs = new StringBuilder();
             for(int value:mXmPlayRecord.getSwitchOutSecs()){
                 switchOutSecs.append(value);
                 switchOutSecs.append(",");
             }
             params.put("switchOutSecs",switchOutSecs.substring(0,switchOutSecs.length()-1));
         }
         // Each call takes one nonce from the inherited queue, so building the parameters twice
         // uses two nonces.
         params.put("nonce", mNonceQueue.poll());
         params.put("is_auto_next", ""+mXmPlayRecord.getIsAutoNext());
        AppMethodBeat.o(40702);
        return params;
    }

    @Override
    public void onPreDoPost() {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        AppMethodBeat.i(40705);
        // mParams holds the parameters of the failed send; when present, they are written to
        // offline storage.
        if (mParams != null) {
            saveOfflineData(mParams);
        }
        if (NetworkType.isConnected(OpenPlatform.getApplication())) {
            StringBuilder builder = new StringBuilder();
            builder.append(errorCode).append(errorMsg);
        }
        AppMethodBeat.o(40705);
    }

    @Override
    public String getPostUrl() {
        AppMethodBeat.i(40703);
        UrlConfig.getInstance();
        String url = UrlConfig.getPlayStatisticUrl();
        AppMethodBeat.o(40703);
        return url;
    }

    @Override
    public String getPostUrlV2() {
        AppMethodBeat.i(40704);
        UrlConfig.getInstance();
        String url = UrlConfig.getPlayStatisticUrlV2();
        AppMethodBeat.o(40704);
        return url;
    }

    @Override
    public void saveOfflineData(Map<String, String> params) {
        AppMethodBeat.i(40706);
        Object obj = null;
        try {
            // ToolUtil maps the string parameters onto a PlayStatistic. If that does not yield
            // one, nothing is stored, and the AppMethodBeat section is closed before the early
            // return.
            obj = ToolUtil.newInstanceFromMap(params, PlayStatistic.class);
            if (!(obj instanceof PlayStatistic)) {
                AppMethodBeat.o(40706);
                return;
            }

            BaseSharedPreferencesUtil preferences = new BaseSharedPreferencesUtil(
                    OpenPlatform.getApplication(), "off_line_play_statistic");
            // All pending records sit as one JSON array under a single key, so each save reads,
            // appends to and rewrites the whole list.
            String json = preferences.getString("off_line_play_statistic_upload");
            Gson gson = new GsonBuilder()
                    .disableHtmlEscaping()
                    .create();
            // An empty stored string starts a new one-element list. Stored JSON that parses to a
            // list ToolUtil reports as empty is also replaced by a fresh list holding only this
            // record.
            if (TextUtils.isEmpty(json)) {
                List<PlayStatistic> list = new ArrayList<PlayStatistic>();
                list.add((PlayStatistic) obj);
                preferences.saveString("off_line_play_statistic_upload", gson.toJson(list, new TypeToken<List<PlayStatistic>>() {}.getType()));
            } else {
                List<PlayStatistic> statisticList = gson.fromJson(json, new TypeToken<List<PlayStatistic>>() {}.getType());
                if (!ToolUtil.isEmpty(statisticList)) {
                    statisticList.add((PlayStatistic) obj);
                } else {
                    statisticList = new ArrayList<PlayStatistic>();
                    statisticList.add((PlayStatistic) obj);
                }
                preferences.saveString("off_line_play_statistic_upload", gson.toJson(statisticList, new TypeToken<List<PlayStatistic>>() {}.getType()));
            }

        }catch (Exception e){
            // Any failure in conversion, parsing or storage is printed, and this statistic is not
            // saved.
            e.printStackTrace();
        }
        AppMethodBeat.o(40706);
    }
}
