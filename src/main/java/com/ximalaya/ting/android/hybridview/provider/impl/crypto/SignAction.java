/*
 * Answers a page's request for a digest of a string. The "type" argument is upper-cased and chosen
 * between SHA and MD5; only the MD5 branch computes anything, and its bytes are written as
 * lowercase hex. The call always ends with a success response, whose result is an empty string
 * whenever no digest was made.
 */
package com.ximalaya.ting.android.hybridview.provider.impl.crypto;

import lib.hybrid.bridge.core.web.PageContext;
import lib.hybrid.bridge.core.web.crypto.DigestHelper;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONException;
import org.json.JSONObject;

public class SignAction extends BaseAction {

    public static final String KEY_SHA = "SHA";
    public static final String KEY_MD5 = "MD5";

    @Override
    public void doAction(PageContext pageContext, JSONObject params, final BaseJsSdkAction.ResponseCallback cb, Component component, String host) {
        computeDigest(params, cb);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    /**
     * A missing "type" or "data" ends with success and an empty result rather than an error.
     */
    public void computeDigest(JSONObject params, BaseJsSdkAction.ResponseCallback responseCallback) {
        String type = null;
        String data = null;
        String digestResult = "";
        try {
            // Upper-casing lets "md5" and "Md5" match KEY_MD5.
            type = params.getString("type").toUpperCase();
            data = params.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
            // Resetting type here also covers the case where type parsed but data did not, so the
            // MD5 branch never sees a null data.
            type = "";
        }

        switch (type) {
            case KEY_SHA:
                // SHA is not computed; the result stays empty
                break;
            case KEY_MD5:
                // getBytes uses the platform default charset, so non-ASCII input hashes according
                // to that charset.
                byte[] bytes = DigestHelper.MD5.digest(data.getBytes());
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    String hex = Integer.toHexString(0xFF & b);
                    // Each byte becomes exactly two hex digits: 0x0A gives "a", padded to "0a",
                    // and -1 masks to 255, which gives "ff"; a 16-byte MD5 yields 32 characters.
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }

                    sb.append(hex);
                }

                digestResult = sb.toString();
                break;
        }

        NativeResponse response = NativeResponse.success(digestResult);
        if (responseCallback.enabled) {
            responseCallback.onResponse(response);
        }
    }

}
