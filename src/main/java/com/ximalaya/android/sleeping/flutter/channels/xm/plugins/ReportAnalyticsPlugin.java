/*
 * Forwards analytics events from the Flutter side to TraceUtil under the single channel method
 * reportAnalytics. handle reads an eventName and a data map. It rejects a missing map, or a metaId
 * that is absent or not positive. It then maps the event name to one of five TraceUtil calls. Each
 * checked path answers the result once, with success(null) or an error, and ends with the
 * AppMethodBeat.o call paired with the i call at entry.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.ting.android.openplatform.util.TraceUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ReportAnalyticsPlugin implements ChannelHandler {
    @Override
    public List<String> methodNames() {
        AppMethodBeat.i(1261);
        List<String> names = Arrays.asList("reportAnalytics");
        AppMethodBeat.o(1261);
        return names;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1262);
        String eventName = (String) methodCall.argument("eventName");
        // The data map carries metaId, props and the page, module or service fields read by the
        // branches below; without it nothing can be sent.
        Map map = (Map) methodCall.argument("data");
        if (map == null) {
            result.error("data can not be empty", "", (Object) null);
            AppMethodBeat.o(1262);
            return;
        }
        // metaId must arrive as an Integer greater than zero, so a missing key or a value of 0
        // fails here. The message string is passed as the error code, with an empty message.
        Integer metaId = (Integer) map.get("metaId");
        if (metaId == null || metaId.intValue() <= 0) {
            result.error("metaId can not be empty", "", (Object) null);
            AppMethodBeat.o(1262);
            return;
        }
        // 65535 marks "no match". Any name outside the five cases, for example "scroll", leaves
        // eventType at 65535 and falls to the default error branch. Each known name maps to a code
        // from 0 to 4, and that code picks the TraceUtil call below.
        char eventType = 65535;
        switch (eventName) {
            case "pageView":
                eventType = 0;
                break;
            case "pageExit":
                eventType = 1;
                break;
            case "click":
                eventType = 2;
                break;
            case "clickButton":
                eventType = 3;
                break;
            case "event":
                eventType = 4;
                break;
            default:
                break;
        }
        switch (eventType) {
            case 0:
                // pageView sends metaId with the currPage string and the props map. props is cast
                // unchecked, so its values are expected to be strings.
                TraceUtil.sendEvent(metaId.intValue(), (String) map.get("currPage"), (Map<String, String>) (Map) map.get("props"));
                result.success((Object) null);
                AppMethodBeat.o(1262);
                return;
            case 1:
                map.get("currPage");
                // pageExit and clickButton pass only metaId and props, while click adds currModule
                // and event adds serviceId.
                TraceUtil.sendSimpleEvent(metaId.intValue(), (Map<String, String>) (Map) map.get("props"));
                result.success((Object) null);
                AppMethodBeat.o(1262);
                return;
            case 2:
                TraceUtil.recordEvent(metaId.intValue(), (String) map.get("currModule"), (Map<String, String>) (Map) map.get("props"));
                result.success((Object) null);
                AppMethodBeat.o(1262);
                return;
            case 3:
                TraceUtil.recordSimpleEvent(metaId.intValue(), (Map<String, String>) (Map) map.get("props"));
                result.success((Object) null);
                AppMethodBeat.o(1262);
                return;
            case 4:
                TraceUtil.sendEventWithFields(metaId, (String) map.get("serviceId"), (Map<String, String>) (Map) map.get("props"));
                result.success((Object) null);
                AppMethodBeat.o(1262);
                return;
            default:
                // An unknown eventName is answered with error code "fail" rather than
                // notImplemented.
                result.error("fail", "eventName is illegal", (Object) null);
                AppMethodBeat.o(1262);
                return;
        }
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {
    }
}
