/*
 * Contract for sinks that accept one log message per call.
 */
package com.ximalaya.android.sleepreport.log;

public interface LogWriter {
    void write(String file);
}
