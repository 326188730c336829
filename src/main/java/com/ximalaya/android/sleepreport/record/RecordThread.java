/*
 * Captures mono 16-bit microphone audio and writes it to disk as chunk files of 32-bit float
 * samples. readAudioData converts each buffer and posts it to a separate _process_data
 * HandlerThread. That thread appends to the file named by RecordManager's path. Once a chunk
 * reaches the duration limit, it closes the file and hands it to the listener. RecordManager sets
 * itself as listener, and its handleDataToReport sets the next path before the writer reopens.
 * initRecorder sets up AudioRecord from queued parameters, while stopRecording and stopProcessing
 * shut down the recorder and the data thread.
 */
package com.ximalaya.android.sleepreport.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ximalaya.android.sleepreport.AudioConfig;
import com.ximalaya.android.sleepreport.log.LogManager;
import com.ximalaya.android.sleepreport.record.b.RecordException;
import com.ximalaya.android.sleepreport.record.listener.IXmRecorderListener;
import com.ximalaya.android.sleepreport.record.a.RecordParams;
import com.ximalaya.android.sleepreport.record.c.AudioTimeUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class RecordThread extends BaseRecordThread {

    public AudioRecord audioRecord;

    private int bufferSize;

    /**
     * 记录实时录音保存到的目标文件；
     */
    private String filePath;
    private FileOutputStream outputStream;
    private File file;
    /**
     * Stays 0 until the first chunk arrives. It then takes RecordManager's maxRecordSeconds, or
     * 1800 seconds if that is not positive.
     */
    private long maxDurationSeconds;
    private Handler dataHandler;
    private HandlerThread dataThread;

    private Context context;

    public IXmRecorderListener listener;

    private long startTime = 0;

    /**
     * Bytes counted into the current chunk. They drive the duration check and are reset when a
     * chunk is handed off or recording stops.
     */
    private long bytesWritten = 0;

    public RecordThread(Context context) {
        super("_RecordThread");
        AppMethodBeat.i(15549);
        this.context = context;

        // Disk writes run on this separate looper thread rather than on the capture thread.
        // getLooper below waits until the thread has started its looper.
        dataThread = new HandlerThread("_process_data");
        dataThread.start();

        dataHandler = new Handler(dataThread.getLooper()) {
            // Handles each posted chunk on the _process_data thread.
            @Override
            public void handleMessage(Message msg) {
                AppMethodBeat.i(15502);
                try {
                    super.handleMessage(msg);
                    // Only what 0 carries audio; chunks that arrive after stop are dropped.
                    if (msg.what == 0 && msg.obj instanceof byte[] && !stopped) {
                        byte[] saveData = (byte[]) msg.obj;
                        int read = msg.arg1;
                        AppMethodBeat.i(15556);
                        try {
                            // Needs a live RecordManager whose path is not null. Otherwise the
                            // exception is caught below and this chunk is lost.
                            ensureFilePath();
                            double currentFileLengthSeconds = AudioTimeUtils.calculateDuration(bytesWritten);

                            if (maxDurationSeconds <= 0) {
                                maxDurationSeconds = RecordManager.getInstance(RecordThread.this.context).maxRecordSeconds;
                            }
                            if (maxDurationSeconds <= 0) {
                                maxDurationSeconds = 1800L;
                            }

                            // Before rotating, the counted length is checked against the real file
                            // size. If the two differ by 2 seconds or more, the file size wins.
                            // E.g. counter 1800.0 s with file 1795.0 s gives 1795.0 s, so no
                            // rotation happens yet.
                            if (currentFileLengthSeconds >= maxDurationSeconds) {

                                String filePath = RecordThread.this.filePath;

                                double anotherSeconds = 0L;
                                File recordFile = new File(filePath);
                                if (recordFile.exists()) {
                                    anotherSeconds = AudioTimeUtils.calculateDuration(recordFile.length());
                                }

                                // 计数时长与实际文件时长相差较大时，以实际文件为准
                                if (Math.abs(anotherSeconds - currentFileLengthSeconds) >= 2) {
                                    currentFileLengthSeconds = anotherSeconds;
                                }

                                // On rotation the counter is reset and the finished file goes to
                                // the listener, but only if it exists. file and filePath are then
                                // cleared, so the open below reads the manager's path again.
                                if (currentFileLengthSeconds >= maxDurationSeconds) {
                                    bytesWritten = 0;
                                    if (listener != null && file != null && file.exists()) {
                                        LogManager.getInstance().write("处理录音文件：" + RecordThread.this.filePath + " 文件长度 单位秒：" + currentFileLengthSeconds);
                                        listener.handleDataToReport(file.getAbsolutePath());
                                    }
                                    file = null;
                                    RecordThread.this.filePath = null;
                                    try {
                                        if (outputStream != null) {
                                            outputStream.flush();
                                            outputStream.close();
                                            outputStream = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Opened lazily in append mode, on the first chunk or after a
                            // rotation.
                            if (outputStream == null) {
                                ensureFilePath();
                                outputStream = new FileOutputStream(file, true);
                            }
                            outputStream.write(saveData, 0, read);
                            // arg1 equals the array length here, so the written and counted byte
                            // totals agree.
                            bytesWritten += saveData.length;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AppMethodBeat.o(15556);
                    } else if (msg.what == 1) {
                        Object data = msg.obj;
                        int read = msg.arg1;
                    }
                } finally {
                    AppMethodBeat.o(15502);
                }
            }
        };

        start();
        AppMethodBeat.o(15549);
    }


    /**
     * Reads one buffer of 16-bit samples and posts it to the data thread as float bytes. Nothing
     * is posted when read returns 0 or an error code.
     */
    @Override
    protected void readAudioData() {
        AppMethodBeat.i(15550);
        // bufferSize counts bytes, so halving it gives 16-bit samples, e.g. 2048 bytes → 1024
        // shorts → 4096 bytes of float output.
        int length = bufferSize >> 1;
        short data[] = new short[length];

        int read = audioRecord.read(data, 0, data.length);

        if (read > 0) {
            byte[] result = new byte[data.length * 4];

            for (int i = 0; i < data.length; i++) {
                // Dividing by 32767 scales samples to about -1..1 (16384 → about 0.5). Each result
                // is stored little-endian in 4 bytes.
                float fData = (float) data[i] / (float) (Short.MAX_VALUE);
                ByteBuffer.wrap(result, i * 4, 4).order(ByteOrder.LITTLE_ENDIAN).putFloat(fData);
            }
            // The handler is null once stopProcessing has run, and the converted buffer is then
            // discarded.
            if (dataHandler == null) {
                AppMethodBeat.o(15550);
                return;
            }
            Message message = dataHandler.obtainMessage();
            message.what = 0;
            message.arg1 = result.length;
            message.obj = result;
            message.sendToTarget();

        }
        AppMethodBeat.o(15550);
    }

    /**
     * Reads the manager's path again only when either field was cleared, so one chunk keeps one
     * file until rotation. Each newly opened file is logged.
     */
    private void ensureFilePath() {
        AppMethodBeat.i(15551);
        if (filePath == null || file == null) {
            filePath = RecordManager.peekInstance().path;
            file = new File(filePath);
            LogManager.getInstance().write("录音文件初始化：" + filePath);
        }
        AppMethodBeat.o(15551);
    }

    /**
     * Pending chunks are removed and the handler nulled first, so readAudioData stops posting. On
     * API 18+, quitSafely lets messages that are already due finish, and join waits for the writer
     * thread to end.
     */
    @Override
    protected void stopProcessing() {
        AppMethodBeat.i(15552);
        dataHandler.removeMessages(0);
        dataHandler = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                dataThread.quitSafely();
            } else {
                dataThread.quit();
            }

            dataThread.join();
            dataThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(15552);
    }

    /**
     * Drains the task queue; only entries with type 103 set up recording, and all other entries
     * are discarded.
     */
    @Override
    protected void initRecorder() {
        AppMethodBeat.i(15553);
        if (taskQueue.isEmpty()) {
            AppMethodBeat.o(15553);
            return;
        }
        RecordParams taskParams;
        while ((taskParams = taskQueue.poll()) != null) {
            if (taskParams.type != 103) {
                continue;
            }
            try {
                // The first attempt uses the platform's minimum buffer size for the configured
                // rate.
                bufferSize = AudioRecord.getMinBufferSize(AudioConfig.sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);

                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioConfig.sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            } catch (Exception e) {
                RecordException exception = new RecordException(e.getMessage());
                // The failure is reported through notifyError and the method returns, so any later
                // entries stay in the queue.
                notifyError(exception);
                AppMethodBeat.o(15553);
                return;
            }
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    // Falls back to a fixed 2048-byte buffer when the first instance did not
                    // initialize.
                    bufferSize = 2048;
                    audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioConfig.sampleRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                } catch (Exception e) {
                    RecordException exception = new RecordException(e.getMessage());
                    notifyError(exception);
                    AppMethodBeat.o(15553);
                    return;
                }
            }
            if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
                RecordException exception = new RecordException("录音初始化失败，状态异常。");
                notifyError(exception);
                AppMethodBeat.o(15553);
                return;
            }

            audioRecord.startRecording();

            // startRecording can return without the recorder actually recording, so this state
            // check turns that case into an error.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                RecordException exception = new RecordException("录音初始化失败，状态异常。");
                notifyError(exception);
                AppMethodBeat.o(15553);
                return;
            }
        }
        AppMethodBeat.o(15553);
    }

    /**
     * The counter is reset first, and the AudioRecord is stopped and released after the base class
     * stop. Errors from stop or release are printed and ignored.
     */
    @Override
    public void stopRecording() {
        AppMethodBeat.i(15554);
        bytesWritten = 0;
        super.stopRecording();

        try {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(15554);
    }

    /**
     * After the base stop hook, tells the listener the mic is closed. With RecordManager as
     * listener, this posts MIC_CLOSE to the main thread.
     */
    @Override
    public void onRecordStopped() {
        AppMethodBeat.i(15555);
        super.onRecordStopped();
        if (listener != null) {
            listener.onMicClosed();
        }
        AppMethodBeat.o(15555);
    }
}
