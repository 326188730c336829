/*
 * Holds an action type and its string payload map; toString renders both, for example
 * "actionType=x payload=null" when no payload is set.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class Action {
    public String actionType;
    public ArrayMap<String, String> payload;

    @Override
    public String toString() {
        AppMethodBeat.i(6163);
        String string = "actionType=" + actionType + " payload=" + (payload == null ? "null" : payload.toString());
        AppMethodBeat.o(6163);
        return string;
    }

}
