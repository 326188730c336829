/*
 * Service contract for reading playback state: the current radio, the radio list, an index,
 * history entries, the play position and the current track.
 */
package com.ximalaya.ting.android.routeservice.service.playback;

import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.routeservice.base.IService;

import java.util.List;

public interface PlaybackService extends IService {

    Radio getRadio();
    List<Radio> getRadios();

    int getIndex();

    List<HistoryModel> getHistory();
    
    int getPlayPosition();

    Track getTrack();
}
