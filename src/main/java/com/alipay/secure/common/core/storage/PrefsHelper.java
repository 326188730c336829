package com.alipay.secure.common.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

/**
 * This class is responsible for accessing preferences.
 * @see PrefsWriter
 */
public final class PrefsHelper {

	/**
     * Put the given parameters into the preferences.
	 * 
	 * @param context
	 *            Context
	 * @param prefsName
	 *            Preferences file name
	 * @param prefs
	 *            Configuration collection
	 */
    public static void putAll(Context context, String prefsName, Map<String, String> prefs) {
    	AppMethodBeat.i(8);
        SharedPreferences.Editor editor = null;

        SharedPreferences securePrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = securePrefs.edit();

        if (null != editor) {
            for (String key : prefs.keySet()) {
                editor.putString(key, prefs.get(key));
            }
            editor.commit();
        }
        AppMethodBeat.o(8);
    }

    /**
     * Get configuration information from preferences.
     * 
     * @param context
     *            Context
     * @param prefsName
     *            Preferences file name
     * @param key
     *            Preferences key
     * @param defValue
     *            value returned when the key is missing
     * @return the stored value or defValue
     */
	public static String getPref(Context context, String prefsName, String key, String defValue) {
		AppMethodBeat.i(9);
        SharedPreferences securePrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String result = securePrefs.getString(key, defValue);
        AppMethodBeat.o(9);
        return result;
    }
}
