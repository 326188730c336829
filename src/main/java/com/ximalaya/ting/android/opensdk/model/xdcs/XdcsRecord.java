/*
 * Bundles XdcsEvent objects with a send time, plus signature and nonce fields that nothing here
 * fills in.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class XdcsRecord {

    public List<XdcsEvent> events;

    public String signature;

    public String nonce;

    public long sendTime;

    public XdcsRecord() {
        AppMethodBeat.i(43652);
        events = new ArrayList<>();
        AppMethodBeat.o(43652);
    }

    public static XdcsRecord createXdcsRecord(List<XdcsEvent> events) {
        AppMethodBeat.i(43653);
        XdcsRecord result = new XdcsRecord();
        // A null list keeps the constructor's empty list. Otherwise the list is copied, so later
        // additions to the caller's list do not reach this record.
        if (events != null) {
            result.events = new ArrayList<>(events);
        }
        result.sendTime = System.currentTimeMillis();
        AppMethodBeat.o(43653);
        return result;
    }

}
