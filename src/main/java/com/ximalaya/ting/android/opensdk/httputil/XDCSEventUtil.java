/*
 * Builds network diagnostic events as XdcsEvent objects holding a string property map, a type and
 * the current time. Lists of them are handed to XdcsRecord.createXdcsRecord. The create methods
 * only build and return an event, and PlayRequestInterceptor collects those before passing the
 * list to sendHttpDnsEvent. The send methods build and record in one call. Recording needs a
 * LoginStatusService from ServiceManager, and the request-failure senders also require the
 * error-log switch and a logged-in user. All methods are static and share no state.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import com.sina.util.dnscache.settings.CacheSettings;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Argument values are put into the maps as given, so a null argument becomes a null property
 * value.
 */
public class XDCSEventUtil {

    private static final String TAG = "XDCSEventUtil";

    /**
     * Values for the request_result property. PlayRequestInterceptor passes RESULT_FAIL for each
     * event it builds.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

    /**
     * Records an httpdns_init event. requestTs is a caller-supplied string, while the event's own
     * ts is taken when this runs.
     */
    public static void sendHttpDnsInitEvent(String requestUrl, String requestTs, String initResult, String httpDnsSwitch, String errorInfo) {
        AppMethodBeat.i(41678);

        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_init");
        props.put("request_url", requestUrl);
        props.put("request_ts", requestTs);
        props.put("init_result", initResult);
        props.put("httpdns_switch", httpDnsSwitch);
        props.put("error_info", errorInfo);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);

        Logger.log(TAG, "sendHttpDnsInitEvent " + event);


        // Init events are recorded whenever a LoginStatusService exists, with no login or error-log switch
        // check, unlike sendHttpDnsEvent and sendNormalRequestEvent.
        LoginStatusService loginStatusService  = (LoginStatusService)ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
        if (loginStatusService != null) {
            XdcsRecord.createXdcsRecord(events);
        }

        AppMethodBeat.o(41678);
    }

    /**
     * Records an httpdns_check_ip event for an IP that failed a check for a domain. It uses the
     * same gate as the init event: a LoginStatusService must exist.
     */
    public static void sendHttpDnsCheckIPEvent(String domain, String failedIp, String checkTs, String provider) {
        AppMethodBeat.i(41679);

        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_check_ip");
        props.put("domain", domain);
        props.put("fail_ip", failedIp);
        props.put("check_ts", checkTs);
        props.put("provider", provider);

        event.props = props;
        event.setTs(System.currentTimeMillis());

        event.setType("NETWORKINFO");
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);

        Logger.log(TAG, "sendHttpDnsCheckIPEvent " + event);


        LoginStatusService loginStatusService  = (LoginStatusService)ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
        if (loginStatusService != null) {
            XdcsRecord.createXdcsRecord(events);
        }

        AppMethodBeat.o(41679);
    }

    /**
     * A null or empty list returns before any service lookup, so callers may pass a list that
     * collected nothing.
     */
    public static void sendHttpDnsEvent(List<XdcsEvent> eventList) {
        AppMethodBeat.i(41680);
        if (eventList == null || eventList.size()==0){
            AppMethodBeat.o(41680);
            return;
        }
        Logger.log(TAG, "sendHttpDnsEvent : " + eventList.size());


        LoginStatusService loginStatusService = (LoginStatusService)ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
        // Recording also needs the error-log switch to be on and the user to be logged in. Otherwise the events
        // are dropped.
        if (loginStatusService != null && CacheSettings.errorLogSwitch && loginStatusService.isLogin()) {
            XdcsRecord.createXdcsRecord(eventList);
        }
        AppMethodBeat.o(41680);
    }

    /**
     * Short httpdns_request event without IP, status code, protocol or exception. Those keys are
     * absent from the map, not empty.
     */
    public static XdcsEvent createXdcsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost, String ua, String startTime, String errorInfo) {
        AppMethodBeat.i(41681);

        XdcsEvent event = new XdcsEvent();

        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_request");
        props.put("request_url", requestUrl);
        props.put("request_result", requestResult);
        props.put("request_seq", requestSeq);
        props.put("request_host", requestHost);
        props.put("ua", ua);
        props.put("request_ts", startTime);
        props.put("error_info", errorInfo);

        event.props = props;
        event.setTs(System.currentTimeMillis());

        event.setType("NETWORKINFO");

        Logger.log(TAG, "createXdcsEvent " + event);
        AppMethodBeat.o(41681);
        return event;
    }

    /**
     * Builds a TRACE_DEVICE_ID event holding only the device id. Unlike the others, it is neither
     * logged nor recorded here.
     */
    public static XdcsEvent createXDCSEvent(String deviceId) {
        AppMethodBeat.i(41682);
        XdcsEvent event = new XdcsEvent();


        Map<String, String> props = new HashMap<>();

        props.put("trace_device_id", deviceId);
        event.props = props;
        event.setType("TRACE_DEVICE_ID");
        event.setTs(System.currentTimeMillis());
        AppMethodBeat.o(41682);
        return event;
    }

    /**
     * Full httpdns_request event. PlayRequestInterceptor passes an empty statusCode plus the
     * exception's simple class name for thrown attempts. For rejected responses it passes the
     * status code with an empty exception.
     */
    public static XdcsEvent createXdcsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost, String ua, String startTime, String errorInfo,
                                            String requestIp, String statusCode, String protocol, String originalProtocol, String exception) {
        AppMethodBeat.i(41683);

        XdcsEvent event = new XdcsEvent();

        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_request");
        props.put("request_url", requestUrl);
        props.put("request_result", requestResult);
        props.put("request_seq", requestSeq);
        props.put("request_host", requestHost);
        props.put("ua", ua);
        props.put("request_ts", startTime);
        props.put("error_info", errorInfo);
        props.put("request_ip", requestIp);
        props.put("status_code", statusCode);
        props.put("protocol", protocol);
        props.put("origin_protocol", originalProtocol);
        props.put("exception", exception);

        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        Logger.log(TAG, "createXdcsEvent " + event);
        AppMethodBeat.o(41683);
        return event;
    }

    /**
     * Records a normal_request event. NetExceptionHandlerInterceptor calls it with the device
     * model and exception in errorInfo.
     */
    public static void sendNormalRequestEvent(String requestUrl, String ua, String startTime, String errorInfo) {
        AppMethodBeat.i(41684);

        XdcsEvent event = new XdcsEvent();

        Map<String, String> props = new HashMap<>();
        props.put("type", "normal_request");
        props.put("request_url", requestUrl);
        props.put("ua", ua);
        props.put("request_ts", startTime);
        props.put("error_info", errorInfo);

        event.props = props;
        event.setTs(System.currentTimeMillis());

        event.setType("NETWORKINFO");
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);

        Logger.log(TAG, "sendNormalRequestEvent " + event);

        LoginStatusService loginStatusService = (LoginStatusService)ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
        // Same gate as sendHttpDnsEvent: without the error-log switch and a logged-in user the event is dropped.
        if (loginStatusService != null && CacheSettings.errorLogSwitch && loginStatusService.isLogin()) {
            XdcsRecord.createXdcsRecord(events);
        }
        AppMethodBeat.o(41684);
    }
}
