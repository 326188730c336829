/*
 * Checks whether the app holds every named runtime permission. Below API level M no check is made
 * and the answer is true.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PermissionUtils {

    /**
     * Stops at the first permission not held. An empty argument list returns true.
     */
    public static boolean isGranted(String... permissions) {
        AppMethodBeat.i(2265);
        boolean b;
        for (String permission : permissions) {
            b = isGranted(permission);
            if (!b) {
                AppMethodBeat.o(2265);
                return false;
            }
        }
        AppMethodBeat.o(2265);
        return true;
    }

    private static boolean isGranted(String permission) {
        AppMethodBeat.i(2266);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(SystemUtils.getApplication(), permission) != PackageManager.PERMISSION_GRANTED) {
                    AppMethodBeat.o(2266);
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            AppMethodBeat.o(2266);
            return false;
        }
        AppMethodBeat.o(2266);
        return true;
    }



}
