/*
 * Converts download task models and their callbacks between local interfaces and AIDL binder
 * types, in both directions. Methods that return a .Stub wrap a local object so another process
 * can call it. The others wrap a remote AIDL object in a local interface whose methods catch
 * RemoteException and fall back to false, null or doing nothing. toAidlTask and fromAidlTask sit
 * on top, sending each callback field of a task through the matching single-object converter;
 * fromAidlTask also walks the per-type listener lists and the interceptor list. The static
 * main-looper handler is the only shared state, and every public converter returns null for null
 * input.
 */
package com.ss.android.socialbase.downloader.ipc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ss.android.socialbase.downloader.constants.ListenerType;
import com.ss.android.socialbase.downloader.depend.BooleanCallback;
import com.ss.android.socialbase.downloader.depend.BooleanCallbackAidl;
import com.ss.android.socialbase.downloader.depend.Checker;
import com.ss.android.socialbase.downloader.depend.CheckerAidl;
import com.ss.android.socialbase.downloader.depend.CompletionCallback;
import com.ss.android.socialbase.downloader.depend.CompletionCallbackAidl;
import com.ss.android.socialbase.downloader.depend.ConditionHandler;
import com.ss.android.socialbase.downloader.depend.ConditionHandlerAidl;
import com.ss.android.socialbase.downloader.depend.ErrorHandler;
import com.ss.android.socialbase.downloader.depend.ErrorHandlerAidl;
import com.ss.android.socialbase.downloader.depend.ExtendedStatusListener;
import com.ss.android.socialbase.downloader.depend.Interceptor;
import com.ss.android.socialbase.downloader.depend.InterceptorAidl;
import com.ss.android.socialbase.downloader.depend.IntListener;
import com.ss.android.socialbase.downloader.depend.IntListenerAidl;
import com.ss.android.socialbase.downloader.depend.JsonCallback;
import com.ss.android.socialbase.downloader.depend.JsonCallbackAidl;
import com.ss.android.socialbase.downloader.depend.JsonHandler;
import com.ss.android.socialbase.downloader.depend.Notifier;
import com.ss.android.socialbase.downloader.depend.NotifierAidl;
import com.ss.android.socialbase.downloader.depend.ProgressCounterAidl;
import com.ss.android.socialbase.downloader.depend.Selector;
import com.ss.android.socialbase.downloader.depend.SelectorAidl;
import com.ss.android.socialbase.downloader.depend.SizeCalculatorAidl;
import com.ss.android.socialbase.downloader.depend.StatusListener;
import com.ss.android.socialbase.downloader.depend.StatusListenerAidl;
import com.ss.android.socialbase.downloader.depend.StringListListener;
import com.ss.android.socialbase.downloader.depend.StringListListenerAidl;
import com.ss.android.socialbase.downloader.depend.UriResolver;
import com.ss.android.socialbase.downloader.depend.UriResolverAidl;
import com.ss.android.socialbase.downloader.downloader.ProgressCounter;
import com.ss.android.socialbase.downloader.downloader.SizeProvider;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.model.DownloadTaskModel;
import com.ss.android.socialbase.downloader.model.DownloadTaskModelAidl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于转换传递接口.
 */
public final class IpcUtils {

    /**
     * Bound to the main looper, so a Runnable posted here runs on the app's main thread; every
     * listener stub built with async set to true shares this one handler.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Builds a binder view of a local task whose getters read the task's fields at call time and
     * convert them then. A remote caller therefore sees the current values and receives a new stub
     * on each call, never a cached one.
     */
    public static DownloadTaskModelAidl toAidlTask(final DownloadTaskModel task) {
        if (task == null) {
            return null;
        }
        return new DownloadTaskModelAidl.Stub() {
            @Override
            public final DownloadInfo getInfo() throws RemoteException {
                return task.info;
            }

            @Override
            public final ProgressCounterAidl getProgressCounter() throws RemoteException {
                return toAidlLengthHandler(task.progressCounter);
            }

            // The int type is mapped back through NetworkTypeChecker.listenerTypeOf. async is true
            // for every type but SUB: a MAIN or NOTIFICATION listener's callbacks are posted to
            // the main thread, while a SUB listener runs on the binder thread that delivers the
            // call.
            @Override
            public final StatusListenerAidl getListener(int listenerType) throws RemoteException {
                return toAidlListener(task.singleListenerMap.get(NetworkTypeChecker.listenerTypeOf(listenerType)), listenerType != ListenerType.SUB.ordinal());
            }

            // Pairs with getListener(type, index): addListeners on the other side reads this count
            // and asks for each index from 0 up to count minus 1.
            @Override
            public final int getListenerCount(int listenerType) throws RemoteException {
                return task.listenerCount(NetworkTypeChecker.listenerTypeOf(listenerType));
            }

            // Same thread rule as the single-listener getter: only SUB listeners are called
            // without the hop to the main thread.
            @Override
            public final StatusListenerAidl getListener(int listenerType, int index) throws RemoteException {
                return toAidlListener(task.getListener(NetworkTypeChecker.listenerTypeOf(listenerType), index), listenerType != ListenerType.SUB.ordinal());
            }

            @Override
            public final NotifierAidl getNotifier() throws RemoteException {
                return toAidlCallback(task.notifier);
            }

            @Override
            public final CheckerAidl getChecker() throws RemoteException {
                return toAidlChecker(task.checker);
            }

            @Override
            public final BooleanCallbackAidl getBooleanCallback() throws RemoteException {
                return toAidlBooleanCallback(task.booleanCallback);
            }

            @Override
            public final ErrorHandlerAidl getErrorHandler() throws RemoteException {
                return toAidlErrorHandler(task.errorHandler);
            }

            @Override
            public final JsonCallbackAidl getJsonCallback() throws RemoteException {
                return toAidlJsonCallback(task.jsonHandler);
            }

            @Override
            public final SelectorAidl getSelector() throws RemoteException {
                return toAidlSelector(task.selector);
            }

            @Override
            public final SizeCalculatorAidl getSizeProvider() throws RemoteException {
                return toAidlSizeProvider(task.sizeProvider);
            }

            @Override
            public final ConditionHandlerAidl getConditionHandler() throws RemoteException {
                return toAidlConditionHandler(task.conditionHandler);
            }

            @Override
            public final UriResolverAidl getUriResolver() throws RemoteException {
                return toAidlUriResolverFrom(task.uriResolver);
            }

            // fromAidlTask reads this count and requests each index below it through
            // getInterceptor.
            @Override
            public final int getInterceptorCount() throws RemoteException {
                return task.interceptors.size();
            }

            // The interceptor at this index is wrapped as a stub by fromAidlWatcher.
            @Override
            public final InterceptorAidl getInterceptor(final int index) throws RemoteException {
                return fromAidlWatcher(task.getInterceptor(index));
            }
        };
    }

    /**
     * async 为 true 时回调会切到主线程执行.
     */
    public static StatusListenerAidl toAidlListener(final StatusListener listener, final boolean async) {
        // A null listener yields a null stub, which fromAidlTask and addListeners skip.
        if (listener == null) {
            return null;
        }
        return new StatusListenerAidl.Stub() {
            // Every callback below follows the same pattern: with async set, the listener call is
            // posted to the main-looper handler and the binder call returns before the listener
            // runs; without it, the listener runs on the calling thread before the binder call
            // returns.
            @Override
            public final void onStart(final DownloadInfo info) throws RemoteException {
                if (async) {
                    // Posts from one thread run in the order they were posted, so events sent one
                    // after another keep their order on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(info);
                        }
                    });
                } else {
                    listener.onStart(info);
                }
            }

            @Override
            public final void onPause(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPause(info);
                        }
                    });
                } else {
                    listener.onPause(info);
                }
            }

            @Override
            public final void onCancel(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCancel(info);
                        }
                    });
                } else {
                    listener.onCancel(info);
                }
            }

            @Override
            public final void onSuccess(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(info);
                        }
                    });
                } else {
                    listener.onSuccess(info);
                }
            }

            @Override
            public final void onRetry(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onRetry(info);
                        }
                    });
                } else {
                    listener.onRetry(info);
                }
            }

            // The exception travels with the task info, and both are captured as final so the
            // posted Runnable can read them later.
            @Override
            public final void onFailed(final DownloadInfo info, final BaseException baseException) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailed(info, baseException);
                        }
                    });
                } else {
                    listener.onFailed(info, baseException);
                }
            }

            @Override
            public final void onPrepare(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPrepare(info);
                        }
                    });
                } else {
                    listener.onPrepare(info);
                }
            }

            @Override
            public final void onFinish(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(info);
                        }
                    });
                } else {
                    listener.onFinish(info);
                }
            }

            @Override
            public final void onSpeedChange(final DownloadInfo info) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSpeedChange(info);
                        }
                    });
                } else {
                    listener.onSpeedChange(info);
                }
            }

            @Override
            public final void onFailedPause(final DownloadInfo info, final BaseException baseException) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailedPause(info, baseException);
                        }
                    });
                } else {
                    listener.onFailedPause(info, baseException);
                }
            }

            @Override
            public final void onFailedCancel(final DownloadInfo info, final BaseException baseException) throws RemoteException {
                if (async) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailedCancel(info, baseException);
                        }
                    });
                } else {
                    listener.onFailedCancel(info, baseException);
                }
            }

            // Progress updates reach only listeners that implement ExtendedStatusListener. A plain
            // StatusListener gets nothing here, whether async or not.
            @Override
            public final void onProgressUpdate(final DownloadInfo info) throws RemoteException {
                if (listener instanceof ExtendedStatusListener) {
                    if (async) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((ExtendedStatusListener) listener).onProgressUpdate(info);
                            }
                        });
                    } else {
                        ((ExtendedStatusListener) listener).onProgressUpdate(info);
                    }
                }
            }

            // Returns the wrapped local listener's hashCode rather than the stub's, so the far
            // side gets the same number every time it asks, even through a new stub; addListeners
            // uses it as the SparseArray key.
            @Override
            public final int getHash() throws RemoteException {
                return listener.hashCode();
            }
        };
    }

    /**
     * The Notifier stub runs each call directly on the binder thread that delivers it, with no hop
     * to the main thread, unlike async listener stubs.
     */
    public static NotifierAidl toAidlCallback(final Notifier callback) {
        if (callback == null) {
            return null;
        }
        return new NotifierAidl.Stub() {
            @Override
            public final void notify(int type, DownloadInfo task, String param, String json) throws RemoteException {
                callback.notify(type, task, param, json);
            }

            @Override
            public final boolean test(boolean stable) throws RemoteException {
                return callback.test(stable);
            }

            @Override
            public final String name() throws RemoteException {
                return callback.name();
            }
        };
    }

    /**
     * Each answer comes straight from the local checker on the calling binder thread.
     */
    public static CheckerAidl toAidlChecker(final Checker checker) {
        if (checker == null) {
            return null;
        }
        return new CheckerAidl.Stub() {
            @Override
            public final boolean allowStart(DownloadInfo task) throws RemoteException {
                return checker.allowStart(task);
            }

            @Override
            public final boolean allowRetry(DownloadInfo task) throws RemoteException {
                return checker.allowRetry(task);
            }

            @Override
            public final boolean allowResume(DownloadInfo task) throws RemoteException {
                return checker.allowResume(task);
            }
        };
    }

    /**
     * count and block reach the local provider unchanged, and its long result is returned as is.
     */
    public static SizeCalculatorAidl toAidlSizeProvider(final SizeProvider provider) {
        if (provider == null) {
            return null;
        }
        return new SizeCalculatorAidl.Stub() {
            @Override
            public final long calculate(int count, int block) throws RemoteException {
                return provider.calculate(count, block);
            }
        };
    }

    /**
     * The selector receives a remote StringListListenerAidl. It is wrapped as a local
     * StringListListener through toAidlStringListener before the local selector sees it, so the
     * selector can push its string list back across processes.
     */
    public static SelectorAidl toAidlSelector(final Selector selector) {
        if (selector == null) {
            return null;
        }
        return new SelectorAidl.Stub() {
            @Override
            public final boolean select(StringListListenerAidl listener) throws RemoteException {
                return selector.select(toAidlStringListener(listener));
            }
        };
    }

    /**
     * Name and title are passed through, and the Uri the local resolver returns is sent back to
     * the caller.
     */
    public static UriResolverAidl toAidlUriResolverFrom(final UriResolver uriResolver) {
        if (uriResolver == null) {
            return null;
        }
        return new UriResolverAidl.Stub() {
            @Override
            public final Uri resolve(String name, String title) throws RemoteException {
                return uriResolver.resolve(name, title);
            }
        };
    }

    /**
     * Wraps a remote list listener for local use. accept prints and drops a failed binder call,
     * and isEnabled reports false when the remote side cannot be reached.
     */
    public static StringListListener toAidlStringListener(final StringListListenerAidl listener) {
        if (listener == null) {
            return null;
        }
        return new StringListListener() {
            @Override
            public final void accept(List<String> list) {
                try {
                    listener.accept(list);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final boolean isEnabled() {
                try {
                    return listener.isEnabled();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * The remote completion callback is wrapped for local use through toAidlSimpleCallback, so the
     * local handler can call onComplete to notify the remote caller.
     */
    public static ConditionHandlerAidl toAidlConditionHandler(final ConditionHandler handler) {
        if (handler == null) {
            return null;
        }
        return new ConditionHandlerAidl.Stub() {
            @Override
            public final boolean handle(long id, long time, CompletionCallbackAidl callback) throws RemoteException {
                return handler.handle(id, time, toAidlSimpleCallback(callback));
            }
        };
    }

    /**
     * Failures are printed, never thrown, so a local caller of onComplete cannot tell whether the
     * remote side received it.
     */
    public static CompletionCallback toAidlSimpleCallback(final CompletionCallbackAidl callback) {
        if (callback == null) {
            return null;
        }
        return new CompletionCallback() {
            @Override
            public final void onComplete() {
                try {
                    callback.onComplete();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Task, exception and state reach the local handler unchanged. Unlike ErrorWrapper, this stub
     * does not filter out a null task.
     */
    public static ErrorHandlerAidl toAidlErrorHandler(final ErrorHandler callback) {
        if (callback == null) {
            return null;
        }
        return new ErrorHandlerAidl.Stub() {
            @Override
            public final void onError(DownloadInfo task, BaseException baseException, int state) throws RemoteException {
                callback.onError(task, baseException, state);
            }
        };
    }

    /**
     * JSON travels across processes as a String and is turned back into a JSONObject here.
     */
    public static JsonCallbackAidl toAidlJsonCallback(final JsonCallback callback) {
        if (callback == null) {
            return null;
        }
        return new JsonCallbackAidl.Stub() {
            @Override
            public final void accept(String json) throws RemoteException {
                // Null or empty text is dropped before parsing.
                if (TextUtils.isEmpty(json)) {
                    return;
                }

                // Malformed text throws JSONException, which is printed, so the local callback is
                // never called with a partial object.
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    callback.accept(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final String getJson() throws RemoteException {
                return callback.getJson();
            }

            // Ids exist only when the callback is a JsonHandler. Any other JsonCallback yields
            // null, which JsonWrapper on the far side hands on unchanged.
            @Override
            public final int[] getIds() throws RemoteException {
                if (callback instanceof JsonHandler) {
                    return ((JsonHandler) callback).getIds();
                }
                return null;
            }
        };
    }

    /**
     * The byte count reaches the local ProgressCounter unchanged, and its int result is returned.
     */
    public static ProgressCounterAidl toAidlLengthHandler(final ProgressCounter callback) {
        if (callback == null) {
            return null;
        }
        return new ProgressCounterAidl.Stub() {
            @Override
            public final int count(long bytes) throws RemoteException {
                return callback.count(bytes);
            }
        };
    }

    /**
     * The local callback's boolean answer is returned unchanged.
     */
    public static BooleanCallbackAidl toAidlBooleanCallback(final BooleanCallback callback) {
        if (callback == null) {
            return null;
        }
        return new BooleanCallbackAidl.Stub() {
            @Override
            public final boolean check() throws RemoteException {
                return callback.check();
            }
        };
    }

    /**
     * Rebuilds a local DownloadTaskModel from a remote one with at least one binder call per
     * field. A RemoteException at any step drops the partly built model and returns null, so
     * callers get either a full copy or nothing.
     */
    public static DownloadTaskModel fromAidlTask(DownloadTaskModelAidl aidl) {
        if (aidl == null) {
            return null;
        }
        try {
            DownloadTaskModel model = new DownloadTaskModel(aidl.getInfo());
            ProgressCounterAidl progressCounterAidl = aidl.getProgressCounter();
            // A null remote field stays null; otherwise the matching wrapper class from this
            // package is built around the proxy.
            model.progressCounter = progressCounterAidl == null ? null : new ProgressWrapper(progressCounterAidl);
            model.notifier = fromAidlCallback(aidl.getNotifier());
            BooleanCallbackAidl booleanCallbackAidl = aidl.getBooleanCallback();
            model.booleanCallback = booleanCallbackAidl == null ? null : new BooleanWrapper(booleanCallbackAidl);
            ErrorHandlerAidl errorHandlerAidl = aidl.getErrorHandler();
            model.errorHandler = errorHandlerAidl == null ? null : new ErrorWrapper(errorHandlerAidl);
            JsonCallbackAidl jsonCallbackAidl = aidl.getJsonCallback();
            model.jsonHandler = jsonCallbackAidl == null ? null : new JsonWrapper(jsonCallbackAidl);
            SelectorAidl selectorAidl = aidl.getSelector();
            model.selector = selectorAidl == null ? null : new SelectorWrapper(selectorAidl);
            ConditionHandlerAidl conditionHandlerAidl = aidl.getConditionHandler();
            model.conditionHandler = conditionHandlerAidl == null ? null : new ConditionWrapper(conditionHandlerAidl);
            model.uriResolver = toAidlUriResolver(aidl.getUriResolver());
            model.checker = fromAidlChecker(aidl.getChecker());
            SizeCalculatorAidl sizeCalculatorAidl = aidl.getSizeProvider();
            model.sizeProvider = sizeCalculatorAidl == null ? null : new SizeWrapper(sizeCalculatorAidl);
            // The single stored listener of each type is added first, keyed by the proxy object's
            // own hashCode.
            final StatusListenerAidl main = aidl.getListener(ListenerType.MAIN.ordinal());
            if (main != null) {
                model.addMainListener(main.hashCode(), fromAidlListener(main));
            }
            final StatusListenerAidl sub = aidl.getListener(ListenerType.SUB.ordinal());
            if (sub != null) {
                model.addSubListener(sub.hashCode(), fromAidlListener(sub));
            }
            final StatusListenerAidl notification = aidl.getListener(ListenerType.NOTIFICATION.ordinal());
            if (notification != null) {
                model.addNotificationListener(notification.hashCode(), fromAidlListener(notification));
            }
            // Then the indexed listeners of each type are read and passed to setListeners, one
            // call per type.
            addListeners(model, aidl, ListenerType.MAIN);
            addListeners(model, aidl, ListenerType.SUB);
            addListeners(model, aidl, ListenerType.NOTIFICATION);
            // getInterceptorCount is read again on every pass, which is one binder call per
            // iteration. Null entries are skipped, so only wrappers are added.
            for (int i = 0; i < aidl.getInterceptorCount(); i++) {
                InterceptorAidl interceptorAidl = aidl.getInterceptor(i);
                if (interceptorAidl != null) {
                    model.addInterceptor(interceptorAidl == null ? null : new InterceptorWrapper(interceptorAidl));
                }
            }
            return model;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读取远端任务中指定类型的全部 listener，并设置到本地任务.
     */
    private static void addListeners(DownloadTaskModel task, DownloadTaskModelAidl value, ListenerType listenerType) throws RemoteException {
        // Keyed by getHash, the hashCode of the listener on the remote side, so indices that lead
        // to the same remote listener collapse. For example, if indices 0 and 1 both report hash
        // 42, the second put overwrites the first and one entry remains.
        SparseArray<StatusListener> statusListenerSparseArray = new SparseArray<StatusListener>();
        // The count is read again each iteration; null listeners are skipped. With a count of
        // zero, setListeners still receives an empty array.
        for (int i = 0; i < value.getListenerCount(listenerType.ordinal()); i++) {
            StatusListenerAidl listener = value.getListener(listenerType.ordinal(), i);
            if (listener != null) {
                statusListenerSparseArray.put(listener.getHash(), fromAidlListener(listener));
            }
        }
        task.setListeners(statusListenerSparseArray, listenerType);
    }

    /**
     * Wraps a remote notifier for local use. On a failed binder call, notify is dropped, test
     * answers false and name answers null.
     */
    public static Notifier fromAidlCallback(final NotifierAidl callback) {
        if (callback == null) {
            return null;
        }
        return new Notifier() {
            @Override
            public final void notify(int type, DownloadInfo task, String param, String json) {
                try {
                    callback.notify(type, task, param, json);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final boolean test(boolean stable) {
                try {
                    return callback.test(stable);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public final String name() {
                try {
                    return callback.name();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Wraps a local interceptor as a binder stub that another process can call.
     */
    public static InterceptorAidl fromAidlWatcher(final Interceptor watcher) {
        if (watcher == null) {
            return null;
        }
        return new InterceptorAidl.Stub() {
            @Override
            public final void intercept(DownloadInfo info) throws RemoteException {
                // BaseException is a checked exception that the AIDL method cannot declare, so it
                // leaves the stub wrapped in the unchecked IllegalArgumentException.
                try {
                    watcher.intercept(info);
                } catch (BaseException e) {
                    throw new IllegalArgumentException(e);
                }
            }

            @Override
            public final boolean shouldIntercept(DownloadInfo info) throws RemoteException {
                return watcher.shouldIntercept(info);
            }
        };
    }

    /**
     * Wraps a remote checker for local use. Any binder failure answers false, so an unreachable
     * checker denies start, retry and resume instead of allowing them.
     */
    public static Checker fromAidlChecker(final CheckerAidl checker) {
        if (checker == null) {
            return null;
        }
        return new Checker() {
            @Override
            public final boolean allowStart(DownloadInfo task) {
                try {
                    return checker.allowStart(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public final boolean allowRetry(DownloadInfo task) {
                try {
                    return checker.allowRetry(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public final boolean allowResume(DownloadInfo task) {
                try {
                    return checker.allowResume(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return false;
            }
        };
    }

    /**
     * Wraps a local list listener as a stub. SelectorWrapper uses it to hand a local listener to a
     * remote selector.
     */
    public static StringListListenerAidl fromAidlStringListener(final StringListListener listener) {
        if (listener == null) {
            return null;
        }
        return new StringListListenerAidl.Stub() {
            @Override
            public final void accept(List<String> list) {
                listener.accept(list);
            }

            @Override
            public final boolean isEnabled() {
                return listener.isEnabled();
            }
        };
    }

    /**
     * Wraps a local IntListener as a stub and forwards what and priority unchanged.
     */
    public static IntListenerAidl fromAidlIntListener(final IntListener listener) {
        if (listener == null) {
            return null;
        }
        return new IntListenerAidl.Stub() {
            @Override
            public void onChange(int what, int priority) {
                listener.onChange(what, priority);
            }
        };
    }

    /**
     * Wraps a remote IntListener for local use; a failed call is printed and onChange returns
     * normally.
     */
    public static IntListener toAidlIntListener(final IntListenerAidl listener) {
        if (listener == null) {
            return null;
        }
        return new IntListener() {
            @Override
            public void onChange(int what, int priority) {
                try {
                    listener.onChange(what, priority);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Wraps a local completion callback as a stub; ConditionWrapper uses it to receive completion
     * from a remote handler.
     */
    public static CompletionCallbackAidl fromAidlSimpleCallback(final CompletionCallback callback) {
        if (callback == null) {
            return null;
        }
        return new CompletionCallbackAidl.Stub() {
            @Override
            public final void onComplete() throws RemoteException {
                callback.onComplete();
            }
        };
    }

    /**
     * Wraps a remote resolver for local use; fromAidlTask uses it for the task's uriResolver. A
     * failed call yields a null Uri.
     */
    public static UriResolver toAidlUriResolver(final UriResolverAidl uriResolverAidl) {
        if (uriResolverAidl == null) {
            return null;
        }
        return new UriResolver() {
            @Override
            public final Uri resolve(String packageName, String title) {
                try {
                    return uriResolverAidl.resolve(packageName, title);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
    }

    /**
     * Returns an ExtendedStatusListener, so progress updates pass the instanceof check if this
     * wrapper is later given to toAidlListener. Each callback catches its own RemoteException, so
     * one failed delivery does not stop later ones.
     */
    public static StatusListener fromAidlListener(final StatusListenerAidl listener) {
        if (listener == null) {
            return null;
        }
        return new ExtendedStatusListener() {
            @Override
            public final void onStart(DownloadInfo task) {
                try {
                    listener.onStart(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onPause(DownloadInfo task) {
                try {
                    listener.onPause(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onCancel(DownloadInfo task) {
                try {
                    listener.onCancel(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onSuccess(DownloadInfo task) {
                try {
                    listener.onSuccess(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onRetry(DownloadInfo task) {
                try {
                    listener.onRetry(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailed(DownloadInfo task, BaseException baseException) {
                try {
                    listener.onFailed(task, baseException);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onPrepare(DownloadInfo task) {
                try {
                    listener.onPrepare(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFinish(DownloadInfo task) {
                try {
                    listener.onFinish(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onSpeedChange(DownloadInfo task) {
                try {
                    listener.onSpeedChange(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailedPause(DownloadInfo task, BaseException baseException) {
                try {
                    listener.onFailedPause(task, baseException);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onFailedCancel(DownloadInfo task, BaseException baseException) {
                try {
                    listener.onFailedCancel(task, baseException);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            // Sent on every time; the stub on the far side decides whether its own listener
            // receives progress.
            @Override
            public final void onProgressUpdate(DownloadInfo task) {
                try {
                    listener.onProgressUpdate(task);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
