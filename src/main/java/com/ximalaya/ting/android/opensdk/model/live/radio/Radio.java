/*
 * Live radio station as a playable item: a PlayableModel whose kind is set to radio on
 * construction, plus a name and a large cover URL.
 */
package com.ximalaya.ting.android.opensdk.model.live.radio;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;

/**
 * A live radio station.
 */
public class Radio extends PlayableModel {
    private String radioName;
    private String coverUrlLarge;

    public Radio() {
        // Setting kind here means every Radio reports radio without the caller doing so; dataId
        // still starts at 0 until setDataId.
        kind = KIND_RADIO;
    }

    public String getRadioName() {
        return radioName;
    }

    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    public String getCoverUrlLarge() {
        return coverUrlLarge;
    }

    public void setCoverUrlLarge(String coverUrlLarge) {
        this.coverUrlLarge = coverUrlLarge;
    }
}
