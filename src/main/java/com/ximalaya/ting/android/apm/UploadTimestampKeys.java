/*
 * Builds a key by prefixing the APM group name; e.g. group "net" gives
 * "timestamp_check_upload_net".
 */
package com.ximalaya.ting.android.apm;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class UploadTimestampKeys {

    public static String uploadTimestampKey(String apmGroupName) {
        AppMethodBeat.i(5889);
        String apmGroupNameKey = "timestamp_check_upload_" + apmGroupName;
        AppMethodBeat.o(5889);
        return apmGroupNameKey;
    }
}
