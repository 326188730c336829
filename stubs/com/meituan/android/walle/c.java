/*
 * Stand-in for the Walle channel reader (outside library, not served). Reads the channel block
 * that packaging writes as an id-value pair into the APK Signing Block (the block that stands
 * right before the ZIP central directory) and gives its JSON object as a map. Returns null when
 * the file is missing, is no signed APK, or has no channel block.
 */
package com.meituan.android.walle;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class c {
    /** Id of the channel pair in the APK Signing Block. */
    static final int CHANNEL_BLOCK_ID = 0x71777777;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int EOCD_MAGIC = 0x06054b50;
    private static final long SIG_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIG_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private c() {
    }

    public static Map<String, String> a(File apk) {
        if (apk == null || !apk.isFile()) {
            return null;
        }
        try (RandomAccessFile f = new RandomAccessFile(apk, "r")) {
            String json = readBlock(f, CHANNEL_BLOCK_ID);
            if (json == null) {
                return null;
            }
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, obj.getString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    private static String readBlock(RandomAccessFile f, int id) throws IOException {
        long len = f.length();
        if (len < EOCD_MIN_SIZE) {
            return null;
        }
        // The end-of-central-directory record ends the file, followed by a comment of up to 64 KiB.
        int tail = (int) Math.min(len, EOCD_MIN_SIZE + 0xffff);
        ByteBuffer buf = read(f, len - tail, tail);
        int eocd = -1;
        for (int i = tail - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buf.getInt(i) == EOCD_MAGIC && (buf.getShort(i + 20) & 0xffff) == tail - EOCD_MIN_SIZE - i) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            return null;
        }
        long cdOffset = buf.getInt(eocd + 16) & 0xffffffffL;
        if (cdOffset < 32) {
            return null;
        }
        ByteBuffer footer = read(f, cdOffset - 24, 24);
        if (footer.getLong(8) != SIG_BLOCK_MAGIC_LO || footer.getLong(16) != SIG_BLOCK_MAGIC_HI) {
            return null;
        }
        long blockSize = footer.getLong(0);
        long start = cdOffset - blockSize - 8;
        if (blockSize < 24 || start < 0 || blockSize > Integer.MAX_VALUE) {
            return null;
        }
        // Pairs: uint64 length, then uint32 id and the value; they run up to the size and magic.
        ByteBuffer pairs = read(f, start + 8, (int) (blockSize - 24));
        while (pairs.remaining() >= 12) {
            long pairLen = pairs.getLong();
            if (pairLen < 4 || pairLen > pairs.remaining()) {
                return null;
            }
            int pairId = pairs.getInt();
            int valueLen = (int) (pairLen - 4);
            if (pairId == id) {
                byte[] value = new byte[valueLen];
                pairs.get(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            pairs.position(pairs.position() + valueLen);
        }
        return null;
    }

    private static ByteBuffer read(RandomAccessFile f, long pos, int size) throws IOException {
        byte[] bytes = new byte[size];
        f.seek(pos);
        f.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
