/*
 * Plugs slow-method monitoring into the APM framework. When enabled, it initialises the UI thread
 * monitor if needed, installs a callback on AppMethodBeat that turns each reported method stack
 * into an EvilMethodModel, and starts method collection and frame monitoring. Each report is
 * logged under type "apm" and sub-type "evilmethod", the pair EvilMethodAntiSerializer matches
 * when parsing records back. Both start and stop run on the main thread.
 */
package com.ximalaya.ting.android.xmevilmethodmonitor;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmuimonitorbase.core.UIThreadMonitor;
import com.ximalaya.ting.android.xmuimonitorbase.util.Utils;
import com.ximalaya.ting.android.xmuimonitorbase.util.XmHandlerThread;

import java.util.Map;

public class ApmEvilMethodModule implements IApmModule {
    public static final String TYPE = "apm";
    public static final String SUB_TYPE = "evilmethod";
    @Override
    public void init(final Application application, ModuleConfig config, boolean debugPrint, final IModuleLogger logger) {
        // A null application or config, or a disabled config, leaves monitoring off; no callback
        // is installed.
        if (application == null || config == null || !config.isEnable()) return;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // An already initialised monitor is left as it is, so init runs at most once per
                // monitor.
                if (UIThreadMonitor.getMonitor().isInit()) {
                } else {
                    UIThreadMonitor.getMonitor().init();
                }
                // Assigning this static field replaces any callback set earlier, so the latest
                // init wins.
                AppMethodBeat.iEvilMethodDataCallBack = new AppMethodBeat.IEvilMethodDataCallBack() {
                    @Override
                    public void onEvilMethodData(final String stack, final int stackKey, final long duration) {
                        // Model building and logging run on the handler returned by
                        // getPostEvilMethodDataHandler, not on the thread that reported the
                        // method.
                        XmHandlerThread.getPostEvilMethodDataHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                EvilMethodModel model = new EvilMethodModel();
                                model.processName = Utils.getProcessName(application);
                                try {
                                    // Reports with an empty stack, a zero key or a zero duration
                                    // are dropped; for example, stackKey 0 with a duration of 500
                                    // logs nothing.
                                    if (!TextUtils.isEmpty(stack) && stackKey != 0 && duration != 0) {
                                        model.stackKey = stackKey;
                                        model.stack = stack;
                                        model.duration = duration;
                                        model.extral = "";
                                        logger.log(getModuleName(), TYPE, SUB_TYPE, model);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                };
                // AppMethodBeat开始收集
                AppMethodBeat.getInstance().onStart();
                // 开启帧率
                UIThreadMonitor.getMonitor().onStart();

            }
        };
        // From any other thread the start-up is posted to the main handler, so init can return
        // before monitoring has begun.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            XmHandlerThread.getDefaultMainHandler().post(runnable);
        }
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        return new EvilMethodAntiSerializer();
    }

    @Override
    public void initForDebugger(Application application, IModuleLogger logger) {

    }

    @Override
    public IDebugSession connectDebugger(IDebugSession session) {
        return null;
    }

    @Override
    public String getModuleName() {
        // The module name equals SUB_TYPE, so each logged record carries "evilmethod" as both
        // module name and sub-type.
        return SUB_TYPE;
    }

    @Override
    public void saveData(Map<String, Object> map) {

    }

    @Override
    public void release(Application application) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.getInstance().onStop();
                // 关闭帧率
                UIThreadMonitor.getMonitor().onStop();
            }
        };
        // Release follows the same main-thread rule, so a call from a background thread stops
        // monitoring only when the posted runnable runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            XmHandlerThread.getDefaultMainHandler().post(runnable);
        }
    }

    private static boolean hasInitHandlerThread = false;


}
