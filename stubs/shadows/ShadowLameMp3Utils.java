/*
 * Stand-in for liblamemp3, the native LAME encoder behind LameMp3Utils (it can't be had): a
 * Robolectric shadow that skips System.loadLibrary("lamemp3") and encodes with jump3r, the
 * pure-Java LAME port (de.sciss:jump3r). encodeFloatFile reads little-endian float PCM (mono, the
 * given sample rate), converts it to 16-bit and writes an MP3; 0 on success, -1 on failure.
 * Needs, in robolectric.properties: shadows=shadows.ShadowLameMp3Utils and
 * instrumentedPackages=com.ximalaya.mp3lame.LameMp3Utils
 */
package shadows;

import com.ximalaya.mp3lame.LameMp3Utils;

import de.sciss.jump3r.lowlevel.LameEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFormat;

@Implements(value = LameMp3Utils.class, isInAndroidSdk = false)
public class ShadowLameMp3Utils {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /** The caller passes (source PCM path, MP3 path, sample rate). */
    @Implementation
    protected int encodeFloatFile(String pcmPath, String mp3Path, int sampleRate) {
        LameEncoder encoder = new LameEncoder(new AudioFormat(sampleRate, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(pcmPath)));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path))) {
            byte[] pcm = new byte[encoder.getPCMBufferSize() & ~1];
            byte[] mp3 = new byte[encoder.getMP3BufferSize()];
            boolean end = false;
            while (!end) {
                int len = 0;
                while (len < pcm.length) {
                    float v;
                    try {
                        v = Float.intBitsToFloat(Integer.reverseBytes(in.readInt()));
                    } catch (EOFException e) {
                        end = true;
                        break;
                    }
                    int s = (int) Math.max(-32768, Math.min(32767, Math.round(v * 32767f)));
                    pcm[len++] = (byte) s;
                    pcm[len++] = (byte) (s >> 8);
                }
                if (len > 0) {
                    int n = encoder.encodeBuffer(pcm, 0, len, mp3);
                    out.write(mp3, 0, n);
                }
            }
            int n = encoder.encodeFinish(mp3);
            out.write(mp3, 0, n);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            encoder.close();
        }
    }
}
