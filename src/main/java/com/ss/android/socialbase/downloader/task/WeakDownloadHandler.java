/*
 * Forwards each message to a MessageListener held only through a WeakReference, so the handler and
 * its pending messages do not keep the listener reachable. Once the listener has been collected,
 * messages are dropped without notice, and so are null messages. Each dispatch is wrapped in
 * CallLocationRecorder bookkeeping that uses a join point made on every call.
 */
package com.ss.android.socialbase.downloader.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.lang.ref.WeakReference;

public class WeakDownloadHandler extends Handler {

    public interface MessageListener {

        void onMessage(Message message);
    }

    private static final JoinPoint.StaticPart HANDLE_MESSAGE_JOIN_POINT;
    /**
     * Set once in the constructor; the listener must be referenced elsewhere to keep receiving
     * messages.
     */
    private final WeakReference<MessageListener> targetRef;

    static {
        AppMethodBeat.i(17413);
        Factory factory = new Factory("WeakDownloadHandler.java", WeakDownloadHandler.class);
        HANDLE_MESSAGE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleMessage", "com.ss.android.socialbase.downloader.h.g", "android.os.Message", "arg0", "",
                        "void"), 32);
        AppMethodBeat.o(17413);
    }

    public WeakDownloadHandler(Looper looper, MessageListener messageListener) {
        super(looper);
        AppMethodBeat.i(17411);
        this.targetRef = new WeakReference<>(messageListener);
        AppMethodBeat.o(17411);
    }

    @Override
    public void handleMessage(Message message) {
        AppMethodBeat.i(17412);
        JoinPoint joinPoint = Factory.makeJP(HANDLE_MESSAGE_JOIN_POINT, this, this, message);
        try {
            // getInstance runs before recording and again in finally, so it still runs when
            // onMessage throws.
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            MessageListener messageListener = (MessageListener) this.targetRef.get();
            // A collected listener or a null message makes the dispatch a no-op.
            if (!(messageListener == null || message == null)) {
                messageListener.onMessage(message);
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(17412);
        }
    }
}
