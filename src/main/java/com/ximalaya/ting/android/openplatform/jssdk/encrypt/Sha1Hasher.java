/*
 * Hashes a string to its SHA-1 hex digest via DigestUtils, returning "" for null or empty input.
 */
package com.ximalaya.ting.android.openplatform.jssdk.encrypt;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.DigestUtils;

final class Sha1Hasher implements EncryptHelper.Hasher {
    @Override
    public String hash(String string) {
        return TextUtils.isEmpty(string) ? "" : DigestUtils.sha1Hex(string);
    }
}
