package com.ximalaya.ting.android.xmlymmkv;

/**
 * BaseMmkv 初始化失败，即 {@link BaseMmkv#mmkv} 为 null 时抛出的异常。
 */
public final class MmkvException extends RuntimeException {

    /**
     * Unchecked, so the BaseMmkv constructors can throw it without declaring it.
     */
    public MmkvException(String msg) {
        super(msg);
    }
}
