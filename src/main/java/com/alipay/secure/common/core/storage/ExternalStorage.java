package com.alipay.secure.common.core.storage;

import android.os.Environment;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

/**
 * Util for handling external storage.
 */
public final class ExternalStorage {

	/**
	 * Delete a file in external storage by a relative path.
	 * 
	 * @param relaPath relative path which comprised path and file name. 
	 * @return "" if the file existed and delete was called, else <code>null</code>.
	 */
    public static String deleteExternalFile(String relaPath) {
    	AppMethodBeat.i(6);
        try {
            if (isExternalStorageMounted()) {
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(rootPath, relaPath);
                if (file.exists()) {
                    file.delete();
                    AppMethodBeat.o(6);
                    return "";
                }
            }
        } catch (Exception e) {
        }
        AppMethodBeat.o(6);
        return null;
    }

    /**
     * Check whether external storage  is available.
     * 
     * @return true if available else false
     */
	public static boolean isExternalStorageMounted() {
		AppMethodBeat.i(7);
		String state = Environment.getExternalStorageState();
		boolean result = state != null && state.length() > 0
				&& (state.equals("mounted") || state.equals("mounted_ro"))
				&& Environment.getExternalStorageDirectory() != null;
		AppMethodBeat.o(7);
		return result;
	}
}
