/*
 * Loads the advertising OAID into the static oaid field and hands it to XmPlayerManager. It reads
 * first from encrypted SecureStorage and moves any leftover plain SharedPreferences copy into it.
 * At most once per 24 hours it also asks UMConfigure.getOaid for a fresh value. That asynchronous
 * callback overwrites oaid, stores it encrypted, passes it to the player and, when
 * AppLaunch.firstActiveCache is true, reports it through CommonRequestM.fetchOaid.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

public final class OaidUtil {
    public static String oaid;
    /**
     * Starts true and is never changed here, so the loading block runs only while oaid is null or
     * empty.
     */
    private static boolean oaidLoaded = true;

    public static void initOaid(final Context context) {
        AppMethodBeat.i(40887);
        if (!oaidLoaded || TextUtils.isEmpty(oaid)) {
            oaid = SecureStorage.getInstance(context).getString("key_ad_oaid_value");
            // A value still held in plain preferences is moved into encrypted storage and its
            // plain key removed, so later calls find it in SecureStorage.
            if (TextUtils.isEmpty(oaid) && SharedPreferencesUtil.getInstance(context).contains("key_ad_oaid_value")) {
                oaid = SharedPreferencesUtil.getInstance(context).getString("key_ad_oaid_value");
                SharedPreferencesUtil.getInstance(context).removeByKey("key_ad_oaid_value");
                SecureStorage.getInstance(context).putEncryptedString("key_ad_oaid_value", oaid);
            }
            XmPlayerManager.getInstance(context).setOAID(oaid);
            Logger.log((Object) "OAIDUtil : onlyUseSp = false");
            long now = System.currentTimeMillis();
            long lastOaidTime = SharedPreferencesUtil.getInstance(context).getLong("key_ad_oaid_time");
            // the OAID is fetched from the SDK at most once a day
            if (now - lastOaidTime < 86400000L) {
                Logger.log((Object) "OAIDUtil : timeOver");
                AppMethodBeat.o(40887);
                return;
            }
            // The timestamp is saved before the request is made, so a failed or empty SDK answer
            // still uses up the daily query.
            SharedPreferencesUtil.getInstance(context).saveLong("key_ad_oaid_time", now);
            UMConfigure.getOaid(context, new OnGetOaidListener() {
                @Override
                public final void onGetOaid(String value) {
                    AppMethodBeat.i(40040);
                    // Runs whenever the SDK answers. An empty value still replaces oaid and is
                    // written to storage, but it is only reported when non-empty.
                    oaid = value;
                    if (!TextUtils.isEmpty(value) && AppLaunch.firstActiveCache != null && AppLaunch.firstActiveCache.booleanValue()) {
                        CommonRequestM.fetchOaid(OaidUtil.oaid);
                    }
                    SecureStorage.getInstance(context).putEncryptedString("key_ad_oaid_value", OaidUtil.oaid);
                    XmPlayerManager.getInstance(context).setOAID(OaidUtil.oaid);
                    AppMethodBeat.o(40040);
                }
            });
            AppMethodBeat.o(40887);
            return;
        }
        AppMethodBeat.o(40887);
    }
}
