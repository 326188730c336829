package com.ximalaya.android.sleepreport.record.c;

import com.ximalaya.android.sleepreport.AudioConfig;

public final class AudioTimeUtils {

    /**
     * 计算pcm长度 byte length -> audio length
     *
     * @param length byte数量
     * @return 音频时长(秒)
     */
    public static double calculateDuration(long length) {
        // Treats every 4 bytes as one frame. Example: 176400 bytes at 44100 Hz gives 1.0 seconds.
        return length / 4.0 / (double) AudioConfig.sampleRate / 1D;
    }
}
