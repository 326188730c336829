/*
 * Wraps a native library, loaded once by init, behind a lazily created singleton: each public
 * method forwards its input, together with the application context stored by init, to one native
 * method and returns that method's result. Byte and string encryption or decryption catch any
 * exception and fall back to an empty array or null, while the encode and decode wrappers let
 * native exceptions propagate. Two signing paths build input for native signers: computeSignature
 * joins sorted key=value pairs into one string, and signWithMode passes parallel key and value
 * arrays to a signer chosen by mode. init must be called before any other method, since the native
 * methods need both the loaded library and the stored context.
 */
package com.ximalaya.ting.android.encryptservice;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EncryptUtil {

    private long timestamp = -1L;

    /**
     * Application-level context set by init; null until then, and passed as the first argument to
     * every native call.
     */
    public Context context;

    public static boolean enabled = true;

    /**
     * Static, so System.loadLibrary runs at most once per process even if init is called
     * repeatedly.
     */
    private static boolean libraryLoaded;

    /**
     * Private so the only instance is the one InstanceHolder creates.
     */
    private EncryptUtil() {
    }

    /**
     * A null argument leaves the stored context unchanged and skips loading the library. Other
     * contexts are swapped for their application context, which lives as long as the process, so
     * the singleton never keeps an Activity or Service reachable.
     */
    public final void init(Context context) {
        AppMethodBeat.i(36271);
        if (context == null) {
            AppMethodBeat.o(36271);
            return;
        }

        if (!(context instanceof Application)) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }

        // Checked once outside the lock and again inside it, so two threads racing through init
        // cannot both load the library.
        if (!libraryLoaded) {
            synchronized (EncryptUtil.class) {
                if (!libraryLoaded) {
                    System.loadLibrary("encrypt");
                    libraryLoaded = true;
                }
            }
        }
        AppMethodBeat.o(36271);
    }

    /**
     * The instance comes from the holder class, whose static initializer the JVM runs once on
     * first access, so every call returns the same object.
     */
    public static synchronized EncryptUtil getInstance() {
        AppMethodBeat.i(36272);
        EncryptUtil encryptService = InstanceHolder.instance;
        AppMethodBeat.o(36272);
        return encryptService;
    }

    /**
     * Does nothing for a null map; otherwise computes the signature over the map's current entries
     * and writes it back under "signature", replacing any earlier value.
     */
    public final void addSignature(Map<String, String> params) {
        AppMethodBeat.i(36273);
        if (params == null) {
            AppMethodBeat.o(36273);
            return;
        }
        // A "signature" entry already in the map takes part in the computation like any other key.
        String signature = computeSignature(params);
        params.put("signature", signature);
        AppMethodBeat.o(36273);
    }

    /**
     * On any exception from the native call the stack trace is printed and the empty array set up
     * above is returned instead.
     */
    public final byte[] encrypt(byte[] data) {
        AppMethodBeat.i(36274);
        byte[] bytes = new byte[0];

        try {
            bytes = jjaOJgQplM(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(36274);
        return bytes;
    }

    /**
     * Returns null, not an empty string, when the native call throws.
     */
    public final String encryptString(String content) {
        AppMethodBeat.i(36275);
        String res = null;
        try {
            res = QxTuBiWqER(context, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(36275);
        return res;
    }

    /**
     * Same failure handling as encrypt: an exception yields an empty array.
     */
    public final byte[] decrypt(byte[] data) {
        AppMethodBeat.i(36276);
        byte[] bytes = new byte[0];

        try {
            bytes = vZqKDAmSii(context, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(36276);
        return bytes;
    }

    /**
     * Like encryptString, yields null when the native call throws.
     */
    public final String decryptString(String content) {
        AppMethodBeat.i(36277);
        String res = null;
        try {
            res = fuvCsiTxhX(context, content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(36277);
        return res;
    }

    /**
     * Iterates over a copy of the map, filling keys and values with the pairs whose key and value
     * are both non-empty; index ends as the number of pairs kept and is what the native signer
     * receives as its size.
     */
    public final String signWithMode(Map<String, String> params, int mode) {
        AppMethodBeat.i(36278);
        Map<String, String> param = new HashMap<>(params);

        String res = null;
        int size = param.size();
        // Arrays are sized for every entry, so skipped pairs leave null slots at the end: for
        // {a=1, b="", c=3} size is 3, index becomes 2, and the arrays hold a and c in HashMap
        // iteration order followed by null.
        String[] keys = new String[size];
        String[] values = new String[size];

        int index = 0;
        for (Map.Entry<String, String> entry : param.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            keys[index] = key;
            values[index] = value;
            index++;
        }

        // Modes 0 and 2 share one native signer, as do 3 and 4; any other mode leaves res null.
        switch (mode) {
            case 0:
            case 2:
                res = XTREcuuiJu(context, keys, values, index);
                break;
            case 1:
                res = PxJuWzQJvA(context, keys, values, index);
                break;
            case 3:
            case 4:
                res = inszwFtcfz(context, keys, values, index);
                break;
            case 5:
                res = XroyGTdBri(context, keys, values, index);
                break;
            case 6:
                res = asxkdreaLk(context, keys, values, index);
                break;
            default:
                break;
        }

        // The result goes into the caller's original map, not the copy, so an unmatched mode
        // stores null under "signature".
        params.put("signature", res);
        AppMethodBeat.o(36278);
        return res;
    }

    /**
     * Needs a non-null map; an empty one returns "" without reaching native code. Keys are sorted
     * in natural String order and each pair with a non-empty key and value is appended as
     * key=value joined by &, so {b=2, a=1} becomes a=1&b=2, which is then passed to PnCfrkXKUG.
     */
    public final String computeSignature(final Map<String, String> params) {
        AppMethodBeat.i(36279);
        if (params.isEmpty()) {
            AppMethodBeat.o(36279);
            return "";
        }
        final StringBuilder builder = new StringBuilder();
        String[] keys = new String[params.size()];
        // Copying the keys into an array and wrapping it with Arrays.asList gives a fixed-size
        // list that Collections.sort can reorder in place without touching the map.
        params.keySet().toArray(keys);
        List<String> keyList = Arrays.asList(keys);
        Collections.sort(keyList);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            String value = params.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                continue;
            }
            builder.append(key).append("=").append(value);
            if (i != keyList.size() - 1) {
                builder.append("&");
            }
        }

        final String paramsStr = builder.toString();
        Logger.log("MainActivityLog", "paramsStr:" + paramsStr);
        String res = PnCfrkXKUG(context, paramsStr);
        AppMethodBeat.o(36279);
        return res;
    }

    /**
     * Unlike the encryption wrappers there is no try/catch here, so anything the native method
     * throws reaches the caller.
     */
    public final String encodeString(String data) {
        AppMethodBeat.i(36280);
        String res = dTaZSkftcq(context, data);
        AppMethodBeat.o(36280);
        return res;
    }

    /**
     * As with encodeString, native exceptions propagate to the caller.
     */
    public final String decodeString(String data) {
        AppMethodBeat.i(36281);
        String res = GvzhKmqFlX(context, data);
        AppMethodBeat.o(36281);
        return res;
    }

    // JNI entry points implemented in libencrypt
    private native String DwtLmViVPU(Context context, String content) throws Exception;

    private native String GvzhKmqFlX(Context context, String data);

    private native List<PackageInfo> JEQWQHkacf(Context context, int flags);

    private native byte[] KPJfYiKewK(Context context, byte[] bytes, byte[] key);

    private native byte[] LKAGNXuUnY(Context context, byte[] bytes) throws Exception;

    private native String LNvAjJQvle(Context context, String content) throws Exception;

    private native long MLOklzBBlv(Context context);

    private native byte[] NOuyLCFUOM(Context context, long time, byte[] bytes, int len);

    private native byte[] ObGHLMPchR(Context context, byte[] bytes, byte[] key);

    private native String PSGtZfwfBE(Context context, String content);

    private native byte[] PeYusHnELa(Context context, byte[] bytes);

    private native String PnCfrkXKUG(Context context, String params);

    private native String PxJuWzQJvA(Context context, String[] keys, String[] values, int size);

    private native String QxTuBiWqER(Context context, String content) throws Exception;

    private native String XTREcuuiJu(Context context, String[] keys, String[] values, int size);

    private native String XroyGTdBri(Context context, String[] keys, String[] values, int size);

    private native String YoIIvTXvZP(Context context, String content);

    private native byte[] ZgcdSXlVfE(Context context, long time, byte[] bytes, int len);

    private native String asxkdreaLk(Context context, String[] keys, String[] values, int size);

    private native String atdTThpCHH(Context context, String content);

    private native void cOuAWnpkxw(Context context, long time);

    private native String dTaZSkftcq(Context context, String data);

    private native String ePJsIwlEUj(Context context, String[] keys, String[] values, int size);

    private native String fuvCsiTxhX(Context context, String content) throws Exception;

    private native byte[] ieYsyJEKYV(Context context, byte[] bytes, byte[] key);

    private native String inszwFtcfz(Context context, String[] keys, String[] values, int size);

    private native byte[] jVwhokDwDN(Context context, byte[] bytes, byte[] key);

    private native byte[] jjaOJgQplM(Context context, byte[] bytes) throws Exception;

    private native String rUJxdunayF(Context context, String content);

    private native String vRPQVHYXda(Context context);

    private native byte[] vZqKDAmSii(Context context, byte[] bytes) throws Exception;

    private native String xxKDcEjqsW(Context context, String first, String second);

    private native String zRJgusKPbp(Context context, String content);

    private native String zxpkkLIsmt(Context context, String content) throws Exception;

    /**
     * Package-private so DeviceTokenUtil can call it directly through the singleton.
     */
    native String aNVxxlNglZ(Context context);

    public native String cDIlDonLqy(Context context);

    public native String eraDEFMzvM(Context context, String content);

    public native String kZLespPyav(Context context, String content);

    public native String kkNJCCObKx(Context context, Map<String, String> params);

    public native int lMgHDQvZlr(Context context);

    public native String vpFbWFnAyY(Context context);

    /**
     * The instance is created the first time getInstance touches this class, not when EncryptUtil
     * itself is loaded.
     */
    private final static class InstanceHolder {
        private static final EncryptUtil instance;

        static {
            AppMethodBeat.i(36270);
            instance = new EncryptUtil();
            AppMethodBeat.o(36270);
        }
    }
}
