package com.alipay.secure.common.core.storage;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import com.alipay.b.a.a.util.StringUtils;

import java.io.File;

/**
 * This class is responsible for clearing stored config info.
 */
public final class ConfigReader {

	/**
	 * Clears the system property named pkgName; if that yields a blank result,
	 * deletes the matching file under .SystemConfig on external storage.
	 * 
	 * @param pkgName
	 *            name of the property and the file
	 * @return "" on success, <code>null</code> if the file could not be deleted.
	 */
    public static String readConfig(String pkgName) {
    	AppMethodBeat.i(5);
        String result = "";
        try {
            result = SystemPropertyHelper.clearSystemProperty(pkgName);
        } catch (Throwable th) {
        }
        if (StringUtils.isBlank(result)) {
            result = ExternalStorage.deleteExternalFile(".SystemConfig" + File.separator + pkgName);
        }
        AppMethodBeat.o(5);
        return result;
    }
}
