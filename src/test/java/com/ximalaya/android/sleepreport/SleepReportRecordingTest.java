/*
 * Robolectric tests of a sleep-report recording run through RecorderService. The first test feeds
 * a shadowed microphone four seconds of audio, starts the service in the foreground and binds it.
 * It then waits on a latch until three MP3 chunks reach the listener and checks that the first
 * file begins with a frame byte. It also checks that stop returns a time span and a sound event
 * for the loud second, and that release ends foreground. The second test releases before the main
 * looper delivers the bind, so no recording may be running. tearDown clears the shadowed audio
 * source between tests.
 */
package com.ximalaya.android.sleepreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.android.sleepreport.record.listener.ISleepCallbackListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SleepReportRecordingTest {

    /**
     * Samples per second of the fed audio; it sizes the input and places the loud second at
     * samples 16000 to 31999.
     */
    private static final int RATE = 16000;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Feeds, at about real time, 1 s quiet, 1 s loud, then quiet; answers 0 samples once the fed audio is used up. */
    private static void feedMicrophone(int seconds) {
        // For feedMicrophone(4) this is 64000 samples, four seconds of audio.
        final int total = seconds * RATE;
        // A one-element array so the anonymous source can move its read position forward across
        // calls of any size.
        final int[] pos = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Clamped so the last read returns only what is left; at position 63000, a request
                // for 2048 samples yields 1000.
                int n = Math.min(size, total - pos[0]);
                for (int i = 0; i < n; i++, pos[0]++) {
                    boolean loud = pos[0] >= RATE && pos[0] < 2 * RATE;
                    // A sine stepping 0.3 radians per sample with amplitude 16000 stays inside the
                    // short range and makes the second second loud; all other samples are zero.
                    data[offset + i] = loud ? (short) (Math.sin(pos[0] * 0.3) * 16000) : 0;
                }
                try {
                    // a real microphone blocks for the samples' duration; chunk file names
                    // are stamped to the second
                    Thread.sleep(n * 1100L / RATE);
                } catch (InterruptedException e) {
                    // An interrupted read returns 0 samples, the same answer as after the end of
                    // the audio.
                    return 0;
                }
                return n;
            }
        });
    }

    @Test
    public void startRecordsChunksEncodesMp3AndStopReportsSleep() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        feedMicrophone(4);

        Intent startIntent = RecorderService.createStartIntent(app, true);
        ServiceController<RecorderService> service =
                Robolectric.buildService(RecorderService.class, startIntent).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Makes bindService from the app return this service's binder, so SleepReport connects to
        // the instance built here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecorderService.class), service.get().onBind(startIntent));

        final List<String> mp3s = Collections.synchronizedList(new ArrayList<String>());
        // The latch counts every MP3 callback, while mp3s keeps only those whose window is exactly
        // 1000 ms.
        final CountDownLatch chunks = new CountDownLatch(3);
        SleepReport report = SleepReport.getInstance(app, false);
        report.setShouldHandleMp3Data(true);
        report.setModelFilePath(app.getExternalCacheDir() + "/sleep.pt");
        report.setSleepReportListener(new ISleepCallbackListener() {
            @Override
            public void handleMp3Callback(String filePath, long beginTime, long endTime) {
                // A chunk's window ends when it is handed over and begins maxRecordSeconds before.
                if (endTime - beginTime == 1000L) {
                    mp3s.add(filePath);
                }
                chunks.countDown();
            }

            @Override
            public void getState(List<SleepReportState> states) {
            }
        });

        // start(1) is checked first; the idle then runs the queued main-looper work, such as the
        // service connection, before running is asserted.
        assertTrue(report.start(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.sleepReportIsRunning());
        // Waits up to 30 s; each fed second sleeps 1.1 s, so the four seconds of audio take about
        // 4.4 s to read.
        assertTrue("three 1-second chunks encoded", chunks.await(30, TimeUnit.SECONDS));

        File mp3 = new File(mp3s.get(0));
        assertTrue(mp3.getName().endsWith(".mp3"));
        assertTrue("MP3 frames written", mp3.length() > 100);
        // 0xFF opens the sync word of an MPEG audio frame, so the file begins with a frame.
        assertEquals((byte) 0xFF, java.nio.file.Files.readAllBytes(mp3.toPath())[0]);

        Map result = report.stop();
        assertNotNull(result);
        // startTime and endTime come back as Long values; the span must cover at least one second
        // of recording.
        long start = (Long) result.get("startTime");
        long end = (Long) result.get("endTime");
        assertTrue(end - start >= 1000);
        boolean sawSound = false;
        for (Object o : (List) result.get("data")) {
            // State 1 marks a sound event; one such entry anywhere in the data is enough.
            sawSound |= ((Integer) ((Map) o).get("state")) == 1;
        }
        assertTrue("the loud second is reported as a sound event", sawSound);
        report.release();
        assertTrue("release takes the service out of the foreground", shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void releaseBeforeTheServiceConnectsStartsNoRecording() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
        Intent startIntent = RecorderService.createStartIntent(app, true);
        ServiceController<RecorderService> service =
                Robolectric.buildService(RecorderService.class, startIntent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecorderService.class), service.get().onBind(startIntent));

        SleepReport report = SleepReport.getInstance(app, false);
        report.setModelFilePath(app.getExternalCacheDir() + "/sleep.pt");
        assertTrue(report.start(1));
        // released while the bind is still pending: the connection must not arrive afterwards
        report.release();
        // Idling after release is what would deliver a late connection; the report must still not
        // be running afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(report.sleepReportIsRunning());
    }
}
