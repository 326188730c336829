/*
 * Parses an FLV byte stream that arrives in chunks of any size, passing each tag's body to
 * StaticConfig.mIFlvDataCallback as it completes. parseFlv appends each chunk to a queue of
 * FlvBufItem. It checks the 9-byte file header once, then alternates between two states: reading 8
 * bytes (previous tag size, tag type, 24-bit data size) and reading the rest of the tag, which is
 * 7 more header bytes plus the data. getByteFromList takes bytes from the front of the queue and
 * keeps byteCacheSize and totalParseLen in step. setUrl resets all of this when the URL changes.
 */
package com.ximalaya.ting.android.opensdk.player.flv;

import com.ximalaya.ting.android.player.StaticConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlvBufferParser {
    private int FLV_FILE_HEAD_SIZE = 9;
    private int FLV_PREVIOUS_TAG_SIZE = 4;
    private int FLV_TAG_HEAD_ATTRIBUTE_SIZE = 4;// tag type & data size
    private int FLV_TAG_HEAD_SIZE = 11;
    /**
     * 4 + 11 = 15, the bytes the loop waits for before reading a tag's opening 8 bytes.
     */
    private int FLV_ALL_TAG_HEAD_SIZE = FLV_PREVIOUS_TAG_SIZE + FLV_TAG_HEAD_SIZE;
    private int TYPE_AUDIO = 8;
    private byte MASK_VIDEO = 1;
    private byte MASK_AUDIO = 4;

    private String TAG = "FLVPARSER";

    /**
     * Counts bytes consumed since the last reset; zero means the file header has not been read
     * yet.
     */
    private int totalParseLen = 0;

    private List<FlvBufItem> byteCacheList = new ArrayList<>();
    private int byteCacheSize = 0;

    private int tagDataSize = 0;
    /**
     * True while waiting for a tag's 8-byte prefix, false while waiting for its body; tagDataSize
     * carries the size from one state to the next.
     */
    private boolean isReadTag = true;

    private int tagType = TYPE_AUDIO;

    int tagNum = 0;
    private String mUrl;

    public FlvBufferParser() {
        AppMethodBeat.i(42714);
        AppMethodBeat.o(42714);
    }

    public void setUrl(String url) {
        AppMethodBeat.i(42715);
        // Calling again with the same URL keeps all parse state, including partly read tags; a
        // null url throws NullPointerException here.
        if (url.equals(this.mUrl)) {
            AppMethodBeat.o(42715);
            return;
        }

        totalParseLen = 0;
        byteCacheList.clear();
        byteCacheSize = 0;

        tagDataSize = 0;
        isReadTag = true;

        tagType = TYPE_AUDIO;
        tagNum = 0;

        this.mUrl = url;

        // A URL change also turns the callback back on after setFlvDataCallbackIsEnable(false).
        isFlvDataCallbackEnable = true;

        AppMethodBeat.o(42715);
    }

    private boolean isFlvDataCallbackEnable = true;

    public void setFlvDataCallbackIsEnable(boolean enable){
        isFlvDataCallbackEnable = enable;
    }

    public void parseFlv(byte[] buf, int bufLen) throws IOException {
        AppMethodBeat.i(42716);

        FlvBufItem flvBufItem = new FlvBufItem(buf, bufLen);
        byteCacheList.add(flvBufItem);
        byteCacheSize += flvBufItem.getvailableLen();


        // If the header check fails, the IOException leaves parseFlv with the chunk still queued.
        if (totalParseLen == 0 && byteCacheSize >= FLV_FILE_HEAD_SIZE) {
            parseFlvHead();
        }

        // In the body state it needs tagDataSize + 7 bytes. For example, a 100-byte audio tag
        // waits for 107 queued bytes.
        while ((isReadTag && byteCacheSize >= FLV_ALL_TAG_HEAD_SIZE)
                || (!isReadTag && byteCacheSize >= tagDataSize + (FLV_TAG_HEAD_SIZE - FLV_TAG_HEAD_ATTRIBUTE_SIZE))) {
            if (isReadTag) {
                isReadTag = false;
                // Consumes only 8 of the 15 bytes that were waited for; the remaining 7 header
                // bytes are taken together with the body.
                parseFlvFrameTag();
            } else {
                isReadTag = true;

                if (tagDataSize > 0) {
                    parseFlvFrame();
                }
            }
        }


        // merge the remaining bytes into one buffer
        if (byteCacheList.size() > 0) {
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            for (FlvBufItem item : byteCacheList) {
                fos.write(item.buf, item.readStartPosition, item.getvailableLen());
            }

            // Reuses the first item object but gives it the merged array with the cursor at zero.
            FlvBufItem newItem = byteCacheList.get(0);
            newItem.buf = fos.toByteArray();
            fos.close();
            newItem.readStartPosition = 0;
            newItem.bufLen = newItem.buf.length;

            byteCacheList.clear();
            byteCacheList.add(newItem);
        }
        AppMethodBeat.o(42716);
    }

    private void parseFlvHead() throws IOException {
        AppMethodBeat.i(42717);
        byte[] needData = getByteFromList(FLV_FILE_HEAD_SIZE);

        ByteArrayInputStream bis = new ByteArrayInputStream(needData);
        DataInputStream youTubeFileInputStream = new DataInputStream(bis);

        // The first three bytes must spell FLV.
        char ch4 = (char) youTubeFileInputStream.readByte();
        char ch5 = (char) youTubeFileInputStream.readByte();
        char ch6 = (char) youTubeFileInputStream.readByte();
        if (ch4 != 'F' || ch5 != 'L' || ch6 != 'V') {
            AppMethodBeat.o(42717);
            throw new IOException("The file is not a FLV file.");
        }
        int version = youTubeFileInputStream.readUnsignedByte();
        int typeFlags = youTubeFileInputStream.readUnsignedByte();

        // Bit value 4 of the flags byte marks audio; streams without it are rejected.
        boolean haveAudios = (typeFlags & MASK_AUDIO) != 0;

        if (!haveAudios) {
            AppMethodBeat.o(42717);
            throw new IOException("No Audio Stream");
        }

        // The header's data offset must equal 9, the header size, so tags start right after it.
        int dataOffset = youTubeFileInputStream.readInt();
        if (dataOffset != FLV_FILE_HEAD_SIZE) {
            AppMethodBeat.o(42717);
            throw new IOException("Unpexpected FLV header length: " + String.valueOf(dataOffset));
        }
        youTubeFileInputStream.close();
        AppMethodBeat.o(42717);
    }

    private void parseFlvFrameTag() throws IOException {
        AppMethodBeat.i(42718);
        byte[] needData = getByteFromList(FLV_PREVIOUS_TAG_SIZE + FLV_TAG_HEAD_ATTRIBUTE_SIZE);

        ByteArrayInputStream bis = new ByteArrayInputStream(needData);
        DataInputStream flvStream = new DataInputStream(bis);


        int paddingGot = flvStream.readInt();
        // The previous-tag-size field must equal the last data size plus 11; for example, data
        // size 100 expects 111. The check is skipped while tagDataSize is 0, as for the first tag.
        if (tagDataSize != 0 && paddingGot != tagDataSize + FLV_TAG_HEAD_SIZE) {
            AppMethodBeat.o(42718);
            throw new IOException("previousTagSize not equal previousReadBytes previousTagSize=" + paddingGot + " previousReadBytes=" + tagDataSize);
        }

        tagType = flvStream.readUnsignedByte();
        tagDataSize = readNext3Bytes(flvStream);

        flvStream.close();
        AppMethodBeat.o(42718);
    }

    private void parseFlvFrame() throws IOException {
        AppMethodBeat.i(42719);
        // The callback receives the tag type and a fresh array of 7 header bytes (timestamp and
        // stream id in the FLV format) followed by the tag data.
        byte[] needData = getByteFromList(tagDataSize + (FLV_TAG_HEAD_SIZE - FLV_TAG_HEAD_ATTRIBUTE_SIZE));

        if(isFlvDataCallbackEnable && null != StaticConfig.mIFlvDataCallback){
            StaticConfig.mIFlvDataCallback.dataOutput(tagType, needData);
        }
        AppMethodBeat.o(42719);
    }

    /**
     * Removes exactly needSize bytes from the front of the queue. For items with 5 and 10 bytes
     * available and needSize 8, the first item is removed whole and the second item's cursor moves
     * forward by 3.
     */
    private byte[] getByteFromList(int needSize) throws IOException {
        AppMethodBeat.i(42720);

        ByteArrayOutputStream fos = new ByteArrayOutputStream();
        int bufAddeddLen = 0;
        while (byteCacheList.size() > 0) {
            FlvBufItem item = byteCacheList.get(0);
            // Uses a strict greater-than, so an item that holds exactly the remaining need is
            // removed rather than left empty.
            if (item.getvailableLen() > (needSize - bufAddeddLen)) {
                fos.write(item.buf, item.readStartPosition, needSize - bufAddeddLen);
                item.readStartPosition += (needSize - bufAddeddLen);
                break;
            } else {
                bufAddeddLen += item.getvailableLen();
                byteCacheList.remove(item);
                fos.write(item.buf, item.readStartPosition, item.getvailableLen());
            }
        }

        byte[] needData = fos.toByteArray();
        fos.close();

        // The counters are reduced by what was actually read, even when the size check below then
        // throws.
        byteCacheSize -= needData.length;
        totalParseLen += needData.length;

        if (needSize != needData.length) {
            AppMethodBeat.o(42720);
            throw new IOException("needSize!=needData.length needSize:" + needSize + " needData.length:" + needData.length);
        }

        AppMethodBeat.o(42720);
        return needData;

    }


    /**
     * One queued chunk; only the first bufLen bytes of buf are valid, and readStartPosition marks
     * how many of them have been consumed.
     */
    public class FlvBufItem {
        byte[] buf;
        int bufLen;
        int readStartPosition = 0;

        public FlvBufItem(byte[] buf, int bufLen) {
            this.buf = buf;
            this.bufLen = bufLen;
        }

        public int getvailableLen() {
            return bufLen - readStartPosition;
        }

    }

    private int readNext3Bytes(DataInputStream flvStream) throws IOException {
        AppMethodBeat.i(42721);
        // Big-endian 24-bit value. For example, bytes 0x00 0x01 0x2C give 256 + 44 = 300.
        int value = (flvStream.read() << 16) + (flvStream.read() << 8) + flvStream.read();
        AppMethodBeat.o(42721);
        return value;
    }

    protected static void dumpHeaders(URLConnection conn) {
        AppMethodBeat.i(42722);
        Map<String, List<String>> headers = conn.getHeaderFields();
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String s : header.getValue()) {
            }
        }
        AppMethodBeat.o(42722);
    }


    /**
     * Feeds a local FLV file to the parser in 4 KB chunks; tag bodies go only to the StaticConfig
     * callback, if one is set.
     */
    public static void main(String[] args) {
        AppMethodBeat.i(42723);

        try {

            InputStream in = new FileInputStream("/Users/user/Desktop/ktv-101010.flv");

           FlvBufferParser flvParser = new FlvBufferParser();
            File tmpFileAudio = new File("/Users/user/Desktop/ktv-101010-out.data");
            OutputStream out = new FileOutputStream(tmpFileAudio);
            int bufSize = 4 * 1024;
            byte[] dataBuf = new byte[bufSize];
            int n = -1;
            while ((n = in.read(dataBuf)) != -1) {
                flvParser.parseFlv(dataBuf, n);

            }


            in.close();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(42723);
            return;
        }

        AppMethodBeat.o(42723);
    }


    private int readBits(int data, int bitNum) {
        // The shift is arithmetic, so a set top bit gives a negative result. For example, bitNum 8
        // on 0x12345678 gives 0x12. bitNum 0 shifts by 32, which Java treats as 0, so data is
        // returned unchanged.
        data >>= (32 - bitNum); //右移，保留高 bitNum 位
        return data;
    }

    //写值， origin 原始数据; bitNum 需要写的二进制位数; padding 写入缓冲区的值
    public long writeBits(long origin, int bitNum, int padding) {
        // For example, origin 5, bitNum 3 and padding 14: the mask 0x7 keeps 6, and (5 << 3) | 6
        // gives 46.
        return (origin << bitNum) | ((padding & (0xFFFFFFFFL >> (32 - bitNum))));
    }

}
