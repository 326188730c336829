/*
 * Builds a login token from stored settings and caller values: buildToken reads preference entries
 * through context, packs them into JSON, AES-encrypts it with material derived from the MD5 of
 * key, and Base64-encodes the result into an "A"-prefixed string. context must be set before
 * buildToken, since every preference read uses it. On request it also closes the one-key activity,
 * whether building succeeds or fails.
 */
package com.chuanglan.shanyan_sdk.layout;

import android.content.Context;
import android.os.SystemClock;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.util.CryptoUtils;
import com.chuanglan.shanyan_sdk.util.LogUtil;
import com.chuanglan.shanyan_sdk.util.SharedPrefsHelper;
import com.chuanglan.shanyan_sdk.util.StringUtils;
import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public final class TokenTask {

    public Context context;
    private String key;

    private static volatile TokenTask instance = null;

    public static TokenTask getInstance() {
        AppMethodBeat.i(38496);
        if (instance == null) {
            try {
                synchronized (SdkHolder.class) {
                    if (instance == null) {
                        instance = new TokenTask();
                    }
                }
            } catch (Throwable e) {
                AppMethodBeat.o(38496);
                throw e;
            }
        }
        TokenTask tokenTask = instance;
        AppMethodBeat.o(38496);
        return tokenTask;
    }

    private static void finishActivity() {
        AppMethodBeat.i(38498);
        // Checks both the static field and the value from get() for null before calling finish.
        if (ShanYanOneKeyActivity.a != null && ShanYanOneKeyActivity.a.get() != null) {
            ShanYanOneKeyActivity.a.get().finish();
        }
        AppMethodBeat.o(38498);
    }

    /**
     * str is appended after "A" and, when it is "2", adds nlt to the payload; str2 and str3 become
     * tk and au; z asks for the activity to be closed.
     */
    public final void buildToken(String str, String str2, String str3, boolean z) {
        AppMethodBeat.i(38497);
        String str4;
        SystemClock.uptimeMillis();
        try {
            str4 = SharedPrefsHelper.getString2(this.context, "appId", "");
            String string = SharedPrefsHelper.getString2(this.context, "accountFlag", "");
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("ap", str4);
            jSONObject.put("tk", str2);
            jSONObject.put("au", str3);
            jSONObject.put("dd", SharedPrefsHelper.getString2(this.context, "DID", ""));
            jSONObject.put("ud", SharedPrefsHelper.getString2(this.context, "uuid", ""));
            jSONObject.put("vs", "2.3.1.4");
            jSONObject.put("tp", "0");
            if ("2".equals(str)) {
                jSONObject.put("nlt", "1");
            }
            String md5 = CryptoUtils.md5(this.key);
            // Splits the digest at index 16 into the two strings given to aesEncrypt; a digest
            // shorter than 16 characters throws and lands in the catch.
            String substring = md5.substring(0, 16);
            String encodeToString = Base64.encodeToString(CryptoUtils.aesEncrypt(jSONObject.toString().getBytes("utf-8"), substring, md5.substring(16)), 11);
            JSONObject jSONObject2 = new JSONObject();
            StringBuilder stringBuilder;
            // With accountFlag "1", appId sits between str and the dash: str "2" and appId "abc"
            // give "A2abc-" plus the cipher text; otherwise it is "A2-" plus the cipher text.
            if (StringUtils.isNotEmpty(string) && "1".equals(string)) {
                stringBuilder = new StringBuilder("A");
                stringBuilder.append(str);
                stringBuilder.append(str4);
                stringBuilder.append("-");
                stringBuilder.append(encodeToString);
                jSONObject2.put("token", stringBuilder.toString());
            } else {
                stringBuilder = new StringBuilder("A");
                stringBuilder.append(str);
                stringBuilder.append("-");
                stringBuilder.append(encodeToString);
                jSONObject2.put("token", stringBuilder.toString());
            }
            if (z) {
                finishActivity();
            }
            SharedPrefsHelper.putLong2(this.context, "timeend", 0L);
            SdkHolder.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            // The catch also closes the activity, so with z set it is finished whether or not
            // building fails.
            if (z) {
                finishActivity();
            }
            LogUtil.warn("ExceptionShanYanTask", "getMobileNum--Exception_e=" + e.toString());
            SdkHolder.getInstance();
            StringUtils.buildErrorJson(1014, e.getClass().getSimpleName(), "getMobileNum--Exception_e=" + e.toString());
            e.getClass().getSimpleName();
        }
        AppMethodBeat.o(38497);
    }
}
