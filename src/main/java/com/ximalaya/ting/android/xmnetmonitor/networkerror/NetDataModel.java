/*
 * Payload that saveData serializes with Gson. The field names become JSON keys, and the list
 * starts empty, not null.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class NetDataModel {
    List<NetworkErrorModel> net_error_data;
    long timeStart;
    long timeEnd;

    public NetDataModel() {
        AppMethodBeat.i(4983);
        net_error_data = new ArrayList<>();
        AppMethodBeat.o(4983);
    }


}
