package com.alipay.secure.common.core.storage;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import com.alipay.b.a.a.util.StringUtils;
import com.alipay.secure.common.core.util.crypto.AesCipher;

import java.util.HashMap;
import java.util.Map;

/**
 * Write an encrypted value to SharedPreferences.
 */
public final class PrefsWriter {

	/**
     * Write an encrypted value to SharedPreferences.<br>
     * 
     * Does the same as {@link EncryptedPrefs#putSecure(Context, String, String, String)}.
     * 
     * @param context Context
     * @param prefsName
     *            Preferences file name
     * @param key
     *            Preferences key
     * @param value
     *            preference value
     */
    public static synchronized void writeEncrypted(Context context, String prefsName, String key, String value) {
    	AppMethodBeat.i(4);
        if (!StringUtils.isBlank(prefsName) && !StringUtils.isBlank(key) && null != context) {
            try {
                String enc = AesCipher.encrypt(AesCipher.deriveKeyString(), value);
                Map<String, String> values = new HashMap<String, String>();
                values.put(key, enc);
                PrefsHelper.putAll(context, prefsName, values);
            } catch (Throwable e) {
            }
        }
        AppMethodBeat.o(4);
    }
}
