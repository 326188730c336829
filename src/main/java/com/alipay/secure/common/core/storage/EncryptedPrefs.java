package com.alipay.secure.common.core.storage;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import com.alipay.b.a.a.util.StringUtils;
import com.alipay.secure.common.core.util.crypto.AesCipher;

import java.util.HashMap;
import java.util.Map;

/**
 * EncryptedPrefs write and read secured data from shared preferences.
 */
public class EncryptedPrefs {

	/**
     * Get decrypted config info with prefsName and secureKey.
     *
     * @param context
     *            Context
     * @param prefsName
     *            Preferences file name
     * @param secureKey
     *            Preferences key
     * @return String
     */
    synchronized public static String getSecure(Context context, String prefsName, String secureKey) {
    	AppMethodBeat.i(2);
        try {
            String result = null;
            if (context != null && !StringUtils.isBlank(prefsName) && !StringUtils.isBlank(secureKey)) {
                try {
                    String stored = PrefsHelper.getPref(context, prefsName, secureKey, "");
                    if (!StringUtils.isBlank(stored)) {
                        result = AesCipher.decrypt(AesCipher.deriveKeyString(), stored);
                        return result;
                    }
                } catch (Throwable th) {
                }
            }
            return result;
        } finally {
        	AppMethodBeat.o(2);
		}
    }

    /**
     * Write encoded config info to SharedPreferences.
     *
     * @param context Context
     * @param prefsName
     *            Preferences file name
     * @param secureKey
     *            secureKey
     * @param secureValue
     *            secureValue
     */
    synchronized public static void putSecure(Context context, String prefsName, String secureKey, String secureValue) {
    	AppMethodBeat.i(3);
    	try{
            if (!StringUtils.isBlank(prefsName) && !StringUtils.isBlank(secureKey) && null != context) {
                try {
                    String enc = AesCipher.encrypt(AesCipher.deriveKeyString(), secureValue);
                    Map<String, String> values = new HashMap<String, String>();
                    values.put(secureKey, enc);
                    PrefsHelper.putAll(context, prefsName, values);
                } catch (Throwable e) {
                }
            }
    	} finally {
    		AppMethodBeat.o(3);
    	}
    }
}
