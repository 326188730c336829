/*
 * Singleton that runs a recording session. It prepares an empty xmlyRecord folder in the cache and
 * creates the RecordThread that captures audio. It then relays that thread's callbacks to the
 * listeners in its set. Progress, error and interrupt callbacks go to listeners at once on the
 * calling thread. Mic and headset events are posted as messages to a handler on the main looper
 * and delivered there. When the thread finishes a chunk file, handleDataToReport sets the next
 * file path and passes the finished file to SleepJNI. release stops the thread and the receiver
 * and clears the singleton, which also halts any pending main-thread delivery.
 */
package com.ximalaya.android.sleepreport.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ximalaya.android.sleepreport.SleepJNI;
import com.ximalaya.android.sleepreport.record.audio.PhoneEventReceiver;
import com.ximalaya.android.sleepreport.record.listener.IXmRecorderListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RecordManager implements PhoneEventReceiver.HeadsetStateCallback, IXmRecorderListener {

    private static volatile RecordManager instance;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 标记当前是否正在录制音频
     */
    public boolean recording = false;

    private long lastEventTime = Long.MAX_VALUE;
    private Context context;

    /**
     * CopyOnWriteArraySet lets the loops below iterate while listeners are added or removed on
     * other threads, and it holds each listener only once.
     */
    private Set<IXmRecorderListener> listeners = new CopyOnWriteArraySet<>();

    private PhoneEventReceiver phoneReceiver;

    /**
     * release sets this to null, so callers must check it before use.
     */
    public RecordThread recordThread;

    /**
     * Path of the next chunk file. RecordThread reads it through peekInstance when it opens a
     * file, and release resets it to null.
     */
    public String path;

    /**
     * Duration limit for one chunk file, 1800 seconds (30 minutes). RecordThread reads it when its
     * own limit is still unset.
     */
    public long maxRecordSeconds = 1800L;

    private RecordManager(Context context) {
        AppMethodBeat.i(15505);
        this.context = context.getApplicationContext();
        this.pendingEvents = new ArrayList<>();
        this.eventHandler = new RecordEventHandler(Looper.getMainLooper());
        File fileDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache is used instead.
        if (fileDir == null) {
            fileDir = context.getCacheDir();
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        this.recordDir = fileDir.getAbsolutePath() + File.separator + "xmlyRecord" + File.separator;
        File recordFileDir = new File(recordDir);
        // A plain file that has the folder's name is replaced by a directory. An existing folder
        // is emptied of files left by an earlier session.
        if (!recordFileDir.exists()) {
            recordFileDir.mkdirs();
        } else if (!recordFileDir.isDirectory()) {
            recordFileDir.delete();
            recordFileDir.mkdirs();
        } else {
            clearDirectory(recordFileDir);
        }
        // The thread reports back to this manager, which passes each callback on to the listeners.
        recordThread = new RecordThread(context);
        recordThread.listener = this;
        AppMethodBeat.o(15505);
    }

    /**
     * Absolute path that ends in a separator, so a file name can be appended directly, e.g.
     * recordDir + "xmly05-14-03-09.pcm".
     */
    public String recordDir;

    /**
     * Double-checked creation on a volatile field. Only the first call, or the first call after
     * release, uses the context; later calls ignore it.
     */
    public static RecordManager getInstance(Context context) {
        AppMethodBeat.i(15504);
        if (instance == null) {
            // 双重检查保证不会因为重复创建对象，导致问题；
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager(context);

                }
            }
        }
        RecordManager recordManager = instance;
        AppMethodBeat.o(15504);
        return recordManager;
    }

    /**
     * Returns the current manager without creating one. The result is null before getInstance and
     * after release.
     */
    public synchronized static RecordManager peekInstance() {
        return instance;
    }

    /**
     * Deletes only the plain files directly inside the folder; subfolders are kept. A null listing
     * is skipped.
     */
    private static void clearDirectory(File directoryFile) {
        AppMethodBeat.i(15506);
        File[] files = directoryFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.exists() && (file.isFile())) {
                    file.delete();
                }
            }
        }
        AppMethodBeat.o(15506);
    }

    /**
     * Marks recording as false and runs the thread's stop hook. That hook reports onMicClosed back
     * to this manager, which posts MIC_CLOSE to the main thread.
     */
    public void pause() {
        AppMethodBeat.i(15507);
        recording = false;
        if (recordThread != null) {
            recordThread.onRecordStopped();
        }
        AppMethodBeat.o(15507);
    }

    /**
     * Runs under the same class lock that getInstance uses for creation. Listeners are cleared
     * first, then the thread is stopped and the headset receiver released. An error from the
     * receiver is printed, and instance is still cleared afterwards.
     */
    public void release() {
        AppMethodBeat.i(15508);
        synchronized (RecordManager.class) {
            //释放资源；
            path = null;
            if (listeners != null) {
                listeners.clear();
            }
            if (instance != null) {
                if (recordThread != null) {
                    recordThread.stopRecording();
                    recordThread = null;
                }
                try {
                    if (phoneReceiver != null) {
                        phoneReceiver.release();
                        phoneReceiver = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // From here on, handleMessage stops delivering events, and the next getInstance builds
            // a fresh manager that empties the folder again.
            instance = null;
        }
        AppMethodBeat.o(15508);
    }

    private List<Object> pendingEvents;
    private final RecordEventHandler eventHandler;

    /**
     * Formats day of month, hour, minute and second in the default time zone, e.g. day 5 at
     * 14:03:09 gives "05-14-03-09". A new formatter is built on each call.
     */
    public static String timestampForFile() {
        AppMethodBeat.i(15509);
        long nowTamp = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("dd-HH-mm-ss");
        Date date = new Date(nowTamp);
        String result = format.format(date);
        AppMethodBeat.o(15509);
        return result;
    }

    /**
     * Mic events are not passed to listeners directly. They are posted to the main-looper handler,
     * so listeners receive them on the main thread.
     */
    @Override
    public void onMicOpen() {
        AppMethodBeat.i(15510);
        sendEvent(RecordManager.EventType.MIC_OPEN);
        AppMethodBeat.o(15510);
    }

    @Override
    public void onMicClosed() {
        AppMethodBeat.i(15511);
        sendEvent(RecordManager.EventType.MIC_CLOSE);
        AppMethodBeat.o(15511);
    }

    /**
     * Unlike mic and headset events, this and the callbacks below reach each listener at once, on
     * whatever thread the recorder called from.
     */
    @Override
    public void onCreateFinalFileProgress(int progress) {
        AppMethodBeat.i(15512);
        for (IXmRecorderListener listener : listeners) {
            listener.onCreateFinalFileProgress(progress);
        }
        AppMethodBeat.o(15512);
    }

    @Override
    public void onBgMusicPlayProgress(int progress) {
        AppMethodBeat.i(15513);
        for (IXmRecorderListener listener : listeners) {
            listener.onBgMusicPlayProgress(progress);
        }
        AppMethodBeat.o(15513);
    }

    @Override
    public void onVoiceFeatureAdded(int progress) {
        AppMethodBeat.i(15514);
        for (IXmRecorderListener listener : listeners) {
            listener.onVoiceFeatureAdded(progress);
        }
        AppMethodBeat.o(15514);
    }

    @Override
    public void onRecordProgress(int progress) {
        AppMethodBeat.i(15515);
        for (IXmRecorderListener listener : listeners) {
            listener.onRecordProgress(progress);
        }
        AppMethodBeat.o(15515);
    }

    @Override
    public void onRecordError(String message) {
        AppMethodBeat.i(15516);
        for (IXmRecorderListener listener : listeners) {
            listener.onRecordError(message);
        }
        AppMethodBeat.o(15516);
    }

    @Override
    public void onMaxRecordTimeArrive() {
        AppMethodBeat.i(15517);
        for (IXmRecorderListener listener : listeners) {
            listener.onMaxRecordTimeArrive();
        }
        AppMethodBeat.o(15517);
    }

    /**
     * Called on the data thread when a chunk reaches its limit. The new path must be set before
     * this returns, because the thread opens its next file from path right after this call.
     * filePath still names the finished chunk, which goes to native processing.
     */
    @Override
    public void handleDataToReport(String filePath) {
        AppMethodBeat.i(15518);
        path = recordDir + "xmly" + timestampForFile() + ".pcm";
        SleepJNI.getInstance(context).handleReport(filePath);
        AppMethodBeat.o(15518);
    }

    @Override
    public void onHeadsetPullOut() {
        AppMethodBeat.i(15519);
        for (IXmRecorderListener listener : listeners) {
            listener.onHeadsetPullOut();
        }
        AppMethodBeat.o(15519);
    }

    @Override
    public void onHeadsetPluggedIn() {
        AppMethodBeat.i(15520);
        for (IXmRecorderListener listener : listeners) {
            listener.onHeadsetPluggedIn();
        }
        AppMethodBeat.o(15520);
    }

    @Override
    public void onRecordInterrupt() {
        AppMethodBeat.i(15521);
        for (IXmRecorderListener listener : listeners) {
            listener.onRecordInterrupt();
        }
        AppMethodBeat.o(15521);
    }

    /**
     * false maps to HEADSET_OUT and true to HEADSET_IN; both go through the main-thread handler.
     */
    @Override
    public final void onHeadsetStateChanged(boolean pluggedIn) {
        AppMethodBeat.i(15522);
        if (!pluggedIn) {
            sendEvent(RecordManager.EventType.HEADSET_OUT);
            AppMethodBeat.o(15522);
            return;
        }
        sendEvent(RecordManager.EventType.HEADSET_IN);
        AppMethodBeat.o(15522);
    }

    /**
     * Takes a pooled Message aimed at eventHandler. arg1 is 0 and obj stays empty because these
     * events carry no value.
     */
    private void sendEvent(int type) {
        AppMethodBeat.i(15523);
        Message message = Message.obtain(eventHandler, type);
        message.arg1 = 0;
        message.sendToTarget();
        AppMethodBeat.o(15523);
    }

    /**
     * Runs on the main looper and turns each message's what code into the matching listener call,
     * once per listener.
     */
    final class RecordEventHandler extends Handler {

        RecordEventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            AppMethodBeat.i(15524);
            super.handleMessage(msg);
            final int eventType = msg.what;

            // 没有监听者时直接丢弃事件
            if (listeners == null || listeners.size() == 0) {
                AppMethodBeat.o(15524);
                return;
            }

            for (IXmRecorderListener recorderListener : listeners) {
                if (recorderListener == null || RecordManager.instance == null) {
                    // 监听者为空或管理器已释放时停止分发
                    break;
                }
                switch (eventType) {
                    case RecordManager.EventType.MIC_OPEN:
                        recorderListener.onMicOpen();
                        break;
                    case RecordManager.EventType.MIC_CLOSE:
                        recorderListener.onMicClosed();
                        break;
                    // VOICE_PROCESS_PROGRESS is delivered as onBgMusicPlayProgress, with arg1 as
                    // the value.
                    case RecordManager.EventType.VOICE_PROCESS_PROGRESS:
                        recorderListener.onBgMusicPlayProgress(msg.arg1);
                        break;
                    case RecordManager.EventType.RECORD_PROGRESS:
                        recorderListener.onRecordProgress(msg.arg1);
                        break;
                    case RecordManager.EventType.RECORD_ERROR:
                        // An error message without a String payload is dropped.
                        if (msg.obj instanceof String) {
                            String desc = (String) msg.obj;
                            recorderListener.onRecordError(desc);
                        }
                        break;
                    case RecordManager.EventType.MAX_RECORD_TIME_ARRIVE:
                        recorderListener.onMaxRecordTimeArrive();
                        break;
                    case RecordManager.EventType.HEADSET_OUT:
                        recorderListener.onHeadsetPullOut();
                        break;
                    case RecordManager.EventType.HEADSET_IN:
                        recorderListener.onHeadsetPluggedIn();
                        break;
                    case RecordManager.EventType.RECORD_INTERRUPT:
                        recorderListener.onRecordInterrupt();
                        break;
                    default:
                        break;
                }

            }
            AppMethodBeat.o(15524);
        }
    }

    /**
     * Codes used as Message.what between sendEvent and RecordEventHandler; any other code falls to
     * the default branch and is ignored.
     */
    private static class EventType {
        private static final int MIC_OPEN = 1;
        private static final int MIC_CLOSE = 2;
        private static final int VOICE_PROCESS_PROGRESS = 9;
        private static final int RECORD_PROGRESS = 11;
        private static final int RECORD_ERROR = 12;
        private static final int MAX_RECORD_TIME_ARRIVE = 13;
        private static final int HEADSET_OUT = 16;
        private static final int HEADSET_IN = 17;
        private static final int RECORD_INTERRUPT = 19;
    }


}
