/*
 * Stores and reads string values encrypted with AesCipher under a key from
 * AesCipher.deriveKeyString(), either as Android shared preferences through PrefsHelper or inside
 * a JSON object held in a named config read by ConfigReader. Every method returns null, or just
 * returns, when a name or key is blank, and swallows any Throwable so callers never see an
 * exception. The two config-file methods are static synchronized, so they lock ConfigStore.class
 * and never run at the same time as each other. Writing a file value also clears a system property
 * named after the file and deletes a same-named file under .SystemConfig on external storage.
 */
package com.alipay.apmobilesecuritysdk.config;

import android.content.Context;
import android.os.Environment;

import com.alipay.secure.common.core.storage.ConfigReader;
import com.alipay.secure.common.core.storage.ExternalStorage;
import com.alipay.secure.common.core.storage.PrefsHelper;
import com.alipay.b.a.a.util.StringUtils;
import com.alipay.secure.common.core.util.crypto.AesCipher;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfigStore {

    public static String readSecureString(Context context, String filename,
                                          String key) {
        AppMethodBeat.i(270);
        // A null context or a blank file name or key gives null before any storage is touched.
        if (context == null || StringUtils.isBlank(filename)
                || StringUtils.isBlank(key)) {
            AppMethodBeat.o(270);
            return null;
        }
        try {
            // The empty-string default means a missing preference is reported as blank, and so as
            // null.
            String v = PrefsHelper.getPref(context, filename, key, "");
            if (StringUtils.isBlank(v)) {
                AppMethodBeat.o(270);
                return null;
            }
            // A value that fails to decrypt throws, and the catch below turns that into null, so a
            // corrupt entry reads the same as a missing one.
            String plain = AesCipher.decrypt(AesCipher.deriveKeyString(), v);
            AppMethodBeat.o(270);
            return plain;
        } catch (Throwable e) {
        }
        AppMethodBeat.o(270);
        return null;
    }

    public synchronized static String readFileValue(String filename, String key) {
        AppMethodBeat.i(273);
        if (StringUtils.isBlank(filename) || StringUtils.isBlank(key)) {
            AppMethodBeat.o(273);
            return null;
        }
        try {
            // A missing or blank config returns null without parsing.
            String data = ConfigReader.readConfig(filename);
            if (!StringUtils.isBlank(data)) {
                JSONObject json = new JSONObject(data);
                // getString throws JSONException when the key is absent, which the catch turns
                // into null.
                String v = json.getString(key);
                if (!StringUtils.isBlank(v)) {
                    String plain = AesCipher.decrypt(AesCipher.deriveKeyString(), v);
                    AppMethodBeat.o(273);
                    return plain;
                } else {
                    AppMethodBeat.o(273);
                    return null;
                }
            } else {
                AppMethodBeat.o(273);
                return null;
            }
        } catch (Throwable e) {
        }
        AppMethodBeat.o(273);
        return null;
    }

    public static  void writeSecureString(Context ctx,
                                                 String filename, String key, String value) {
        AppMethodBeat.i(271);
        if (StringUtils.isBlank(filename) || StringUtils.isBlank(key)
                || ctx == null) {
            AppMethodBeat.o(271);
            return;
        }
        try {
            // value is encrypted without a blank check, so only the file name, key and context are
            // validated.
            String v = AesCipher.encrypt(AesCipher.deriveKeyString(), value);
            Map<String, String> m = new HashMap<String, String>();
            m.put(key, v);
            // The single-entry map is handed to PrefsHelper.putAll, so the key is written
            // alongside the file's other keys.
            PrefsHelper.putAll(ctx, filename, m);
        } catch (Throwable e) {
        }
        AppMethodBeat.o(271);
    }

    public synchronized static void writeFileValue(String filename, String key,
                                                   String value) {
        AppMethodBeat.i(272);
        if (StringUtils.isBlank(filename) || StringUtils.isBlank(key)) {
            AppMethodBeat.o(272);
            return;
        }
        try {
            String config = ConfigReader.readConfig(filename);
            // An absent, blank or unparsable config all start from an empty JSON object, so one
            // bad file never blocks the new key.
            JSONObject json = new JSONObject();
            if (StringUtils.isNotBlank(config)) {
                try {
                    json = new JSONObject(config);
                } catch (Exception e) {
                    json = new JSONObject();
                }
            }
            // put replaces any earlier value for the same key.
            json.put(key, AesCipher.encrypt(AesCipher.deriveKeyString(), value));
            try {
                // filename is already known non-blank here; the try guards against a
                // SecurityException.
                System.clearProperty(filename);
            } catch (Throwable e) {
            }
            // remove a stale copy kept on external storage
            if (ExternalStorage.isExternalStorageMounted()) {
                // For a file name of "cfg" this resolves to .SystemConfig/cfg under the external
                // storage root.
                String sdDir = ".SystemConfig" + File.separator + filename;
                try {

                    if (ExternalStorage.isExternalStorageMounted()) {
                        File dir = new File(Environment
                                .getExternalStorageDirectory(), sdDir);
                        if (dir.exists()) {
                            // Only a regular file is deleted; a directory at that path is left as
                            // it is.
                            if (dir.isFile()){
                                dir.delete();
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }
        } catch (Throwable e) {
        }
        AppMethodBeat.o(272);
    }

}
