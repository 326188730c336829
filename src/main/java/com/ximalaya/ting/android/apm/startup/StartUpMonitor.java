/*
 * Measures app start-up time from listener callbacks and logs it once as a StartUpUploadItem.
 * handleActivityCreate stamps each activity's onCreate uptime, and handleActivityFocused turns a
 * later focus event into application, first-activity and second-activity costs. When
 * NameList.names has one entry the report is built when the first activity gains focus; otherwise
 * it waits for a different activity to gain focus. All state is static and shared, and register()
 * must run before any callback arrives. Setting startUpDone ends measurement, and any cost above
 * 60000 ms or below zero drops the report.
 */
package com.ximalaya.ting.android.apm.startup;

import android.os.SystemClock;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmuimonitorbase.listeners.IAppMethodBeatListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StartUpMonitor {
    private static boolean firstActivityFocused;            //首个界面可到前台
    public static long firstActivityTime;                    //首个界面可到前台绝对时间
    private static boolean startUpDone;                        // 是否启动已完成
    public static String firstActivityName;                        //首个界面名称
    /**
     * Set once the report has been handed to the logger, so a report is logged at most once per
     * process.
     */
    static boolean uploaded;
    /**
     * Set only through setStartType and read when the report is built, so it must be set before
     * the deciding focus event.
     */
    private static boolean warmStart;
    private static boolean hotStart;
    /**
     * onCreate uptime per activity name; a second create with the same name overwrites the earlier
     * time.
     */
    private static Map<String, Long> activityCreateTimes;
    /**
     * Attached to the report only when it holds at least one item.
     */
    private static List<MethodMonitorItem> methodMonitorItems;
    public static StartUpUploadItem startUpUploadItem;
    private static IAppMethodBeatListener appMethodListener;
    private static boolean listenerRegistered;

    static {
        AppMethodBeat.i(5949);
        firstActivityTime = 0l;
        firstActivityFocused = false;
        startUpDone = false;
        warmStart = false;
        hotStart = false;
        activityCreateTimes = new HashMap<>();
        methodMonitorItems = new ArrayList<>();
        // The listener forwards both callbacks to the static handlers, so all measurement state
        // stays in this class.
        appMethodListener = new IAppMethodBeatListener() {
            @Override
            public final void onActivityFocused(final String activity) {
                AppMethodBeat.i(5969);
                handleActivityFocused(activity);
                AppMethodBeat.o(5969);
            }

            @Override
            public final void onActivityOnCreate(String name) {
                AppMethodBeat.i(5970);
                handleActivityCreate(name);
                AppMethodBeat.o(5970);
            }
        };
        listenerRegistered = false;
        AppMethodBeat.o(5949);
    }

    private static void handleActivityFocused(final String activity) {
        AppMethodBeat.i(5947);
        // Nothing is measured after start-up is done, before the application onCreate end time is
        // recorded (still 0), or when NameList.names is empty.
        if (startUpDone || AppMethodBeat.applicationOnCreateEndTime == 0 || NameList.names.size() == 0) {
            AppMethodBeat.o(5947);
            return;
        }
        try {
            if (NameList.names.size() == 1) {
                // startUpDone is set before the checks below, so a focus on an unexpected activity
                // still ends measurement without a report.
                startUpDone = true;
                //检查首个界面是否合法
                if (firstActivityName == null || !firstActivityName.equals(activity)) {
                    AppMethodBeat.o(5947);
                    return;
                }

                // Example: attachBaseContext at 1000 and onCreate end at 1800 gives 800 ms.
                long applicationStartCost = AppMethodBeat.applicationOnCreateEndTime - AppMethodBeat.attachBaseContextStartTime;
                if (applicationStartCost > 60000 || applicationStartCost < 0) {
                    AppMethodBeat.o(5947);
                    return;
                }

                //获得首个Activity启动耗时
                long firstActivityCost = -1;
                Long firstActivityCreate = activityCreateTimes.get(firstActivityName);
                if (firstActivityCreate != null) {
                    // The focus itself marks the end of the first activity's start-up. Without a
                    // recorded create time the cost stays -1 and the next check returns.
                    firstActivityCost = SystemClock.uptimeMillis() - firstActivityCreate;
                }
                if (firstActivityCost > 60000 || firstActivityCost < 0) {
                    AppMethodBeat.o(5947);
                    return;
                }

                startUpUploadItem = new StartUpUploadItem();
                startUpUploadItem.setStartTime(System.currentTimeMillis());
                startUpUploadItem.setApplicationStartCost(applicationStartCost);
                startUpUploadItem.setFirstActivityStartCost(firstActivityCost);
                startUpUploadItem.setSecondActivityStartCost(0);
                // The second-activity cost is 0 here, so the total is app plus first; for example
                // 800 + 1200 = 2000 ms.
                long totalStartCost = startUpUploadItem.getApplicationStartCost() + startUpUploadItem.getFirstActivityStartCost() + startUpUploadItem.getSecondActivityStartCost();
                if (totalStartCost > 60000 || totalStartCost <=0) {
                    AppMethodBeat.o(5947);
                    return;
                }
                startUpUploadItem.setTotalStartCost(totalStartCost);
                startUpUploadItem.setStartUpType(getStartUpType());
                if (methodMonitorItems.size() > 0) {
                    startUpUploadItem.setMethodMonitorItems(methodMonitorItems);
                }
                // Logging needs an enabled module config and happens only once; the item stays
                // readable through getStartUpUploadItem either way.
                if (ApmStartUpModule.sModuleConfig != null && ApmStartUpModule.sModuleConfig.isEnable() && uploaded == false) {
                    uploaded = true;
                    if (DebugLog.isDebuggable()) {
                        DebugLog.log("startup", "startUpUploadItem:" + (startUpUploadItem != null ? startUpUploadItem.serialize() : "startUpUploadItem is null"));
                    }
                    if (ApmStartUpModule.mIModuleLogger != null) {
                        ApmStartUpModule.mIModuleLogger.log("startup", "apm", "startup", startUpUploadItem);
                    }
                }
                AppMethodBeat.o(5947);
                return;
            } else {
                // Focus on the first activity only records when it first gained focus and keeps
                // waiting for another activity.
                if (firstActivityName != null && firstActivityName.equals(activity)) {
                    if (!firstActivityFocused) {
                        firstActivityFocused = true;
                        firstActivityTime = SystemClock.uptimeMillis();
                    }
                    AppMethodBeat.o(5947);
                    return;
                }
                // Focus on any other activity ends measurement whatever the checks below decide.
                startUpDone = true;
            }

            long secondActivityFoucsTime = SystemClock.uptimeMillis();
            // If the first activity never gained focus, the focusing activity's own create time
            // stands in as the first activity's end point.
            if (firstActivityTime == 0) {
                Long mFocus = activityCreateTimes.get(activity);
                if (mFocus != null) {
                    firstActivityTime = mFocus;
                } else {
                    AppMethodBeat.o(5947);
                    return;
                }
            }

            long applicationStartCost = AppMethodBeat.applicationOnCreateEndTime - AppMethodBeat.attachBaseContextStartTime;
            if (applicationStartCost > 60000 || applicationStartCost < 0) {
                AppMethodBeat.o(5947);
                return;
            }

            //获得首个Activity启动耗时
            long firstActivityCost = -1;
            Long firstActivityCreatTime = activityCreateTimes.get(firstActivityName);
            if (firstActivityCreatTime != null) {
                // Example: first activity created at 5000 and focused at 6200 gives 1200 ms.
                firstActivityCost = firstActivityTime - firstActivityCreatTime;
            }
            if (firstActivityCost > 60000 || firstActivityCost < 0) {
                AppMethodBeat.o(5947);
                return;
            }

            //获得第二个Activity启动耗时
            long secondActivityCost = -1;
            Long secondTime = activityCreateTimes.get(activity);
            if (secondTime != null) {
                // Runs from the focusing activity's onCreate to this focus event; for example
                // created at 6300 and focused at 7000 gives 700 ms.
                secondActivityCost = secondActivityFoucsTime - secondTime;
            }
            if (secondActivityCost > 60000 || secondActivityCost < 0) {
                AppMethodBeat.o(5947);
                return;
            }

            startUpUploadItem = new StartUpUploadItem();
            startUpUploadItem.setStartTime(System.currentTimeMillis());
            startUpUploadItem.setApplicationStartCost(applicationStartCost);
            startUpUploadItem.setFirstActivityStartCost(firstActivityCost);
            startUpUploadItem.setSecondActivityStartCost(secondActivityCost);
            // Example: 800 + 1200 + 700 = 2700 ms, under the 60000 ms limit.
            long totalStartCost = startUpUploadItem.getApplicationStartCost() + startUpUploadItem.getFirstActivityStartCost() + startUpUploadItem.getSecondActivityStartCost();
            if (totalStartCost > 60000 || totalStartCost <=0) {
                AppMethodBeat.o(5947);
                return;
            }
            startUpUploadItem.setTotalStartCost(totalStartCost);
            startUpUploadItem.setStartUpType(getStartUpType());
            if (methodMonitorItems.size() > 0) {
                startUpUploadItem.setMethodMonitorItems(methodMonitorItems);
            }
            if (ApmStartUpModule.sModuleConfig != null && ApmStartUpModule.sModuleConfig.isEnable() && uploaded == false) {
                uploaded = true;
                if (DebugLog.isDebuggable()) {
                    DebugLog.log("startup", "startUpUploadItem:" + (startUpUploadItem != null ? startUpUploadItem.serialize() : "startUpUploadItem is null"));
                }
                if (ApmStartUpModule.mIModuleLogger != null) {
                    ApmStartUpModule.mIModuleLogger.log("startup", "apm", "startup", startUpUploadItem);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5947);
    }

    private static void handleActivityCreate(String name) {
        AppMethodBeat.i(5948);
        DebugLog.log("startup", "activityOnCreate " + name);

        if (startUpDone || AppMethodBeat.applicationOnCreateEndTime == 0 || NameList.names.size() == 0) {
            AppMethodBeat.o(5948);
            return;
        }
        // The first activity created after the guard passes is taken as the first activity; later
        // creates never replace it.
        if (firstActivityName == null) {
            firstActivityName = name;
        }
        activityCreateTimes.put(name, SystemClock.uptimeMillis());
        AppMethodBeat.o(5948);
    }

    public static void register() {
        AppMethodBeat.i(5946);
        // The flag stops the same listener being added twice on repeated calls.
        if (!listenerRegistered) {
            AppMethodBeat.getInstance().addListener(appMethodListener);
            listenerRegistered = true;
        }
        AppMethodBeat.o(5946);
    }

    public static void reset() {
    }

    public static StartUpUploadItem getStartUpUploadItem() {
        return startUpUploadItem;
    }

    public static boolean isWarmStart() {
        return warmStart;
    }

    public static void setStartType(boolean warm, boolean hot) {
        warmStart = warm;
        hotStart = hot;
    }

    /**
     * Returns 1 by default, 2 for warm and 3 for hot; warm wins when both flags are true.
     */
    private static int getStartUpType() {
        int startupType = 1;
        if (warmStart) {
            startupType = 2;
        } else if (hotStart) {
            startupType = 3;
        }
        return startupType;
    }
}
