/*
 * Detects whether the device runs a Flyme or MIUI system build by reading Android system
 * properties. Both checks go through getSystemProperty, which reaches the hidden SystemProperties
 * class by reflection and falls back to the given default on any failure. The Flyme answer is
 * computed once and kept in the static flags. The MIUI check reads its three properties on every
 * call.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Method;

public final class RomUtil {

    private static boolean miuiChecked = false;
    private static boolean isMiui = false;

    private static boolean flymeChecked = false;
    private static boolean isFlyme = false;

    public static boolean isFlyme() {
        AppMethodBeat.i(40784);
        if (flymeChecked) {
            boolean flyme = isFlyme;
            AppMethodBeat.o(40784);
            return flyme;
        }
        String displayId = getSystemProperty("ro.build.display.id", "");
        // An empty value means the property was missing or could not be read. The result is stored
        // so later calls skip the lookup.
        isFlyme = (!TextUtils.isEmpty(displayId) && (displayId.contains("Flyme") || displayId.toLowerCase().contains("flyme")));
        flymeChecked = true;
        boolean flyme = isFlyme;
        AppMethodBeat.o(40784);
        return flyme;
    }

    public static boolean isMiui() {
        AppMethodBeat.i(40785);
        if (miuiChecked) {
            boolean miui = isMiui;
            AppMethodBeat.o(40785);
            return miui;
        }
        try {
            // MIUI sets at least one of these properties
            isMiui = !(TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code", ""))
                    && TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name", ""))
                    && TextUtils.isEmpty(getSystemProperty("ro.miui.internal.storage", "")));
        } catch (Exception e) {
            isMiui = false;
        }
        boolean miui = isMiui;
        AppMethodBeat.o(40785);
        return miui;
    }

    private static String getSystemProperty(String propName, String defaultValue) {
        AppMethodBeat.i(40786);
        String value = defaultValue;
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection. Its get
            // method is static, hence the null receiver. Any failure prints the trace and returns
            // defaultValue unchanged.
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(null, propName, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(40786);
        return value;
    }
}
