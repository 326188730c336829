/*
 * Wraps one MMKV store and reports each successful-path write and each removal to a
 * KeyChangeListener. The constructor initializes MMKV under the app's files directory, loading
 * native libraries through ReLinker, and then opens the store in multi-process mode. It throws
 * MmkvException when no store can be opened, so the store is usually non-null afterwards, although
 * the accessors still guard against null.
 */
package com.ximalaya.ting.android.xmlymmkv;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmlymmkv.listener.KeyChangeListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 封装后的Mmkv类，屏蔽了一些错误的结果返回，增加了changeListener变量，
 * 每当增删操作发生时，将修改和删除的key通知给该监听。
 */
public final class BaseMmkv {
    public MMKV mmkv;
    public KeyChangeListener changeListener;
    private static Map<String, Integer> instanceCache;

    static {
        AppMethodBeat.i(6388);
        instanceCache = new HashMap<>();
        AppMethodBeat.o(6388);
    }

    /**
     * Holds the message that is passed to MmkvException when creation fails.
     */
    private String initError = null;

    /**
     * Counts creation attempts across the recursive calls of createMmkv, and is capped at three.
     */
    private int initAttempts = 0;

    public BaseMmkv(Context context, String path, KeyChangeListener listener) {
        // Passes a non-null key, so this path always uses "/mmkv2" and an encrypted store.
        this(context, path, "mmkv_key", listener);
    }

    public BaseMmkv(Context context, String path, String aesKey, KeyChangeListener listener) {
        AppMethodBeat.i(6382);
        changeListener = listener;
        // A null aesKey selects the "/mmkv" root, and any other value selects "/mmkv2".
        MMKV.initialize(context.getFilesDir().getAbsolutePath() + (aesKey == null ? "/mmkv" : "/mmkv2"), new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                AppMethodBeat.i(6405);
                ReLinker.loadLibrary(context, libName);
                AppMethodBeat.o(6405);
            }
        });

        mmkv = createMmkv(context, path, aesKey);

        if (mmkv == null) {
            MmkvException exception = new MmkvException(initError == null ? "BaseMMKV：Something Wrong make mmkv can't be initialize." : initError);
            AppMethodBeat.o(6382);
            throw exception;
        }
        Logger.log("XmMMKV_BaseMMKV", "create MMKV instance: " + mmkv.toString());
        AppMethodBeat.o(6382);
    }

    /**
     * 最多尝试3次创建实例，失败时记录最后一次的错误信息
     */
    private MMKV createMmkv(final Context context, final String path, final String aesKey) {
        AppMethodBeat.i(6383);
        MMKV mmkv = null;
        String cryptKey = null;
        initAttempts++;
        if (initAttempts <= 3) {
            try {
                if (aesKey != null) {
                    EncryptUtil util = EncryptUtil.getInstance();
                    cryptKey = util.kZLespPyav(util.context, "mmkv_key");
                }
                mmkv = MMKV.mmkvWithID(path, MMKV.MULTI_PROCESS_MODE, cryptKey);
            } catch (Exception e) {
                e.printStackTrace();

                mmkv = createMmkv(context, path, aesKey);
                initError = "Error Type: " + e.getClass() + ", Message: " + e.getMessage();
            }
        }
        AppMethodBeat.o(6383);
        return mmkv;
    }

    /**
     * 读取key对应的字符串；mmkv为null时返回null，key为null时返回defValue。
     */
    public final String getString(String key, String defValue) {
        AppMethodBeat.i(6384);
        // When mmkv is null this returns null rather than defValue.
        if (mmkv == null) {
            Logger.log("XmMMKV_BaseMMKV", "Error: mmkv is null!!!");
            AppMethodBeat.o(6384);
            return null;
        }
        if (key == null) {
            Logger.log("XmMMKV_BaseMMKV", BaseMmkv.buildNullKeyMessage("\"query(String, String)\""));
            AppMethodBeat.o(6384);
            return defValue;
        }
        String value = mmkv.decodeString(key, defValue);
        AppMethodBeat.o(6384);
        return value;
    }

    public final boolean putString(String key, String value) {
        AppMethodBeat.i(6385);
        if (mmkv == null) {
            Logger.log("XmMMKV_BaseMMKV", "Error: mmkv is null!!!");
            AppMethodBeat.o(6385);
            return false;
        }
        if (key == null) {
            Logger.log("XmMMKV_BaseMMKV", "Key can't be null when adding a record.");
            AppMethodBeat.o(6385);
            return false;
        }
        // The listener is told about the key even if encode returns false.
        boolean r = mmkv.encode(key, value);
        changeListener.onKeySaved(key);

        AppMethodBeat.o(6385);
        return r;
    }

    public final void remove(String key) {
        AppMethodBeat.i(6386);
        if (mmkv == null) {
            Logger.log("XmMMKV_BaseMMKV", "Error: mmkv is null!!!");
            AppMethodBeat.o(6386);
            return;
        }
        // The listener is notified and trim runs only when the key actually existed.
        if (mmkv.contains(key)) {
            mmkv.removeValueForKey(key);
            changeListener.onKeyDeleted(key);
            mmkv.trim();
        }
        AppMethodBeat.o(6386);
    }


    public static String buildNullKeyMessage(String api) {
        AppMethodBeat.i(6387);
        String msg = "Key is null, method " + api + " quits with doing nothing.";
        AppMethodBeat.o(6387);
        return msg;
    }
}
