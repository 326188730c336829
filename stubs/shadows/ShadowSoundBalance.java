/*
 * Stand-in for libsoundbalance, the native loudness balancer behind SoundBalance (it can't be
 * had): a Robolectric shadow that replaces the static System.loadLibrary("soundbalance") with a
 * successful load and does the native calls itself. Each buffer is 16-bit little-endian PCM; its
 * RMS is brought toward TARGET_RMS by a gain (clamped to MIN_GAIN..MAX_GAIN) that each handle
 * smooths across buffers, samples clipped to 16 bits. An odd trailing byte is kept as is.
 * Needs, in robolectric.properties: shadows=shadows.ShadowSoundBalance and
 * instrumentedPackages=com.ximalaya.ting.android.player.soundbalance
 */
package shadows;

import com.ximalaya.ting.android.player.soundbalance.SoundBalance;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(value = SoundBalance.class, isInAndroidSdk = false)
public class ShadowSoundBalance {

    public static final double TARGET_RMS = 3000;
    public static final double MIN_GAIN = 0.25;
    public static final double MAX_GAIN = 4.0;

    private static final Map<Long, Double> GAINS = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static void __staticInitializer__() {
        SoundBalance.loadSoIsSuccess = true;
    }

    @Implementation
    protected long init() {
        synchronized (GAINS) {
            long handle = nextHandle++;
            GAINS.put(handle, 1.0);
            return handle;
        }
    }

    @Implementation
    protected byte[] processBytes(long soundInC, byte[] buffer, int buffersize) {
        Double last;
        synchronized (GAINS) {
            last = GAINS.get(soundInC);
        }
        if (last == null) {
            return null;
        }
        int n = Math.min(buffersize, buffer.length) / 2;
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += s * s;
        }
        double rms = n == 0 ? 0 : Math.sqrt(sum / n);
        double want = rms < 1 ? last : Math.max(MIN_GAIN, Math.min(MAX_GAIN, TARGET_RMS / rms));
        double gain = (last + want) / 2;
        byte[] out = buffer.clone();
        for (int i = 0; i < n; i++) {
            int s = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            int v = (int) Math.max(-32768, Math.min(32767, Math.round(s * gain)));
            out[2 * i] = (byte) v;
            out[2 * i + 1] = (byte) (v >> 8);
        }
        synchronized (GAINS) {
            GAINS.put(soundInC, gain);
        }
        return out;
    }

    @Implementation
    protected void release(long soundInC) {
        synchronized (GAINS) {
            GAINS.remove(soundInC);
        }
    }
}
