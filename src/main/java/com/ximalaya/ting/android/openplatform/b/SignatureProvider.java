/*
 * Supplies the configuration center, which ConfigHelper.init2 hands it to, with request signing,
 * headers, common signed fields, fixed request parameters and a way to log. Each map is built
 * fresh per call from the account state, the shared request helper and the stored context. A later
 * login or logout therefore changes what the next request carries.
 */
package com.ximalaya.ting.android.openplatform.b;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public final class SignatureProvider implements ICreateSignature {

    /**
     * May be null; getCommonSignatureElement then leaves out the device id and the package name.
     */
    private Context context;

    public SignatureProvider(Context context) {
        this.context = context;
    }

    @Override
    public String createSignature(Map<String, String> params) {
        AppMethodBeat.i(40991);
        String signature = EncryptUtil.getInstance().signWithMode(params, 4);
        AppMethodBeat.o(40991);
        return signature;
    }

    @Override
    public Map<String, String> getRequestHeader() {
        AppMethodBeat.i(40992);
        Map<String, String> map = new HashMap<>();
        // Entries are added in order and any exception ends the block. A failure getting the
        // cookie returns an empty map; a failure on the user agent keeps only Cookie and Accept.
        try {
            map.put("Cookie", CommonRequestM.getInstance().getCommonCookie(4));
            map.put("Accept", "*/*");
            map.put("user-agent", CommonRequestM.getInstance().getUserAgent());

            // The isolation header is added only when environmentId is 4 and the stored setting is
            // not empty.
            if (OpenConstants.environmentId == 4) {
                String settingIsolationForTest = SharedPreferencesUtil.getInstance(context).getString("setting_isolation_for_test");
                if (!TextUtils.isEmpty(settingIsolationForTest)) {
                    map.put("isolation", settingIsolationForTest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(40992);
        return map;
    }

    @Override
    public Map<String, String> getCommonSignatureElement() {
        AppMethodBeat.i(40993);
        Map<String, String> bundle = new HashMap<>();
        bundle.put("device", "android");
        // uid and token are added only for a logged-in account, and token only when a user object
        // is also present.
        if (AccountManager.isLogin()) {
            bundle.put("uid", "" + AccountManager.getUid());
            if (AccountManager.getInstance().getUser() != null) {
                bundle.put("token", AccountManager.getInstance().getUser().getToken());
            }
        }
        // Version and channel sit in separate try blocks so that one failing does not drop the
        // other. The channel block catches only XimalayaException, so any other exception from it
        // leaves the method.
        try {
            bundle.put("version", CommonRequestM.getInstance().getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            bundle.put("channel", CommonRequestM.getInstance().getUmengChannel());
        } catch (XimalayaException xe) {
            xe.printStackTrace();
        }
        // Without a context the map is returned after the channel step, without deviceId and impl.
        if (context == null) {
            AppMethodBeat.o(40993);
            return bundle;
        }
        bundle.put("deviceId", DeviceTokenUtil.getDeviceToken(context));
        bundle.put("impl", context.getPackageName());
        AppMethodBeat.o(40993);
        return bundle;
    }

    @Override
    public Map<String, String> getRequestParams() {
        AppMethodBeat.i(40994);
        Map<String, String> map = new HashMap<>();
        map.put("appId", "168");
        AppMethodBeat.o(40994);
        return map;
    }

    @Override
    public void onLog(String module, String message, Map<String, Object> extras) {
        AppMethodBeat.i(40995);
        // The extras are attached to the log entry built from module and message.
        XmLogger.log(XmLogger.Builder.buildLog(module, message).putObject(extras));
        AppMethodBeat.o(40995);
    }
}
