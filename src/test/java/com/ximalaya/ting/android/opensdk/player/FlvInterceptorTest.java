/*
 * Feeds a hand-built FLV stream to XmExoPlayerInterceptor.onRead in two chunks. It checks that the
 * header's video flag is cleared in place in the buffer. It also checks that the one complete
 * audio tag reaches the static StaticConfig.mIFlvDataCallback, even though its prefix is split
 * across the two reads.
 */
package com.ximalaya.ting.android.opensdk.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ximalaya.ting.android.opensdk.player.service.XmExoPlayerInterceptor;
import com.ximalaya.ting.android.player.StaticConfig;
import com.ximalaya.ting.media.data.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** FLV streams read by the fetch interceptor: video flag cleared, audio tags handed to the FLV callback. */
@RunWith(RobolectricTestRunner.class)
public class FlvInterceptorTest {

    @After
    public void tearDown() {
        // The callback is static, so it is cleared to keep it from reaching other tests.
        StaticConfig.mIFlvDataCallback = null;
    }

    @Test
    public void flvTagsReachTheCallbackAcrossReads() {
        final List<Object[]> tags = new ArrayList<>();
        StaticConfig.mIFlvDataCallback = (tagType, data) -> tags.add(new Object[]{tagType, data});
        ByteArrayOutputStream flv = new ByteArrayOutputStream();
        // Byte 4 is the flags byte, where 5 means audio (4) plus video (1); the final 0,0,0,9 is
        // the header length.
        flv.write(new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9}, 0, 9); // audio + video flags
        byte[] audio = {10, 20, 30, 40, 50};
        // A previous-tag-size of 0, then type 8 (audio), a three-byte data size of 5, and a zero
        // timestamp and stream id.
        flv.write(new byte[]{0, 0, 0, 0, 8, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0}, 0, 15); // tag: audio, 5 bytes
        flv.write(audio, 0, audio.length);
        // 16 is the previous tag's size: an 11-byte tag head plus 5 data bytes. The head that
        // follows is cut short, so no callback may fire for it.
        flv.write(new byte[]{0, 0, 0, 16, 8, 0, 0, 0}, 0, 8); // next tag head, incomplete
        byte[] stream = flv.toByteArray();

        XmExoPlayerInterceptor interceptor = new XmExoPlayerInterceptor();
        RequestBody request = new RequestBody();
        request.url = "http://127.0.0.1/live/a.flv";
        request.stats = new RequestBody.Stats();
        // Twelve bytes ends the first read inside the stream: 9 header bytes plus 3 of the 4
        // previous-tag-size bytes.
        int first = 12;
        byte[] part1 = Arrays.copyOfRange(stream, 0, first);
        assertEquals(first, interceptor.onRead(part1, first, request));
        assertEquals(4, part1[4]); // video flag cleared in the header, audio kept
        // The position tells the interceptor where the next chunk starts in the stream, so it must
        // equal the bytes already passed in.
        request.stats.position = first;
        byte[] part2 = Arrays.copyOfRange(stream, first, stream.length);
        interceptor.onRead(part2, part2.length, request);

        // Only the complete tag arrives; the truncated head at the end yields nothing.
        assertEquals(1, tags.size());
        // The first element is the tag type, 8 for audio.
        assertEquals(8, tags.get(0)[0]);
        byte[] data = (byte[]) tags.get(0)[1];
        // the tag's 7 remaining head bytes, then its data
        assertArrayEquals(audio, Arrays.copyOfRange(data, 7, data.length));
    }
}
