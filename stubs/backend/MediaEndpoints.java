/*
 * Stand-in for the media (CDN) servers the audio player fetches from. /media/tone.wav answers
 * with a 16-bit mono PCM WAV file computed from what it is sent: a sine of hz (default 440) at
 * rate samples a second (default 8000), ms long (default 1000). A "Range: bytes=a-[b]" request
 * gets that part (206 with Content-Range); a range past the end gets 416.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MediaEndpoints {
    public static final String TONE = "/media/tone.wav";

    public static void register(BackendServer s) {
        s.handle(TONE, request -> {
            int hz = intParam(request, "hz", 440);
            int rate = intParam(request, "rate", 8000);
            int ms = intParam(request, "ms", 1000);
            byte[] wav = tone(hz, rate, ms);
            return BackendServer.Response.ranged(request, "audio/wav", wav);
        });
    }

    private static int intParam(BackendServer.Request request, String name, int fallback) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private static byte[] tone(int hz, int rate, int ms) throws IOException {
        int samples = (int) ((long) rate * ms / 1000);
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + samples * 2);
        DataOutputStream data = new DataOutputStream(out);
        data.writeBytes("RIFF");
        data.writeInt(Integer.reverseBytes(36 + samples * 2));
        data.writeBytes("WAVEfmt ");
        data.writeInt(Integer.reverseBytes(16));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeShort(Short.reverseBytes((short) 1));
        data.writeInt(Integer.reverseBytes(rate));
        data.writeInt(Integer.reverseBytes(rate * 2));
        data.writeShort(Short.reverseBytes((short) 2));
        data.writeShort(Short.reverseBytes((short) 16));
        data.writeBytes("data");
        data.writeInt(Integer.reverseBytes(samples * 2));
        for (int i = 0; i < samples; i++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000);
            data.writeShort(Short.reverseBytes(v));
        }
        data.flush();
        return out.toByteArray();
    }
}
