/*
 * Gives modules key lookups through get, and a way to send numbered commands with arguments that
 * returns an int.
 */
package com.ximalaya.ting.android.apmbase.debugger;

/** A connected APM debugger, handed to IApmModule.connectDebugger. */
public interface IDebugSession {
    String get(String key);

    int sendCommand(int command, Object... args);
}
