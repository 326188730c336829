/*
 * A static table from config center error codes to message texts. It is filled once when the class
 * loads and is never instantiated.
 */
package com.ximalaya.ting.android.configurecenter.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Texts of the config center's error codes.
 */
public final class ErrorMessages {

    public static final Map<Integer, String> ERR_MESSAGE_MAP = new HashMap<>();

    static {
        ERR_MESSAGE_MAP.put(1015, "no signature creator: call init before update");
    }

    private ErrorMessages() {
    }
}
