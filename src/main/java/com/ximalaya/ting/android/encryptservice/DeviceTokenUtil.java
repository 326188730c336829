/*
 * Fetches a string from EncryptUtil's native aNVxxlNglZ, caches the latest result in mDeviceToken
 * and returns it, or returns an empty string for a null context.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

public class DeviceTokenUtil {

    public static String mDeviceToken;

    public static String getDeviceToken(Context context) {
        AppMethodBeat.i(36282);
        if (context == null) {
            AppMethodBeat.o(36282);
            return "";
        }
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        // Uses the context stored by EncryptUtil.init, not the argument, so init must have run
        // first.
        mDeviceToken = encryptUtil.aNVxxlNglZ(encryptUtil.context);
        Logger.log("DeviceUtile", "###########&&&&&&uuid=====================" + mDeviceToken);
        String str = mDeviceToken;
        AppMethodBeat.o(36282);
        return str;
    }
}
