/*
 * Writes silent audio files and joins audio files by raw byte concatenation.
 * makeMuteAdtsWithDuration recreates the target file empty, then appends one fixed packet over and
 * over, with the count taken from the duration, SAMPLE_RATE and FRAME_SIZE. mergeAdts recreates
 * its target the same way and copies each source file's bytes in list order, without parsing them.
 * Both return false on a setup failure or exception rather than throwing.
 */
package com.galnevex.media.co_production;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class AudioUtils {

    public static final String TAG = "AudioUtils";

    /**
     * Fixed 11-byte packet for one mono frame; the generator writes it back to back with nothing
     * between copies.
     */
    public static final byte[] MONO_PACKET = {
            (byte) 0xff,(byte) 0xf9, (byte) 0x50, (byte) 0x40, (byte) 0x01,
            (byte) 0x7F, (byte) 0xFC, (byte) 0x01, (byte) 0x18, (byte) 0x20, (byte) 0x07
    };

    /**
     * Fixed 13-byte packet for one stereo frame, used the same way as MONO_PACKET.
     */
    public static final byte[] STEREO_PACKET = {
            (byte) 0xff,(byte) 0xf9, (byte) 0x50, (byte) 0x80, (byte) 0x01,
            ( byte)0xbf, (byte) 0xfc, (byte) 0x21, (byte) 0x10, (byte) 0x04, (byte) 0x60,
            (byte) 0x8c, (byte) 0x1c
    };

    /**
     * Together with FRAME_SIZE, sets how many packets make one second: 44100 / 1024 gives about
     * 43.07.
     */
    public static final int SAMPLE_RATE = 44100;
    public static final int FRAME_SIZE = 1024;

    public enum ChannelType {
        MONO,
        STEREO
    }

    /**
     *
     * 生产无声aac文件
     * @param outputpath 文件入参filePath
     * @param channelType ChannelType 声道
     * @param duration 时长（毫秒）
     * @return  成功与否
     */
    public static boolean makeMuteAdtsWithDuration(String outputpath, ChannelType channelType, long duration) {
        // The duration is in milliseconds, and any existing file at outputpath is replaced.
        File file = new File(outputpath);
        BufferedOutputStream outputStream = null;
        byte[] onepackage;
        int singlePackagesize;
        try {
            // getParentFile returns null for a path with no parent directory; the resulting
            // NullPointerException is caught below and turns into a false return.
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    Log.e(TAG, "GenerateSilentAac : mkdir " + file + " create failed");
                    return false;
                }
            }
            // An existing file is deleted and created again so the append-mode stream below starts
            // on an empty file instead of adding to old content.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "GenerateSilentAac : " + file + " create failed");
                    return false;
                }
            } else {
                file.delete();
                if (!file.createNewFile()) {
                    Log.e(TAG, "GenerateSilentAac : " + file + " create failed");
                    return false;
                }
            }
            // Passing false for ownerOnly grants read and write permission to all users, not just
            // the owner; the return values are ignored.
            file.setReadable(true, false);
            file.setWritable(true, false);
            outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            switch (channelType) {
                case MONO:
                    onepackage = MONO_PACKET;
                    singlePackagesize = MONO_PACKET.length;
                    break;
                case STEREO:
                    onepackage = STEREO_PACKET;
                    singlePackagesize = STEREO_PACKET.length;
                    break;
                default:
                    Log.e(TAG, "ChannelType " + channelType + " is not support" );
                    return false;
            }
            // Rounds to the nearest packet count: 1000 ms gives 1.0 * 44100 / 1024 = 43.07, plus
            // 0.5 makes 43.57, cast to 43. A duration of 0 gives 0.5, so 0 packets, an empty file
            // and a true result. Negative durations give a count below 1, so nothing is written.
            int pakageNum = (int) (duration/1000.0F * SAMPLE_RATE / FRAME_SIZE + 0.5F);
            for (int i = 0; i < pakageNum; i++) {
                outputStream.write(onepackage, 0, singlePackagesize);
            }
            outputStream.flush();
            outputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return true;
    }

    /**
     * Concatenates the files in listSrc, in list order, into mMergedPath and returns true only if
     * every source was copied in full.
     */
    public static boolean mergeAdts(List<String> listSrc, String mMergedPath) {
        Log.i(TAG, "AACFileConcat concat : outputpath " + mMergedPath);
        // An empty or null list, or a null output path, is rejected before any file is touched.
        if (listSrc == null || listSrc.size() <= 0 || mMergedPath == null ) {
            Log.e(TAG, "AACFileConcat concat : Input Params is inValid, exit");
            return false;
        }
        File file = new File(mMergedPath);
        BufferedOutputStream outputStream = null;
        BufferedInputStream tracker_adcdata_source_stream = null;
        try {
            if (!file.getParentFile().exists()) {
                if (!file.getParentFile().mkdirs()) {
                    Log.e(TAG, "AACFileConcat concat : mkdir " + file + " create failed");
                    return false;
                }
            }
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    Log.e(TAG, "AACFileConcat concat : " + file + " create failed");
                    return false;
                }
            } else {
                file.delete();
                if (!file.createNewFile()) {
                    Log.e(TAG, "AACFileConcat concat : " + file + " create failed");
                    return false;
                }
            }
            file.setReadable(true, false);
            file.setWritable(true, false);
            outputStream = new BufferedOutputStream(new FileOutputStream(file, true));
            // Each source stream is closed before the next opens. A missing or unreadable source
            // throws, which leaves a partial merged file and a false result.
            for (int ii = 0; ii < listSrc.size(); ii++) {
                tracker_adcdata_source_stream = new BufferedInputStream(new FileInputStream(
                        listSrc.get(ii)));//创建输入流
                // Copies in chunks of at most 1024 bytes, writing only the n bytes that read
                // returned.
                byte[] buf = new byte[1024];
                int n = 0;//每次读取到的数据的长度
                while ((n = tracker_adcdata_source_stream.read(buf)) != -1) {
                    outputStream.write(buf, 0, n);//写入数据
                }
                tracker_adcdata_source_stream.close();
            }
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes whichever source stream was open when an exception hit, so a failure
                // mid-copy does not leave it open.
                if (tracker_adcdata_source_stream != null) {
                    tracker_adcdata_source_stream.close();
                }
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, because the success path returns inside the try.
        return false;
    }


}
