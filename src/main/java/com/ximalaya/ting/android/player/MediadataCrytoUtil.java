/*
 * getInstance always returns the one eagerly built instance, so all callers share it. decryptData
 * and encryptData both return the very array they were given, with no byte changed, so a round
 * trip leaves the data as it was.
 */
package com.ximalaya.ting.android.player;

/**
 * Stand-in for the native media-data cipher of encrypted (.x2m) files, whose library is not part
 * of this build: the first ENCRYPT_DATA_LENGTH bytes of such a file are the ciphered part, and
 * this stand-in passes them through unchanged both ways.
 */
public class MediadataCrytoUtil {
    public static final int ENCRYPT_DATA_LENGTH = 1024;

    private static final MediadataCrytoUtil INSTANCE = new MediadataCrytoUtil();

    public static MediadataCrytoUtil getInstance() {
        return INSTANCE;
    }

    public byte[] decryptData(byte[] data) {
        return data;
    }

    public byte[] encryptData(byte[] data) {
        return data;
    }
}
