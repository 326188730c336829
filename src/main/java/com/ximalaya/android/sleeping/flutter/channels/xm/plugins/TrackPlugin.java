/*
 * Resolves the play URL of a track for the Flutter method getAntiLink. handle validates the
 * argument map and builds a Track from trackId and trackQualityLevel. It then hands the request to
 * MyAsyncTask.execute inside a Runnable. The Runnable, not handle, answers result: with the URL
 * from CommonRequestM.getChargePlayUrl, or with a "fail" error carrying the exception message.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TrackPlugin implements ChannelHandler {
    @Override
    public List<String> methodNames() {
        AppMethodBeat.i(802);
        List<String> names = Arrays.asList(new String[]{"getAntiLink"});
        AppMethodBeat.o(802);
        return names;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, final MethodChannel.Result result) {
        AppMethodBeat.i(803);
        // Any other method name gets notImplemented; the hash check is confirmed with equals
        // before the name is accepted.
        if (methodCall.method.hashCode() != 1593287666 || !methodCall.method.equals("getAntiLink")) {
            result.notImplemented();
            AppMethodBeat.o(803);
            return;
        }
        final Map map = (Map) methodCall.arguments;
        // A null argument map is rejected before any key is read.
        if (map == null) {
            result.error("fail", "illegal params", null);
            AppMethodBeat.o(803);
            return;
        }
        // trackId must be an Integer above zero; trackQualityLevel is optional.
        Integer trackId = (Integer) map.get("trackId");
        final Integer qualityLevel = (Integer) map.get("trackQualityLevel");
        if (trackId == null || trackId.intValue() <= 0) {
            result.error("fail", "trackId is illegal", null);
            AppMethodBeat.o(803);
            return;
        }
        final Track track = new Track();
        track.setDataId(trackId.intValue());
        // A missing quality level is sent as 0; for example, {trackId: 42} builds a track with id
        // 42 and level 0.
        track.setTrackQualityLevel(qualityLevel != null ? qualityLevel.intValue() : 0);
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(868);
                // Any exception from the request is caught and reported, so result still gets an
                // answer when the URL cannot be fetched.
                try {
                    String chargePlayUrl = CommonRequestM.getChargePlayUrl(new HashMap(), track, false);
                    result.success(chargePlayUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    result.error("fail", e.getMessage(), null);
                } finally {
                    AppMethodBeat.o(868);
                }
            }
        });
        AppMethodBeat.o(803);
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {
    }
}
