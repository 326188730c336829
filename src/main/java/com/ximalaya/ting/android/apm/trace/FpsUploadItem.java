/*
 * Gson writes every public field into the JSON that FpsAntiSerializer reads back. needStatistic
 * returns false, so each window goes out as its own record and is never summed.
 */
package com.ximalaya.ting.android.apm.trace;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/** One FPS sample window: frames drawn, frames dropped and the resulting frame rate. */
public class FpsUploadItem extends AbsStatData {
    public long startTime;
    public long endTime;
    public int frameCount;
    public int droppedFrames;
    public float fps;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
