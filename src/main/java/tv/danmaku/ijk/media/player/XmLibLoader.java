/*
 * Loads a native library under an architecture-suffixed name: "-x86" on x86 devices, else
 * "-armeabi-v7a" on ARMv7-capable ones, else "-armeabi". Each of the first two candidates is
 * loaded only if ClassLoader.findLibrary, called reflectively, can locate it.
 */
package tv.danmaku.ijk.media.player;

import android.text.TextUtils;

import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Method;

/**
 * Describe  主要用于兼容一些X86版本设备
 */
public class XmLibLoader implements IjkLibLoader {
    private static final String TAG = "XmLibLoader";
    @Override
    public void loadLibrary(String libName) throws UnsatisfiedLinkError, SecurityException {
        AppMethodBeat.i(44354);
        String targetLibName = null;
        if(PlayerUtil.isX86Arch() && findLibrary(libName +"-x86",getClass().getClassLoader())){
            targetLibName = libName + "-x86";
        }

        // Reached only when no x86 variant was chosen; e.g. libName "ijk" on ARMv7 with that file
        // present gives "ijk-armeabi-v7a".
        if(TextUtils.isEmpty(targetLibName)&&PlayerUtil.isArmV7Plus()
                && findLibrary(libName+"-armeabi-v7a",getClass().getClassLoader())){
            targetLibName = libName+"-armeabi-v7a";
        }

        // The fallback name is not probed, so if it is absent System.loadLibrary throws
        // UnsatisfiedLinkError.
        if(TextUtils.isEmpty(targetLibName)){
            targetLibName = libName+"-armeabi";
        }
        VideoLogger.i(TAG, "loadLibrary: "+targetLibName);
        System.loadLibrary(targetLibName);
        AppMethodBeat.o(44354);
    }

    private boolean findLibrary(String libName, ClassLoader classLoader) {
        AppMethodBeat.i(44355);
        boolean result = false;
        try {
            if(classLoader!=null){
                // findLibrary is protected, hence reflection; an empty path or any thrown error
                // yields false.
                Method method = ClassLoader.class.getDeclaredMethod("findLibrary", String.class);
                method.setAccessible(true);
                String libPath = (String) method.invoke(classLoader, libName);
                if (!TextUtils.isEmpty(libPath)) {
                    result = true;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        AppMethodBeat.o(44355);
        return result;
    }
}
