/*
 * Turns another Update into an asynchronous one, so update checks do not run on the caller's
 * thread. Each request call is packed into a task and queued on one static single-thread executor.
 * That task later calls the delegate with the listener wrapped by wrapCallback, so listener events
 * are posted to the main looper. Because the executor is static, requests from every AsyncUpdate
 * instance run one at a time, in the order they were submitted.
 */
package com.huawei.hms.update.check;

import android.content.Context;

import com.huawei.hms.update.check.api.Update;
import com.huawei.hms.update.check.api.UpdateListener;
import com.huawei.hms.update.check.api.UpdateCallback;
import com.huawei.hms.util.Checker;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 对Update实例封装成异步实现的类
 */
public class AsyncUpdate implements Update {
    /**
     * Shared by all instances; one worker thread means one request runs while the others wait in
     * the queue.
     */
    private static final Executor executor;
    final Update delegate;

    static {
        AppMethodBeat.i(28452);
        executor = Executors.newSingleThreadExecutor();
        AppMethodBeat.o(28452);
    }

    public AsyncUpdate(Update update) {
        AppMethodBeat.i(28445);
        Checker.checkNonNull(update, "update must not be null.");

        delegate = update;
        AppMethodBeat.o(28445);
    }

    @Override
    public Context getContext() {
        AppMethodBeat.i(28446);
        Context context = delegate.getContext();
        AppMethodBeat.o(28446);
        return context;
    }

    @Override
    public void cancel() {
        AppMethodBeat.i(28447);
        // Not queued: cancel reaches the delegate at once, even while an earlier request is still
        // waiting on the executor.
        delegate.cancel();
        AppMethodBeat.o(28447);
    }

    @Override
    public void request(UpdateListener callback) {
        AppMethodBeat.i(28448);
        executor.execute(new UpdateTask(this, callback));
        AppMethodBeat.o(28448);
    }

    @Override
    public void request(UpdateListener callback, UpdateCallback result) {
        AppMethodBeat.i(28449);
        executor.execute(new UpdateResultTask(this, callback, result));
        AppMethodBeat.o(28449);
    }

    /**
     * Called by the tasks on the worker thread, so the delegate only ever sees the main-thread
     * wrapper.
     */
    static UpdateListener wrapCallback(UpdateListener src) {
        AppMethodBeat.i(28450);
        UpdateListener desc = new MainThreadCallback(src);
        AppMethodBeat.o(28450);
        return desc;
    }
}
