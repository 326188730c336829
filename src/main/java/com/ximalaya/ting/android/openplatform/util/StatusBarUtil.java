/*
 * Manages the Android status bar for an activity window: measuring its height, detecting notched
 * screens, making the bar transparent, and switching its icons between dark and light through
 * stock APIs and vendor hooks reached by reflection. State is shared through static fields.
 * checkDarkModeSupport sets darkModeSupported, and makeStatusBarTransparent and
 * setStatusBarDarkMode leave the window untouched while it is false, so the check must run first.
 * Heights are cached after the first successful lookup, hasNotchScreen keeps its last answer in
 * hasNotch, and setStatusBarDarkMode remembers the last window and mode to skip repeated identical
 * requests.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A utility class that helps to make fancy status bars.
 */

public final class StatusBarUtil {

    /**
     * 状态栏高度（第一次获取处理之后并缓存记录，避免后续重复计算的性能消耗）
     */
    public static int statusBarHeight = 0;
    /**
     * Dp form of statusBarHeight. A value of 0 means it has not been computed yet, so a failed
     * lookup is retried on the next call.
     */
    public static double statusBarHeightDp = 0;
    /**
     * Set only by checkDarkModeSupport in this class and never cleared here. Both
     * makeStatusBarTransparent and setStatusBarDarkMode do nothing to the window while it is
     * false.
     */
    public static boolean darkModeSupported;
    /**
     * Null until hasNotchScreen runs with an activity; after that it holds its latest answer.
     */
    public static Boolean hasNotch;

    /**
     * Window of the last applied dark-mode request, held weakly so this cache does not keep a
     * finished activity's window alive.
     */
    private static WeakReference<Window> lastWindow;
    private static boolean lastDarkMode;
    private static boolean hasAppliedDarkMode;
    /**
     * Becomes true after the first failure to call setStatusBarIconColor, so later calls skip that
     * reflection.
     */
    private static boolean iconColorFailed;
    private static boolean alwaysDark = false;

    /**
     * 通过系统R类的反射获取状态栏高度.
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        AppMethodBeat.i(40200);
        if (context == null) {
            AppMethodBeat.o(40200);
            return 0;
        }
        // Zero doubles as "not cached". If the lookup below fails, the field stays 0 and the next
        // call tries again.
        if (statusBarHeight != 0) {
            AppMethodBeat.o(40200);
            return statusBarHeight;
        }
        try {
            // The internal R$dimen class holds the resource id of status_bar_height as a field.
            // getDimensionPixelSize converts that id to pixels, so for example 24dp at density 3.0
            // gives 72.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            int height = Integer.parseInt(c.getField("status_bar_height").get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int result = statusBarHeight;
        AppMethodBeat.o(40200);
        return result;
    }

    /**
     * 获取状态栏高度（dp为单位）
     */
    public static double getStatusBarHeightDp(Context context) {
        AppMethodBeat.i(40201);
        if (context == null) {
            AppMethodBeat.o(40201);
            return 0;
        }
        if (statusBarHeightDp != 0) {
            AppMethodBeat.o(40201);
            return statusBarHeightDp;
        }
        try {
            int statusBarHeight = getStatusBarHeight(context);
            float density = context.getResources().getDisplayMetrics().density;
            // Pixels divided by density: 72 px at density 3.0 gives 24.0 dp. If the pixel height
            // came back 0, this stays 0 and is recomputed next time.
            statusBarHeightDp = statusBarHeight / density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        double result = statusBarHeightDp;
        AppMethodBeat.o(40201);
        return result;
    }

    /**
     * API 23 and up is always supported, API 21–22 only when the Meizu or MIUI hooks exist, and
     * older versions stay unsupported. Once true, later calls skip every check, so the window
     * argument matters only on API 21–22.
     */
    public static void checkDarkModeSupport(Window window) {
        AppMethodBeat.i(40202);
        if (!darkModeSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                darkModeSupported = true;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isMeizuDarkModeSupported() || isMiuiDarkModeSupported(window)) {
                    darkModeSupported = true;
                }
            } else {
                darkModeSupported = false;
            }
        }
        AppMethodBeat.o(40202);
    }

    /**
     * Without an activity, returns the stored result, or false if none is stored. Otherwise it
     * tries the platform cutout check first, then a vendor check chosen by the lowercased
     * manufacturer, and stores the answer in hasNotch.
     */
    @SuppressWarnings("all")
    public static boolean hasNotchScreen(Activity activity) {
        AppMethodBeat.i(40203);
        if (activity == null) {
            boolean result = hasNotch != null && hasNotch;
            AppMethodBeat.o(40203);
            return result;
        }
        // getRootWindowInsets is null until the decor view is attached. Calling this too early
        // therefore gives false here and falls through to the vendor checks.
        hasNotch = hasDisplayCutout(activity);
        if(hasNotch){
            //如果是有刘海的api
            AppMethodBeat.o(40203);
            return hasNotch;
        }
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if ("oppo".equals(manufacturer)) {
            hasNotch = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } else if ("huawei".equals(manufacturer)) {
            hasNotch = hasHuaweiNotch(activity);
        } else if ("vivo".equals(manufacturer)) {
            hasNotch = hasVivoNotch();

        } else if ("xiaomi".equals(manufacturer)){
            hasNotch = hasXiaomiNotch();
        } else {
            hasNotch = hasDisplayCutout(activity);
        }
        AppMethodBeat.o(40203);
        return hasNotch;
    }

    /**
     * Calls the static hasNotchInScreen method through the context's class loader. The receiver
     * passed to invoke is ignored for a static method, and any failure returns false.
     */
    private static boolean hasHuaweiNotch(Context context) {
        AppMethodBeat.i(40204);
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            boolean result = (boolean) get.invoke(HwNotchSizeUtil);
            AppMethodBeat.o(40204);
            return result;
        } catch (ClassNotFoundException e) {
            AppMethodBeat.o(40204);
            return false;
        } catch (NoSuchMethodException e) {
            AppMethodBeat.o(40204);
            return false;
        } catch (Exception e) {
            AppMethodBeat.o(40204);
            return false;
        } catch (Throwable e) {
            AppMethodBeat.o(40204);
            return false;
        }
    }

    private static boolean hasXiaomiNotch() {
        AppMethodBeat.i(40205);
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getDeclaredMethod("getInt", String.class, int.class);
            // Reads the integer property ro.miui.notch with a default of 0; only the value 1
            // counts as a notch.
            int notch = (int) get.invoke(null, "ro.miui.notch", 0);
            if (notch == 1){
                AppMethodBeat.o(40205);
                return true;
            }
        } catch (Throwable e) {
            AppMethodBeat.o(40205);
            return false;
        }
        AppMethodBeat.o(40205);
        return false;
    }

    private static boolean hasVivoNotch() {
        AppMethodBeat.i(40206);
        boolean result = false;
        try {
            Class<?> ftFeature = Class.forName("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport", int.class);
            Object feature = ftFeature.newInstance();
            // Asks the feature check with the first code and, only if that reports false, with the
            // second. Any throwable leaves the result false.
            result = (boolean) method.invoke(feature, 0x00000020);
            if (!result) {
                result = (boolean) method.invoke(feature, 0x00000008);
            }
        } catch (Throwable e) {
        }
        AppMethodBeat.o(40206);
        return result;
    }

    private static boolean hasDisplayCutout(Activity activity) {
        AppMethodBeat.i(40207);
        // Needs API 28. Returns true only when the cutout reports at least one bounding rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                if (displayCutout != null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects != null && rects.size() > 0) {
                        AppMethodBeat.o(40207);
                        return true;
                    }
                }
            }
        }
        AppMethodBeat.o(40207);
        return false;
    }

    private static boolean isMiuiDarkModeSupported(Window window) {
        AppMethodBeat.i(40208);
        boolean result = false;
        // Matches the manufacturer case-sensitively. It only probes that the flag field and the
        // setExtraFlags method exist, without calling them.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {
            Class<?> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                clazz.getMethod("setExtraFlags", int.class, int.class);
                result = true;
            } catch (Exception e) {
                // ignore
            }
        }
        AppMethodBeat.o(40208);
        return result;
    }

    private static boolean isMeizuDarkModeSupported() {
        AppMethodBeat.i(40209);
        boolean result = false;
        try {
            // Support means both Meizu fields are declared on LayoutParams; a missing one throws
            // and leaves the result false.
            WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            result = true;
        } catch (Exception e) {
            // ignore
        }
        AppMethodBeat.o(40209);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @SuppressLint({"NewApi", "InlinedApi"})
    public static void makeStatusBarTransparent(Activity activity) {
        AppMethodBeat.i(40210);
        if (!darkModeSupported) {
            AppMethodBeat.o(40210);
            return; // Do not make status bar transparent
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The status bar color only shows once the translucent flag is cleared and system bar
            // backgrounds are drawn, so both steps come before setStatusBarColor.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // ORing keeps the existing flags while letting content lay out under the status bar
            // with stable insets.
            int visibility = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(visibility);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Color 0 has zero alpha, so the bar is fully transparent and the content beneath
            // shows through.
            window.setStatusBarColor(0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // API 19–20 has no setStatusBarColor, so the translucent flag is the only option
            // there.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        AppMethodBeat.o(40210);
    }

    public static void clearFullscreenFlag(Window window) {
        AppMethodBeat.i(40211);
        if (window == null) {
            AppMethodBeat.o(40211);
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            int visibility = decorView.getSystemUiVisibility();
            // Clears only the fullscreen bit; every other visibility flag stays as it was.
            visibility &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(visibility);
        }
        AppMethodBeat.o(40211);
    }

    /**
     * A dark value means dark icons on a light bar. The request is cached before the support
     * check, so with darkModeSupported false a call only updates the cache. On API 23+ the
     * light-status-bar flag is toggled, then a vendor icon-color method and the MIUI flag are
     * applied; below 23 only the MIUI flag is used.
     */
    public static void setStatusBarDarkMode(Window window, boolean dark) {
        AppMethodBeat.i(40212);
        if (window == null) {
            AppMethodBeat.o(40212);
            return;
        }
        //如果设置了总是显示深色，dark就一直为true
        if (alwaysDark) {
            dark = true;
        }
        //如果不是第一次设置，且上一次设置的颜色模式cache相等，且window对象引用相当，就不重复设置了
        if (hasAppliedDarkMode
                && lastDarkMode == dark
                && lastWindow != null && lastWindow.get() != null
                && lastWindow.get() == window) {
            AppMethodBeat.o(40212);
            return;
        }
        // The cache is written before anything is applied. A later identical call on the same
        // window therefore returns early, even when this call changed nothing on the window.
        hasAppliedDarkMode = true;
        lastDarkMode = dark;
        lastWindow = new WeakReference<>(window);

        if (darkModeSupported) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    View view = window.getDecorView();
                    int oldVisibility = view.getSystemUiVisibility();
                    int newVisibility = oldVisibility;
                    //0x2000为6.0之后专门改变状态栏图标颜色的api
                    //将上一次的visibility和设置的值比较，如果相同就不设置
                    if (!(((oldVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR && dark)
                            || (oldVisibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0 && !dark)) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.setStatusBarColor(0);
                        //这里设置状态栏颜色就行了
                        if (dark) {
                            // With SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set, the status bar icons are
                            // drawn dark.
                            newVisibility = oldVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        } else {
                            //将该标志否定，即去除之前设置过的标志
                            newVisibility = oldVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                        }
                        view.setSystemUiVisibility(newVisibility);
                        View composeView = window.findViewById(android.R.id.content);
                        if (composeView != null) {
                            composeView.setForeground(null);//去除默认的颜色
                        }
                        if (!iconColorFailed) {
                            //部分ROM通过setStatusBarIconColor设置图标颜色
                            Class<?> clazz = window.getClass();
                            try {
                                // The method is looked up on the window's runtime class. It gets
                                // black icons for dark and white otherwise.
                                Method extraFlagField = clazz.getMethod("setStatusBarIconColor", int.class);
                                extraFlagField.invoke(window, dark ? Color.BLACK : Color.WHITE);
                            } catch (Exception e) {
                                iconColorFailed = true;
                                // ignore
                            }
                        }
                    }
                }
                // MIUI gets its own extra flag even on API 23+, in addition to the standard flag
                // set above.
                if (RomUtil.isMiui()) {

                    setMiuiDarkMode(window, dark);
                }
                if (RomUtil.isFlyme()) {
                    AppMethodBeat.o(40212);
                    return;
                }
            } else {
                // Reached only below API 23, where checkDarkModeSupport enables support only
                // through the vendor probes. Only the MIUI flag is set here.
                setMiuiDarkMode(window, dark);

            }
        }
        AppMethodBeat.o(40212);
    }

    /**
     * Reads the MIUI dark-mode bit F from a static field and calls setExtraFlags(value, mask) with
     * mask F. Dark passes F to set the bit, and light passes 0 to clear it. Returns true only when
     * the reflection succeeds; any exception leaves false.
     */
    @SuppressWarnings("rawtypes")
    private static boolean setMiuiDarkMode(Window window, boolean dark) {
        AppMethodBeat.i(40213);
        if (window == null) {
            AppMethodBeat.o(40213);
            return false;
        }
        boolean result = false;
        Class<?> clazz = window.getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
            result = true;

        } catch (Exception e) {
        }
        AppMethodBeat.o(40213);
        return result;
    }

    //设置應用的布局在狀態欄之下
    @TargetApi(19)
    public static void setContentFitsSystemWindows(Activity activity) {
        // Below API 19 nothing changes. Otherwise the bar is made transparent (21+) or translucent
        // (19–20). Each direct ViewGroup child of the content view is then set to fit system
        // windows, so its inset padding keeps it below the bar; other child views are left alone.
        AppMethodBeat.i(40214);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            AppMethodBeat.o(40214);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明的状态栏
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = mContentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = mContentView.getChildAt(i);
            if (childView instanceof ViewGroup) {
                //使根布局设置了属性fitsSystemWindows=true的FrameLayout、LinearLayout等ViewGroup填充到系統狀態欄
                ((ViewGroup) childView).setFitsSystemWindows(true);
                //calculate any window insets to shift and padding the system bars
                ((ViewGroup) childView).setClipToPadding(true);
            }
        }
        AppMethodBeat.o(40214);
    }

    /**
     * Forces dark icons without checking darkModeSupported or any cache. The MIUI and Meizu steps
     * each have their own try, so one failing does not skip the other or the API 23 step.
     */
    @TargetApi(23)
    public static void setLegacyDarkStatusBar(Activity activity) {
        AppMethodBeat.i(40215);
        //小米支持
        Class<?> clazz = activity.getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }
        try {
            //繼續兼容了魅族的
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The Meizu bit is a static field, hence the null receiver. It is ORed into the
            // window's meizuFlags, and setAttributes pushes the changed params back to the window.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            value |= bit;
            meizuFlags.setInt(lp, value);
            activity.getWindow().setAttributes(lp);

        } catch (Exception e) {
        }
        //通過使狀態欄文本和圖標變成深色(Android 6.0, API 23)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Replaces the whole visibility value instead of ORing, so flags set earlier, such as
            // hide-navigation from setLayoutFullscreen, are dropped.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        AppMethodBeat.o(40215);
    }

    public static void setLayoutFullscreen(Window window) {
        AppMethodBeat.i(40216);
        if (window == null) {
            AppMethodBeat.o(40216);
            return;
        }
        View decorView = window.getDecorView();
        if (decorView != null) {
            int visibility = decorView.getSystemUiVisibility();
            // ORs in hide-navigation and keeps the existing bits. Immersive-sticky needs API 19,
            // so older versions only hide the navigation bar.
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//从底部滑动后自动隐藏底部的导航栏
            }
            decorView.setSystemUiVisibility(visibility);
        }
        AppMethodBeat.o(40216);
    }
}
