/*
 * Stores string values in the mmkvStore provided by MmkvHelper, encoding them with EncryptUtil on
 * write and decoding them on read. A single process-wide instance over the "ting_data_mmkv" file
 * is created lazily in getInstance with double-checked locking.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SecureStorage extends MmkvHelper {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile SecureStorage instance;
    private SharedPreferencesUtil prefs;

    private SecureStorage(Context context, String fileName) {
        super(context, fileName);
        AppMethodBeat.i(40718);
        this.prefs = SharedPreferencesUtil.getInstance(this.appContext);
        AppMethodBeat.o(40718);
    }

    /**
     * Only the first caller's context is used to build the instance; once it exists, contexts
     * passed later are ignored.
     */
    public static SecureStorage getInstance(Context context) {
        AppMethodBeat.i(40719);
        if (instance == null) {
            synchronized (SecureStorage.class) {
                if (instance == null) {
                    instance = new SecureStorage(context, "ting_data_mmkv");
                }
            }
        }
        SecureStorage secureStorage = instance;
        AppMethodBeat.o(40719);
        return secureStorage;
    }

    public final String getString(String key) {
        AppMethodBeat.i(40720);
        String storeValue = this.mmkvStore.getString(key);
        // Null or empty stored values are returned as they are, skipping decoding.
        if (TextUtils.isEmpty(storeValue)) {
            AppMethodBeat.o(40720);
            return storeValue;
        }
        try {
            String decodeString = EncryptUtil.getInstance().decodeString(storeValue);
            AppMethodBeat.o(40720);
            return decodeString;
        } catch (Throwable th) {
            th.printStackTrace();
            AppMethodBeat.o(40720);
            return storeValue;
        }
    }

    public final void putEncryptedString(String key, String value) {
        AppMethodBeat.i(40721);
        // Empty values are written without encoding, matching getString, which returns empty
        // values without decoding.
        if (TextUtils.isEmpty(value)) {
            putString(key, value);
            AppMethodBeat.o(40721);
            return;
        }
        try {
            putString(key, EncryptUtil.getInstance().encodeString(value));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        AppMethodBeat.o(40721);
    }
}
