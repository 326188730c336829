/*
 * When set, bridge classes log native calls and callbacks.
 */
package com.ximalaya.ting.android.hybridview;

public final class BridgeDebug {

    public static boolean debug;

}
