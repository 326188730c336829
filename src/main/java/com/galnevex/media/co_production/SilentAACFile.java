/*
 * Builds a silent audio file of a given length by writing one fixed packet repeatedly to a freshly
 * recreated file. The packet and its byte length are chosen by channel type, and the packet count
 * follows from the duration, SAMPLE_RATE and FRAME_SIZE. Setup failures and exceptions give false;
 * the stream is closed in all cases.
 */
package com.galnevex.media.co_production;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class SilentAACFile {

    public static final String TAG = "SilentAACFile";

    public static final byte[] MONO_PACKET = {
            (byte) 0xff,(byte) 0xf1, (byte) 0x50, (byte) 0x40, (byte) 0x01,
            (byte) 0x7F, (byte) 0xFC, (byte) 0x01, (byte) 0x18, (byte) 0x20, (byte) 0x07
    };
    /**
     * The write uses this constant as the length, so it has to match MONO_PACKET's 11 bytes.
     */
    public static final int MONO_SILENCE_PACKET_SIZE = 11;

    public static final byte[] STEREO_PACKET = {
            (byte) 0xff,(byte) 0xf1, (byte) 0x50, (byte) 0x80, (byte) 0x01,
            ( byte)0xbf, (byte) 0xfc, (byte) 0x21, (byte) 0x10, (byte) 0x04, (byte) 0x60,
            (byte) 0x8c, (byte) 0x1c
    };
    /**
     * Has to match STEREO_PACKET's 13 bytes, for the same reason as MONO_SILENCE_PACKET_SIZE.
     */
    public static final int STEREO_SILENCE_PACKET_SIZE = 13;

    public static final int SAMPLE_RATE = 44100;
    public static final int FRAME_SIZE = 1024;

    public enum AudioType {
        MONO,
        STEREO
    }

    /**
     *
     * 生产无声aac文件
     * @param filePath 文件入参filePath
     * @param audioType AudioType 声道
     * @param duration 时长（毫秒）
     * @return  成功与否
     */
    public static boolean GenerateSilentAAC(String filePath,
                                            AudioType audioType, long duration) {
        File file = new File(filePath);
        FileOutputStream outputStream = null;
        byte[] packet;
        int packetLen;
        try {
            // A path with no parent makes getParentFile return null; the NullPointerException is
            // caught and returns false.
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    Log.e(TAG, "GenerateSilentAac : mkdir " + file + " create failed");
                    return false;
                }
            }
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "GenerateSilentAac : " + file + " create failed");
                    return false;
                }
            } else {
                // Deleting and recreating empties the file, so the append-mode stream writes from
                // offset 0.
                file.delete();
                if (!file.createNewFile()) {
                    Log.e(TAG, "GenerateSilentAac : " + file + " create failed");
                    return false;
                }
            }
            file.setReadable(true, false);
            file.setWritable(true, false);
            // Unbuffered stream, so each packet goes straight to the file and close needs no
            // separate flush.
            outputStream = new FileOutputStream(file, true);
            switch (audioType) {
                case MONO:
                    packet = MONO_PACKET;
                    packetLen = MONO_SILENCE_PACKET_SIZE;
                    break;
                case STEREO:
                    packet = STEREO_PACKET;
                    packetLen = STEREO_SILENCE_PACKET_SIZE;
                    break;
                default:
                    Log.e(TAG, "AudioType " + audioType + " is not support" );
                    return false;
            }
            // Rounds to the nearest whole packet: 500 ms gives 0.5 * 44100 / 1024 = 21.53, plus
            // 0.5 is 22.03, cast to 22 packets.
            int pakageNum = (int) (duration/1000.0F * SAMPLE_RATE / FRAME_SIZE + 0.5F);
            for (int i = 0; i < pakageNum; i++) {
                outputStream.write(packet, 0, packetLen);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closes the stream after success and after a caught exception alike; a failed close
            // is only printed and does not change the result.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return true;
    }


}
