package com.ximalaya.ting.android.openplatform.jssdk.encrypt;

import android.text.TextUtils;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;

/**
 * Output comes from EncryptUtil's encodeString rather than a digest; empty input returns "" before
 * EncryptUtil is reached.
 */
final class RsaHasher implements EncryptHelper.Hasher {

    @Override
    public String hash(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        // the application is requested first; its value is not used here
        OpenPlatform.getApplication();
        return EncryptUtil.getInstance().encodeString(string);
    }
}
