/*
 * Returns the current screen brightness as an int. It reads the system brightness mode first, then
 * either scales the automatic-adjustment setting to an integer or returns the manual brightness
 * setting. Failed reads fall back to defaults rather than throwing, and getBrightness caps the
 * result at 255.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.content.ContentResolver;
import android.provider.Settings;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 获取屏幕亮度
 */
public class BrightnessUtils {

    private static final String TAG = "BrightnessUtils";

    public static BrightnessUtils getInstance() {
        AppMethodBeat.i(2467);
        BrightnessUtils brightnessUtils = SingletonHolder.INSTANCE;
        AppMethodBeat.o(2467);
        return brightnessUtils;
    }

    private BrightnessUtils() {
    }


    public int getScreenBrightness() {
        AppMethodBeat.i(2468);
        // The automatic mode takes the adjustment path; any other mode, or a missing mode setting,
        // takes the manual path.
        if (isAutoBrightness()) {
            int autoScreenBrightness = getAutoScreenBrightness();
            AppMethodBeat.o(2468);
            return autoScreenBrightness;
        } else {
            int manualScreenBrightness = getManualScreenBrightness();
            AppMethodBeat.o(2468);
            return manualScreenBrightness;
        }
    }

    public int getBrightness() {
        AppMethodBeat.i(2469);
        int screenBrightness = getScreenBrightness();
        // Only the upper bound is clamped; negative values pass through unchanged.
        if (screenBrightness > 255) {
            AppMethodBeat.o(2469);
            return 255;
        }
        AppMethodBeat.o(2469);
        return screenBrightness;
    }

    /**
     * 获取屏幕亮度模式是否为自动调节
     */
    private boolean isAutoBrightness() {
        boolean isAuto = false;
        AppMethodBeat.i(2470);
        try {
            ContentResolver cr = SystemUtils.getApplication().getContentResolver();
            if (cr != null) {
                isAuto = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2470);

        return isAuto;
    }

    private int getAutoScreenBrightness() {

        float rawBrightness = 0f;
        AppMethodBeat.i(2471);
        try {
            ContentResolver cr = SystemUtils.getApplication().getContentResolver();
            if (cr != null) {
                // If this read fails, rawBrightness stays 0 and the scaling below still runs.
                rawBrightness = Settings.System.getFloat(cr, "screen_auto_brightness_adj");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Linear map: an adjustment of -1 gives 0, 0 gives 0.5 and 1 gives 1. Multiplied by 225
        // and truncated, 0 becomes 112, so a failed read also yields 112.
        float realProcess = (rawBrightness + 1) / 2;
        int result = (int) (realProcess * 225);
        AppMethodBeat.o(2471);
        return result;
    }

    private int getManualScreenBrightness() {
        int screenBrightness = 0;
        AppMethodBeat.i(2472);
        try {


            ContentResolver cr = SystemUtils.getApplication().getContentResolver();
            if (cr != null) {
                // Returned unscaled; if the setting cannot be read the result stays 0.
                screenBrightness = (Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2472);
        return screenBrightness;

    }

    static class SingletonHolder {
        private static final BrightnessUtils INSTANCE;

        static {
            AppMethodBeat.i(2291);
            INSTANCE = new BrightnessUtils();
            AppMethodBeat.o(2291);
        }

        private SingletonHolder() {
        }
    }
}
