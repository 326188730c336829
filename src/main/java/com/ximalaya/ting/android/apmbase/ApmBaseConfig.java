/*
 * Plain static fields, written directly and read without synchronization; both are 0 until set.
 */
package com.ximalaya.ting.android.apmbase;

/** Process-wide values XmApm sets at init for the modules. */
public final class ApmBaseConfig {
    public static int appId;
    public static int env;

    private ApmBaseConfig() {
    }
}
