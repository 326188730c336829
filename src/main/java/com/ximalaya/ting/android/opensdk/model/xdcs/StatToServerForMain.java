/*
 * Turns network request outcomes into NETWORKINFO XdcsEvent objects, with the details carried in a
 * string map. HTTP-DNS events collect in a per-instance list until endAllHttpDnsRequest wraps the
 * whole list in an XdcsRecord. A normal request is wrapped alone right away. Both wrapping paths
 * run only when the service registry returns a LoginStatusService.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import com.ximalaya.ting.android.player.xdcs.IStatToServer;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatToServerForMain implements IStatToServer {
    private static final String TAG ="IStatToServer";
    /**
     * Holds HTTP-DNS events in arrival order. This class only ever adds to it, so each batch built
     * from it carries every event recorded so far.
     */
    private List<XdcsEvent> mEventList;


    public StatToServerForMain(){
        AppMethodBeat.i(43226);
        mEventList = new ArrayList<>();
        AppMethodBeat.o(43226);
    }

    @Override
    public void addHttpDnsEvent(String url, String result, String seq, String host, String ua, String ts,String errorInfo) {
        AppMethodBeat.i(43227);
        XdcsEvent xdcsEvent = new XdcsEvent();
        // HashMap allows null values, so a null argument is stored as a key mapped to null rather
        // than left out.
        Map<String,String> props = new HashMap<>();
        props.put("type","httpdns_request");
        props.put("request_url",url);
        props.put("request_result",result);
        props.put("request_seq",seq);
        props.put("request_host",host);
        props.put("ua",ua);
        props.put("request_ts",ts);
        props.put("error_info",errorInfo);
        xdcsEvent.props = props;
        // The event timestamp is the local clock at the time of recording; the caller's ts string
        // is kept separately as request_ts.
        xdcsEvent.setTs(System.currentTimeMillis());
        xdcsEvent.setType("NETWORKINFO");

        Logger.log(TAG, "addHttpDnsEvent " + xdcsEvent);
        if(mEventList != null){
            mEventList.add(xdcsEvent);
        }
        AppMethodBeat.o(43227);
    }

    @Override
    public void addEndHttpDnsRequest(String url, String result, String seq, String host, String ua, String ts,String errorInfo) {
        AppMethodBeat.i(43228);
        // An end event is recorded only when an earlier event already exists; on an empty list the
        // call does nothing, not even the flush.
        if (mEventList != null && mEventList.size()>0){
            addHttpDnsEvent(url,result,seq,host,ua,ts,errorInfo);
            endAllHttpDnsRequest();
        }
        AppMethodBeat.o(43228);
    }

    @Override
    public void statNormalRequest(String url, String ua, String ts,String errorInfo) {
        AppMethodBeat.i(43229);
        XdcsEvent xdcsEvent = new XdcsEvent();
        Map<String,String> props = new HashMap<>();
        props.put("type","normal_request");
        props.put("request_url",url);
        props.put("ua",ua);
        props.put("request_ts",ts);
        props.put("error_info",errorInfo);
        xdcsEvent.props = props;
        xdcsEvent.setTs(System.currentTimeMillis());
        xdcsEvent.setType("NETWORKINFO");
        // Wraps the single event in a one-element list so it goes through the same record factory
        // as the batched path.
        List<XdcsEvent> list = new ArrayList<>();
        list.add(xdcsEvent);

        LoginStatusService loginStatusService = (LoginStatusService) ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
        if(loginStatusService != null){
            XdcsRecord.createXdcsRecord(list);
        }
        AppMethodBeat.o(43229);
    }

    @Override
    public void endAllHttpDnsRequest() {
        AppMethodBeat.i(43230);
        // Needs at least two events, so a single recorded event stays unbatched. A call from
        // addEndHttpDnsRequest always passes, since it adds its end event to a non-empty list and
        // so leaves at least two.
        if(mEventList != null && mEventList.size()>1){
            Logger.log(TAG, "sendHttpDnsEvent : " + mEventList.size());

            LoginStatusService loginStatusService = (LoginStatusService) ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
            if(loginStatusService != null){
                XdcsRecord.createXdcsRecord(mEventList);
            }
        }

        AppMethodBeat.o(43230);
    }

}
