/*
 * Keeps the selected server environment in one static field and copies its id into OpenConstants
 * and BaseConstants, which UrlConfig and HostEnvStatus read on every host choice. Only
 * setEnvironment changes the selection.
 */
package com.ximalaya.ting.android.openplatform;

import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.opensdk.constants.BaseConstants;

/**
 * The server environment the app talks to: online (environment id 1), test (4) or uat (6).
 */
public enum Environment2 {
    ENVIRONMENT_ONLINE("online", 1),
    ENVIRONMENT_TEST("test", 4),
    ENVIRONMENT_UAT("uat", 6);

    private static Environment2 current = ENVIRONMENT_ONLINE;

    private final String value;
    private final int id;

    Environment2(String value, int id) {
        this.value = value;
        this.id = id;
    }

    public String value() {
        return value;
    }

    /** The environment named by value(); an unknown name gives online. */
    public static Environment2 _valueOf(String value) {
        // Exact, case-sensitive match on the short name, so "UAT" or null falls through to online.
        for (Environment2 environment : values()) {
            if (environment.value.equals(value)) {
                return environment;
            }
        }
        return ENVIRONMENT_ONLINE;
    }

    public static Environment2 getEnvironment() {
        return current;
    }

    /** Selects the environment and the environment id that the hosts and cookies follow. */
    public static void setEnvironment(Environment2 environment) {
        // A null argument selects online; both id fields are written on every call, e.g.
        // ENVIRONMENT_UAT sets both to 6.
        current = environment == null ? ENVIRONMENT_ONLINE : environment;
        OpenConstants.environmentId = current.id;
        BaseConstants.environmentId = current.id;
    }

    /**
     * Reads the selection, not the id fields, so a direct write to environmentId does not change
     * this answer.
     */
    public static boolean isReleaseEnvironment() {
        return current == ENVIRONMENT_ONLINE;
    }
}
