package com.ximalaya.android.sleepreport;

/**
 * The sample rate is a mutable static, so a change reaches every later reader.
 */
public final class AudioConfig {

    /**
     * Audio sampling rate, default 16000
     */
    public static int sampleRate = 16000;

}
