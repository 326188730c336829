/*
 * Thin wrappers, each of which builds a fresh XmTraceApi.EventBuilder, configures one kind of
 * trace event and sends it. Any exception is printed and swallowed, so no failure reaches the
 * caller. The int is passed as the event id and the map as its parameters; sendEventWithFields
 * sets the id and string as builder fields instead of using a preset event type.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public final class TraceUtil {

    public static void sendEvent(int i, String s, Map map) {
        AppMethodBeat.i(40722);
        try {
            XmTraceApi.EventBuilder eventbuilder = new XmTraceApi.EventBuilder();
            // Page-view event carrying the id, the string and the map.
            eventbuilder.setPageView(i, s, map);
            eventbuilder.send();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        AppMethodBeat.o(40722);
    }

    public static void sendSimpleEvent(int i, Map map) {
        AppMethodBeat.i(40723);
        try {
            XmTraceApi.EventBuilder eventbuilder = new XmTraceApi.EventBuilder();
            // Page-exit event carrying only the id and the map.
            eventbuilder.setPageExit(i, map);
            eventbuilder.send();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        AppMethodBeat.o(40723);
    }

    public static void recordEvent(int i, String s, Map map) {
        AppMethodBeat.i(40724);
        try {
            XmTraceApi.EventBuilder eventbuilder = new XmTraceApi.EventBuilder();
            // Click event carrying the id, the string and the map.
            eventbuilder.setClick(i, s, map);
            eventbuilder.send();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        AppMethodBeat.o(40724);
    }

    public static void sendEventWithFields(int i, String s, Map map) {
        AppMethodBeat.i(40725);
        try {
            XmTraceApi.EventBuilder eventbuilder = new XmTraceApi.EventBuilder();
            // No preset event type here: id and string go directly into metaId and serviceId, and
            // the map is added with putParams before sending.
            eventbuilder.metaId = i;
            eventbuilder.serviceId = s;
            eventbuilder.putParams(map).send();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        AppMethodBeat.o(40725);
    }

    public static void recordSimpleEvent(int i, Map map) {
        AppMethodBeat.i(40726);
        try {
            XmTraceApi.EventBuilder eventbuilder = new XmTraceApi.EventBuilder();
            // Click-button event carrying the id and the map.
            eventbuilder.setClickButton(i, map);
            eventbuilder.send();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        AppMethodBeat.o(40726);
    }
}
