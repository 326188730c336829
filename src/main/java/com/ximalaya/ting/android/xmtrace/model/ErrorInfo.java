/*
 * Collects the failure code for each attribute of one event in a plain, unsynchronised HashMap.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Why attributes of an event could not be filled: attribute name to error code (0 null value, 1
 * not convertible, 2 missing field, 3 other failure).
 */
public class ErrorInfo {
    public Map<String, Integer> errors = new HashMap<>();

    /**
     * A second error for the same attribute replaces the first one.
     */
    public void putError(String key, int errorCode) {
        errors.put(key, errorCode);
    }
}
