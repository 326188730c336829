/*
 * Stand-in for libXMSleepReport, the native sleep analysis behind SleepJNI (it can't be had): a
 * Robolectric shadow that skips the native calls and analyses each float-PCM chunk itself. The
 * loudness of every one-second window (RMS in dBFS) marks it quiet (state 0, asleep) or sound
 * (state 1, an event); neighbouring windows of one state are merged into one SleepReportState with
 * times in seconds since init(). The sleep span is the first quiet start to the last quiet end.
 * Needs, in robolectric.properties: shadows=shadows.ShadowSleepJNI and
 * instrumentedPackages=com.ximalaya.android.sleepreport.SleepJNI
 */
package shadows;

import com.ximalaya.android.sleepreport.AudioConfig;
import com.ximalaya.android.sleepreport.SleepJNI;
import com.ximalaya.android.sleepreport.SleepReportState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

@Implements(value = SleepJNI.class, isInAndroidSdk = false)
public class ShadowSleepJNI {

    public static final int STATE_QUIET = 0;
    public static final int STATE_SOUND = 1;
    /** Windows louder than this (dBFS) count as sound. */
    public static final double SOUND_DB = -40.0;

    private final List<SleepReportState> session = new ArrayList<>();
    private long sessionStartMillis = System.currentTimeMillis();
    private double processedSeconds;

    @Implementation
    protected void init() {
        session.clear();
        processedSeconds = 0;
        sessionStartMillis = System.currentTimeMillis();
    }

    @Implementation
    protected SleepReportState[] nativeSleepReport(String file, String outputPath, String cachePath) {
        int rate = AudioConfig.sampleRate;
        List<SleepReportState> chunk = new ArrayList<>();
        long samples = 0;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            boolean end = false;
            while (!end) {
                double sum = 0;
                int n = 0;
                while (n < rate) {
                    int bits;
                    try {
                        bits = Integer.reverseBytes(in.readInt());
                    } catch (EOFException e) {
                        end = true;
                        break;
                    }
                    float v = Float.intBitsToFloat(bits);
                    sum += (double) v * v;
                    n++;
                }
                if (n == 0) {
                    break;
                }
                double db = 20 * Math.log10(Math.sqrt(sum / n) + 1e-12);
                int state = db > SOUND_DB ? STATE_SOUND : STATE_QUIET;
                float start = (float) (processedSeconds + samples / (double) rate);
                samples += n;
                float stop = (float) (processedSeconds + samples / (double) rate);
                add(chunk, state, start, stop);
            }
        } catch (Exception e) {
            return null;
        }
        processedSeconds += samples / (double) rate;
        for (SleepReportState s : chunk) {
            add(session, s.getState(), s.getStartTimeInSeconds(), s.getEndTimeInSeconds());
        }
        return chunk.toArray(new SleepReportState[0]);
    }

    private static void add(List<SleepReportState> list, int state, float start, float end) {
        SleepReportState last = list.isEmpty() ? null : list.get(list.size() - 1);
        if (last != null && last.getState() == state && Math.abs(last.getEndTimeInSeconds() - start) < 1e-3) {
            last.setEndTimeInSeconds(end);
            return;
        }
        SleepReportState s = new SleepReportState();
        s.setState(state);
        s.setStartTimeInSeconds(start);
        s.setEndTimeInSeconds(end);
        list.add(s);
    }

    @Implementation
    protected SleepReportState[] getSleepReport() {
        return session.toArray(new SleepReportState[0]);
    }

    @Implementation
    protected long[] getSleepStartEndTimeInMilliSeconds() {
        SleepReportState first = null;
        SleepReportState last = null;
        for (SleepReportState s : session) {
            if (s.getState() == STATE_QUIET) {
                if (first == null) {
                    first = s;
                }
                last = s;
            }
        }
        if (first == null) {
            return null;
        }
        return new long[]{sessionStartMillis + (long) (first.getStartTimeInSeconds() * 1000),
                sessionStartMillis + (long) (last.getEndTimeInSeconds() * 1000)};
    }

    @Implementation
    protected void nativeRelease() {
        session.clear();
        processedSeconds = 0;
    }
}
