/*
 * Receives a tracking request from a web page and forwards it to TraceUtil. handlePage reads
 * eventName and the data object, turns data into a map, and requires a positive Integer metaId. It
 * then picks a TraceUtil method by eventName and passes only the fields that event uses. The page
 * gets success only after a known event is sent. Missing data, a bad metaId, an unknown event or
 * any exception each produce a failure response.
 */
package com.ximalaya.ting.android.openplatform.jssdk.track;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction.Callback;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.openplatform.util.TraceUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 埋点上报
 */
public class TrackAction extends PageJsAction {

    @Override
    public final void handlePage(HybridPage inHybridPage, JSONObject inParams, Callback inCallback,
                              Component inComponent, String inPart) {
        AppMethodBeat.i(40617);
        super.handlePage(inHybridPage, inParams, inCallback, inComponent, inPart);
        try {
            String eventName = inParams.optString("eventName");

            // When the data key is absent, optJSONObject returns null and the toString call
            // throws; the catch below turns that into a failure response.
            JSONObject jsonObject = inParams.optJSONObject("data");
            String jsonData = jsonObject.toString();
            HashMap<String, Object> data = GsonUtils.jsonToMap(jsonData);

            // The map from GsonUtils may be null, so it is rejected before metaId is read.
            if(data == null) {
                inCallback.invoke(NativeResponse.fail());
                AppMethodBeat.o(40617);
                return;
            }
            // The cast expects metaId to be held as an Integer; any other type throws
            // ClassCastException, which the catch reports as a failure. A missing metaId, 0 or a
            // negative number fails below.
            Integer metaId = (Integer) data.get("metaId");
            if (metaId == null || metaId <= 0) {
                inCallback.invoke(NativeResponse.fail());
                AppMethodBeat.o(40617);
                return;
            }
            // optString never returns null, so an absent eventName arrives as an empty string and
            // falls to the default branch.
            switch (eventName) {
                case "pageView":
                    String currPage = (String) data.get("currPage");
                    Map props = (Map) data.get("props");
                    TraceUtil.sendEvent(metaId, currPage, props);
                    break;
                case "pageExit":
                    currPage = (String) data.get("currPage");
                    props = (Map) data.get("props");
                    TraceUtil.sendSimpleEvent(metaId, props);
                    break;
                case "click":
                    String currModule = (String) data.get("currModule");
                    props = (Map) data.get("props");
                    TraceUtil.recordEvent(metaId, currModule, props);
                    break;
                case "clickButton":
                    props = (Map) data.get("props");
                    TraceUtil.recordSimpleEvent(metaId, props);
                    break;
                case "event":
                    props = (Map) data.get("props");
                    String serviceId = (String) data.get("serviceId");
                    TraceUtil.sendEventWithFields(metaId, serviceId, props);
                    break;
                default:
                    // Unknown events fail and return here, so the success response after the
                    // switch is not sent as well.
                    inCallback.invoke(NativeResponse.fail());
                    AppMethodBeat.o(40617);
                    return;
            }
            inCallback.invoke(NativeResponse.success());
        } catch (Exception e) {
            // An exception from parsing, casting or a TraceUtil call ends in one failure response.
            inCallback.invoke(NativeResponse.fail());
        }
        AppMethodBeat.o(40617);
    }
}
