/*
 * Turns a track call from the page into a StatEvents call. It reads eventName and a data object,
 * converts data to a map, checks metaId and dispatches on eventName. Every path ends in exactly
 * one success or fail response, which is sent only when callback.enabled is set.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.statistic;

import core.lib.base.android.page.PageContext;
import core.lib.base.android.support.stat.StatEvents;
import core.lib.base.android.support.util.JsonUtils;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TrackerStatisticAction extends BaseAction {

    @Override
    public void doAction(PageContext context, JSONObject paramsObj, final BaseJsSdkAction.ResponseCallback callback, Component container, final String targetViewUri) {
        try {

            String eventName = paramsObj.optString("eventName");
            // optJSONObject returns null when data is missing or is not an object, and toString
            // then throws. The catch at the end turns that into a fail response.
            String strObject = paramsObj.optJSONObject("data").toString();

            HashMap<String, Object> map = JsonUtils.parseToMap(strObject);

            if (map == null) {
                NativeResponse response = NativeResponse.fail();
                if (callback.enabled) {
                    callback.onResponse(response);
                }
                return;
            }

            // metaId must be a positive Integer. A value of 0 or a missing metaId fails here,
            // while 12 proceeds. A non-Integer value makes the cast throw, which also ends in
            // fail.
            Integer metaId = (Integer) map.get("metaId");
            if (metaId == null || metaId <= 0) {
                NativeResponse response = NativeResponse.fail();
                if (callback.enabled) {
                    callback.onResponse(response);
                }
                return;
            }

            // A missing eventName reads as an empty string, which matches no case and falls to the
            // default fail. This means eventName is never null when it reaches the switch.
            switch (eventName) {
                case "pageView":
                    // currPage and props are cast before the call, so a currPage that is not a
                    // string or a props that is not a map throws and is answered as fail.
                    StatEvents.pageView(metaId, (String) map.get("currPage"), (Map<String, Object>) map.get("props"));
                    break;
                case "pageExit":
                    String currPage = (String) map.get("currPage");
                    StatEvents.pageExit(metaId, (Map<String, Object>) map.get("props"));
                    break;
                // click passes currModule as its string argument, where pageView passes currPage
                // and event passes serviceId.
                case "click":
                    StatEvents.click(metaId, (String) map.get("currModule"), (Map<String, Object>) map.get("props"));
                    break;
                case "clickButton":
                    StatEvents.clickButton(metaId, (Map<String, Object>) map.get("props"));
                    break;
                case "event":
                    StatEvents.event(metaId, (String) map.get("serviceId"), (Map<String, Object>) map.get("props"));
                    break;
                default:  // 未知事件
                    NativeResponse response = NativeResponse.fail();
                    if (callback.enabled) {
                        callback.onResponse(response);
                    }
                    return;
            }

            // Success is sent only after the StatEvents call has returned without throwing.
            NativeResponse response = NativeResponse.success();
            if (callback.enabled) {
                callback.onResponse(response);
            }

        } catch (Exception e) {
            // Any exception from parsing, casting or StatEvents ends here as a fail response, so
            // the page always gets an answer when callbacks are enabled.
            NativeResponse response = NativeResponse.fail();
            if (callback.enabled) {
                callback.onResponse(response);
            }
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
