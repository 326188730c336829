/*
 * Package-wide switches: debugMode makes misuse in init throw, and autoDumpEnabled keeps leak
 * analysis running after its first dump.
 */
package com.ximalaya.ting.android.memorymonitor;

public final class MonitorFlags {
	static boolean debugMode = false;
	static boolean autoDumpEnabled = false;
}
