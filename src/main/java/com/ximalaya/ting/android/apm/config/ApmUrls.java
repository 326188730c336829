/*
 * Builds the APM service URLs from static fields that callers may change at runtime. Only the
 * config URL consults environment.
 */
package com.ximalaya.ting.android.apm.config;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ApmUrls {
    /**
     * Selects the config host: 1 uses apmHost, 6 the preview host, and 4 or any other value the
     * sandbox host.
     */
    public static int environment = 4;

    /** Host of the APM service: the environment-1 config URL and the upload endpoints. */
    public static String apmHost = "https://apm.example/";

    public static String getBaseUrl() {
        AppMethodBeat.i(5847);
        // Each built-in host ends with a slash, so the fixed path is appended directly. With the
        // default environment of 4, the result is the sandbox host followed by
        // mermaid/config/apm/v5/base.
        StringBuilder append = new StringBuilder().append(environment == 1 ? apmHost : environment == 4 ? "https://sandbox.example/mermaid/" : environment == 6 ? "https://preview.example/mermaid/" : "https://sandbox.example/mermaid/");
        append.append("config/apm/v5/base");
        String sb = append.toString();
        AppMethodBeat.o(5847);
        return sb;
    }

    /**
     * The upload endpoints below are on apmHost and ignore environment.
     */
    public static String getForceUploadTokenUrl() {
        return apmHost + "mermaid-apm-config-service/upload/forceupload/token";
    }

    public static String getUploadTokenUrl() {
        return apmHost + "mermaid-apm-config-service/upload/token/v2";
    }

    public static String getLogUploadUrl() {
        return apmHost + "mermaid-apm-config-service/v1/logupload";
    }

    public static String getBlockUploadUrl() {
        return apmHost + "mermaid-apm-config-service/upload/block/v2";
    }

    public static String getMergeUploadUrl() {
        return apmHost + "mermaid-apm-config-service/upload/merge/v2";
    }
}
