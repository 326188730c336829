/*
 * Holds one captured network record (the request url, its JSON message and a local creation time)
 * and serializes it to JSON with Gson. Its flags request pre-sampling but keep it out of
 * statistics and upload.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkcapture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NetworkCaptureModel extends AbsStatData {

    //数据的url
    public String url;
    //数据的创建时间
    public String time;
    //数据的json信息
    public String message;

    /**
     * The time is taken once here, so it records when the capture was built: 15 characters, eight
     * date digits, an underscore and six time digits.
     */
    NetworkCaptureModel(String url, String message) {
        AppMethodBeat.i(4934);
        this.url = url;
        this.message = message;
        this.time = dateFormat.format(new Date());
        AppMethodBeat.o(4934);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

    @Override
    public boolean needPreSample() {
        return true;
    }

    @Override
    public boolean shouldUpload() {
        return false;
    }

    @Override
    public String serialize() {
        AppMethodBeat.i(4935);
        try {
            // With HTML escaping off, characters such as < or & in the message stay literal; any
            // exception yields an empty string.
            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            String serializeString = gson.toJson(this);
            AppMethodBeat.o(4935);
            return serializeString;
        } catch (Exception e) {
            AppMethodBeat.o(4935);
            return "";
        }
    }

    /**
     * Created once in the static block, using the device's default locale, and shared by every
     * instance.
     */
    private static SimpleDateFormat dateFormat;

    static {
        AppMethodBeat.i(4936);
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        AppMethodBeat.o(4936);
    }
}
