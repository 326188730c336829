// Stand-in for the SVGA player library's parsed movie (not served on Maven Central): reads the
// movie's size, frame rate, frame count and bitmaps from an SVGA file (a zlib-deflated protobuf
// MovieEntity, or an older zip holding movie.spec and PNG files).
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class q {
    public float width;
    public float height;
    public int fps;
    public int frames;
    public final Map<String, Bitmap> images = new LinkedHashMap<>();

    q(byte[] data) throws Exception {
        if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
            readZip(data);
        } else {
            Inflater inflater = new Inflater();
            inflater.setInput(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated svga data");
                }
                out.write(buf, 0, n);
            }
            inflater.end();
            readMovie(new Wire(out.toByteArray()));
        }
        if (width <= 0 || height <= 0) {
            throw new IOException("svga movie has no view box");
        }
    }

    private void readZip(byte[] data) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                entries.put(e.getName(), readAll(zip));
            }
        }
        byte[] spec = entries.get("movie.spec");
        if (spec == null) {
            throw new IOException("no movie.spec");
        }
        JSONObject json = new JSONObject(new String(spec, "UTF-8"));
        JSONObject movie = json.getJSONObject("movie");
        JSONObject box = movie.getJSONObject("viewBox");
        width = (float) box.getDouble("width");
        height = (float) box.getDouble("height");
        fps = movie.optInt("fps", 20);
        frames = movie.optInt("frames", 0);
        JSONObject imgs = json.optJSONObject("images");
        if (imgs != null) {
            for (Iterator<String> it = imgs.keys(); it.hasNext(); ) {
                String key = it.next();
                byte[] png = entries.get(imgs.getString(key) + ".png");
                if (png != null) {
                    images.put(key, BitmapFactory.decodeByteArray(png, 0, png.length));
                }
            }
        }
    }

    /** MovieEntity: 2 = params {1 viewBoxWidth, 2 viewBoxHeight, 3 fps, 4 frames}, 3 = images map. */
    private void readMovie(Wire w) throws IOException {
        // Only params and images are read, and sprites and the other fields fall to skip, so no
        // per-frame layout is kept, unlike the library's entity.
        while (w.more()) {
            int tag = w.varint32();
            int field = tag >>> 3;
            if (field == 2 && (tag & 7) == 2) {
                Wire p = w.message();
                while (p.more()) {
                    int t = p.varint32();
                    switch (t >>> 3) {
                        case 1: width = p.float32(); break;
                        case 2: height = p.float32(); break;
                        case 3: fps = p.varint32(); break;
                        case 4: frames = p.varint32(); break;
                        default: p.skip(t);
                    }
                }
            } else if (field == 3 && (tag & 7) == 2) {
                Wire entry = w.message();
                String key = null;
                byte[] value = null;
                while (entry.more()) {
                    int t = entry.varint32();
                    if ((t >>> 3) == 1) key = new String(entry.bytes(), "UTF-8");
                    else if ((t >>> 3) == 2) value = entry.bytes();
                    else entry.skip(t);
                }
                if (key != null && value != null) {
                    images.put(key, BitmapFactory.decodeByteArray(value, 0, value.length));
                }
            } else {
                w.skip(tag);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Protocol-buffer wire reader over one message's bytes. */
    private static final class Wire {
        private final byte[] b;
        private int pos;
        private final int end;

        Wire(byte[] b) { this(b, 0, b.length); }

        Wire(byte[] b, int pos, int end) { this.b = b; this.pos = pos; this.end = end; }

        boolean more() { return pos < end; }

        long varint() throws IOException {
            long v = 0;
            for (int shift = 0; shift < 64; shift += 7) {
                if (pos >= end) throw new IOException("truncated varint");
                int x = b[pos++] & 0xff;
                v |= (long) (x & 0x7f) << shift;
                if (x < 0x80) return v;
            }
            throw new IOException("bad varint");
        }

        int varint32() throws IOException { return (int) varint(); }

        float float32() throws IOException {
            if (pos + 4 > end) throw new IOException("truncated float");
            int v = (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
            pos += 4;
            return Float.intBitsToFloat(v);
        }

        byte[] bytes() throws IOException {
            int len = varint32();
            if (len < 0 || pos + len > end) throw new IOException("truncated field");
            byte[] out = new byte[len];
            System.arraycopy(b, pos, out, 0, len);
            pos += len;
            return out;
        }

        Wire message() throws IOException {
            int len = varint32();
            if (len < 0 || pos + len > end) throw new IOException("truncated message");
            Wire w = new Wire(b, pos, pos + len);
            pos += len;
            return w;
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0: varint(); break;
                case 1: pos += 8; break;
                case 2: pos += varint32(); break;
                case 5: pos += 4; break;
                default: throw new IOException("bad wire type " + (tag & 7));
            }
            if (pos > end) throw new IOException("truncated field");
        }
    }
}
