/*
 * Keeps one shared instance that maps each download URL to the controller running it, recycles
 * controllers through an idle list, and posts download events to listeners on the main thread.
 * startDownload reuses the controller already active for the callback's URL, otherwise takes the
 * oldest idle one, otherwise creates a DefaultDownloadController; each path starts it and leaves
 * it registered under that URL. releaseController moves a controller that agrees to be released
 * into the idle list and, at most once per five minutes, destroys idle controllers that are
 * stopped and unused for over five minutes. Pause and continue act only on a controller active for
 * the URL.
 */
package com.ss.android.downloadlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.download.api.config.StatusListener;
import com.ss.android.download.api.download.DownloadAction;
import com.ss.android.download.api.download.DownloadOptions;
import com.ss.android.download.api.download.DownloadTrigger;
import com.ss.android.download.api.download.HttpCallback;
import com.ss.android.download.api.download.event.DownloadEventListener;
import com.ss.android.downloadlib.addownload.DefaultDownloadController;
import com.ss.android.downloadlib.addownload.DownloadController;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.invoke.MethodHandles;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * 单例，按 url 管理下载器，并在主线程中向监听器分发下载事件
 */
public class DownloadDispatcher {

    /**
     * volatile lets the unlocked first null check in getInstance see a fully constructed instance.
     */
    private static volatile DownloadDispatcher sInstance;
    //当前活跃的下载器
    private final Map<String, DownloadController> activeControllers;
    //空闲的下载器,供后续调用使用
    private final List<DownloadController> idleControllers;
    //监听事件
    public final CopyOnWriteArrayList<Object> listeners;
    //主线程handler
    public final Handler mainHandler;

    /**
     * Starts at 0, so the first release that finds an active controller always runs the idle
     * sweep.
     */
    private long lastCleanTime;

    private DownloadDispatcher() {
        AppMethodBeat.i(25291);
        idleControllers = new CopyOnWriteArrayList<>();
        activeControllers = new ConcurrentHashMap<>();
        listeners = new CopyOnWriteArrayList<>();
        // Bound to the main looper, so posted events run on the main thread whatever thread calls
        // notifyDownloadEvent.
        mainHandler = new Handler(Looper.getMainLooper());
        AppMethodBeat.o(25291);
    }

    public static DownloadDispatcher getInstance() {
        AppMethodBeat.i(25292);
        if (sInstance == null) {
            synchronized (DownloadDispatcher.class) {
                try {
                    if (sInstance == null) {
                        sInstance = new DownloadDispatcher();
                    }
                } catch (Throwable e) {
                    AppMethodBeat.o(25292);
                    throw e;
                }
            }
        }
        DownloadDispatcher downloadDispatcher = sInstance;
        AppMethodBeat.o(25292);
        return downloadDispatcher;
    }

    /**
     * 开始一个下载
     */
    public final void startDownload(Context context, int downloadId, DownloadOptions options, HttpCallback callback) {
        DownloadController controller;
        AppMethodBeat.i(25293);
        // A null callback or empty URL starts nothing, since the URL is the key for every map
        // lookup.
        if (callback == null || TextUtils.isEmpty(callback.getUrl())) {
            AppMethodBeat.o(25293);
            return;
        }
        //已存在
        if ((controller = activeControllers.get(callback.getUrl())) != null) {
            // An active controller is restarted with the new context, id, options and callback,
            // and stays under the same key.
            controller.setContext(context).setDownloadOptions(downloadId, options).setCallback(callback).start();
        }
        //从空闲的下载器中复用
        else if (!idleControllers.isEmpty()) {
            reuseControllerAndStart(context, downloadId, options, callback);
        }
        //创建
        else {
            createControllerAndStart(context, downloadId, options, callback);
        }
        AppMethodBeat.o(25293);
    }

    /**
     * 按 url 获取当前活跃的下载器，仅返回 DefaultDownloadController
     */
    public final DefaultDownloadController getController(String url) {
        DownloadController controller;
        AppMethodBeat.i(25294);
        // Returns null for an empty map or an empty URL.
        if (activeControllers == null || activeControllers.size() == 0 || TextUtils.isEmpty(url)) {
            AppMethodBeat.o(25294);
            return null;
        }
        controller = activeControllers.get(url);
        DefaultDownloadController defaultController = null;
        // A controller of any other type under the URL also yields null.
        if (controller instanceof DefaultDownloadController) {
            defaultController = (DefaultDownloadController) controller;
        }
        AppMethodBeat.o(25294);
        return defaultController;
    }

    /**
     * 复用空闲下载器
     */
    private synchronized void reuseControllerAndStart(final Context context, final int downloadId, final DownloadOptions options, final HttpCallback callback) {
        AppMethodBeat.i(25295);
        // The idle list can empty between the unlocked check in startDownload and this lock, so a
        // new controller is created instead.
        if (idleControllers.size() <= 0) {
            createControllerAndStart(context, downloadId, options, callback);
            AppMethodBeat.o(25295);
            return;
        }
        // releaseController appends, so index 0 holds the longest-idle controller, which is reused
        // first.
        DownloadController controller = idleControllers.remove(0);
        controller.setContext(context).setDownloadOptions(downloadId, options).setCallback(callback).start();
        activeControllers.put(callback.getUrl(), controller);
        AppMethodBeat.o(25295);
    }

    /**
     * 创建一个下载器并启动
     */
    private void createControllerAndStart(final Context context, final int downloadId, final DownloadOptions options, final HttpCallback callback) {
        AppMethodBeat.i(25296);
        if (callback == null) {
            AppMethodBeat.o(25296);
            return;
        }
        DownloadController controller = new DefaultDownloadController();
        controller.setContext(context).setDownloadOptions(downloadId, options).setCallback(callback).start();
        // A second controller for the same URL replaces the first in the map.
        activeControllers.put(callback.getUrl(), controller);
        AppMethodBeat.o(25296);
    }

    /**
     * 释放下载器
     */
    public final void releaseController(final String url, int status) {
        AppMethodBeat.i(25297);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(25297);
            return;
        }
        DownloadController controller = activeControllers.get(url);
        // An unknown URL returns without releasing anything and without running the sweep.
        if (null != controller) {
            //可释放时移入空闲列表
            if (controller.canRelease(status)) {
                // The controller is added to the idle list before it leaves the active map, so for
                // a moment it is in both.
                idleControllers.add(controller);
                activeControllers.remove(url);
            }
            //定期清理空闲下载器
            long currentTime = System.currentTimeMillis();
            // 5 * 60 * 1000 is 300,000 ms. Example: with lastCleanTime at 1,000,000, a release at
            // 1,299,999 skips the sweep and one at 1,300,000 runs it.
            if (currentTime - lastCleanTime >= 5 * 60 * 1000) {
                lastCleanTime = currentTime;
                if (!idleControllers.isEmpty()) {
                    long now = System.currentTimeMillis();
                    List<DownloadController> newIdleControllers = new ArrayList<>();
                    for (DownloadController idleController : idleControllers) {
                        //超过5分钟
                        if (!idleController.isRunning() && now - idleController.getLastUsedTime() > 1000 * 60 * 5) {
                            idleController.destroy();
                            newIdleControllers.add(idleController);
                        }
                    }
                    if (!newIdleControllers.isEmpty()) {
                        // Removal waits until the loop ends and happens in a single removeAll
                        // call.
                        idleControllers.removeAll(newIdleControllers);
                    }
                }
            }
        }
        AppMethodBeat.o(25297);
    }

    /**
     * 暂停下载
     */
    public final void pauseDownload(String url) {
        AppMethodBeat.i(25298);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(25298);
            return;
        }
        DownloadController controller = activeControllers.get(url);
        if (null != controller) {
            controller.pause();
        }
        AppMethodBeat.o(25298);
    }

    /**
     * 继续下载
     */
    public final void continueDownload(String url, long downloadId, DownloadTrigger trigger, DownloadAction action) {
        AppMethodBeat.i(25299);
        continueDownload(url, downloadId, trigger, action, null);
        AppMethodBeat.o(25299);
    }

    /**
     * 继续下载(带一个downloadListener)
     */
    public final void continueDownload(String url, long downloadId, DownloadTrigger trigger, DownloadAction action,
                                       StatusListener downloadListener) {
        AppMethodBeat.i(25300);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(25300);
            return;
        }
        DownloadController controller = activeControllers.get(url);
        if (null != controller) {
            // The chain applies id, trigger and action, builds, attaches the listener (null from
            // the four-argument overload) and executes.
            controller.setDownloadId(downloadId).setTrigger(trigger).setAction(action).build().setListener(downloadListener).execute();
        }
        AppMethodBeat.o(25300);
    }

    /**
     * 在主线程中向监听器分发下载事件
     */
    public final void notifyDownloadEvent(final DownloadInfo downloadInfo, final String action) {
        AppMethodBeat.i(25301);
        // The event is only queued when this method returns; listeners receive it later on the
        // main thread.
        mainHandler.post(new Runnable() {
            private static final JoinPoint.StaticPart RUN_STATIC_PART;

            static {
                AppMethodBeat.i(22330);
                Factory factory = new Factory("DownloadDispatcher.java", MethodHandles.lookup().lookupClass());
                RUN_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ss.android.downloadlib.f$4", "", "", "", "void"), 321);
                AppMethodBeat.o(22330);
            }

            @Override
            public void run() {
                AppMethodBeat.i(22329);
                JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    // The loop works on a snapshot of the copy-on-write list, so registrations
                    // that change during delivery take effect from the next event.
                    Iterator<Object> it = listeners.iterator();
                    while (it.hasNext()) {
                        DownloadEventListener listener = null;
                        Object next = it.next();
                        if (next instanceof DownloadEventListener) {
                            listener = (DownloadEventListener) next;
                        } else if (next instanceof SoftReference) {
                            Object object = ((SoftReference) next).get();
                            if (object instanceof DownloadEventListener) {
                                listener = (DownloadEventListener) object;
                            }
                        }
                        if (null != listener) {
                            listener.onDownloadEvent(downloadInfo, action);
                        }
                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(22329);
                }
            }
        });
        AppMethodBeat.o(25301);
    }
}
