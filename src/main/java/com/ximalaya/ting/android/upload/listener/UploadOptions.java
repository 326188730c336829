/*
 * Single-method sink for step reports, each one a map of named values.
 */
package com.ximalaya.ting.android.upload.listener;

import java.util.Map;

/**
 * Receives the report of each step (token, block, merge) of the signed upload API.
 */
public interface UploadOptions {
    void report(Map<String, Object> reportParams);
}
