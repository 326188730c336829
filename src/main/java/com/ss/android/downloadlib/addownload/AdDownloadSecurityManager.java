/*
 * Holds a lazily created singleton with a public handler field that starts as null, and a static
 * check that reads the download settings to decide whether installing a download file is
 * forbidden.
 */
package com.ss.android.downloadlib.addownload;

import android.os.Handler;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class AdDownloadSecurityManager {
    private static volatile AdDownloadSecurityManager instance;

    public Handler handler = null;

    public static AdDownloadSecurityManager getInstance() {
        AppMethodBeat.i(20824);
        if (instance == null) {
            synchronized (AdDownloadSecurityManager.class) {
                if (instance == null) {
                    instance = new AdDownloadSecurityManager();
                }
            }
        }
        AdDownloadSecurityManager adDownloadSecurityManager = instance;
        AppMethodBeat.o(20824);
        return adDownloadSecurityManager;
    }

    public static boolean isInstallForbidden() {
        AppMethodBeat.i(20825);
        // Only a value of exactly 1 forbids install; an absent key reads as 0, so install stays
        // allowed.
        if (AdSettings.getDownloadSettings().optInt("forbid_invalidte_download_file_install", 0) == 1) {
            AppMethodBeat.o(20825);
            return true;
        }
        AppMethodBeat.o(20825);
        return false;
    }
}
