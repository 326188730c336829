/*
 * Counts clicks, press/release touch pairs and long presses in one shared collector, and keeps
 * short lists of recent click positions, touch types and touch durations. recordRelease measures
 * from the time stored by the preceding recordPress, so a press is expected before each release.
 * getStats turns the counters and lists into string entries and then resets everything, so each
 * call reports only what happened since the previous call. onClick builds an AspectJ join point
 * and then either routes the click through ViewClickAspect or records it directly.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.View;

import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.net.BoundedList;

import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ClickEventCollector {

    // onClick(View) 执行时的切点静态信息
    private static final JoinPoint.StaticPart onClickStaticPart;

    static {
        Factory factory = new Factory("ClickEventCollector.java", ClickEventCollector.class);
        // Describes the execution of onClick(View) so that the join point built for each click
        // carries that signature.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("21", "onClick", "com.ximalaya.ting.android.xmtrace.ClickEventCollector",
                        "android.view.View", "view", "", "void"), 65);
    }

    private long clickCount = 0L;
    /**
     * Package-visible and not incremented in this class; it is only reported and reset by
     * getStats, together with recentLongPresses.
     */
    long longPressCount = 0L;
    private long slipCount = 0L;
    private long touchStartTime;

    /**
     * Every list is created with a bound of 5, matching the "last_5" keys in getStats.
     */
    private BoundedList recentClicks = new BoundedList(5);
    BoundedList recentLongPresses = new BoundedList(5);
    private BoundedList recentPressIds = new BoundedList(5);
    private BoundedList recentSlipIds = new BoundedList(5);
    private BoundedList recentSlipDurations = new BoundedList(5);

    private ClickEventCollector() {
    }

    static final class InstanceHolder{
        public static ClickEventCollector INSTANCE = new ClickEventCollector();
    }

    public static ClickEventCollector getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Gives the view's top-left screen position as "x,y", for example "120,860", or an empty
     * string for a null view.
     */
    static String getLocationString(View v) {
        if (v == null) {
            return "";
        } else {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            return location[0] + "," + location[1];
        }
    }

    /**
     * 重置数据
     */
    private synchronized void reset() {
        // Called at the end of getStats while the same lock is held, so no record can fall between
        // the read and the clear.
        clickCount = 0L;
        longPressCount = 0L;
        slipCount = 0L;
        recentClicks.clear();
        recentLongPresses.clear();
        recentPressIds.clear();
        recentSlipIds.clear();
        recentSlipDurations.clear();
        touchStartTime = 0L;
    }

    // 点击的实际处理：记录点击次数和点击位置
    static final void onClickAdvice(ClickEventCollector collector, View v, JoinPoint joinPoint) {
        // The click is also passed to PluginAgent's aspect only when the collector is itself an
        // OnClickListener; the count and position are recorded in both cases.
        if (collector instanceof View.OnClickListener) {
            PluginAgent.aspectOf().onClick(joinPoint);
        }
        collector.clickCount++;
        collector.recentClicks.add(getLocationString(v));
    }

    public final synchronized void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        // In the listener case the aspect receives a closure and is expected to run it, which
        // reaches onClickAdvice; a checked Throwable from the aspect is rethrown wrapped in a
        // RuntimeException.
        if (this instanceof View.OnClickListener) {
            ViewClickAspect.getInstance();
            Object[] state = {this, v, joinPoint};
            try {
                ViewClickAspect.aroundClick(new ClickEventClosure(state).linkClosureAndJoinPoint(69648));
            } catch (Throwable thrown) {
                throw new RuntimeException(thrown);
            }
            return;
        }
        onClickAdvice(this, v, joinPoint);
    }

    public final synchronized void recordPress(int touchType) {
        recentPressIds.add(touchType);
        // Stored for the next recordRelease, which resets it to 0 after use.
        touchStartTime = System.currentTimeMillis();
    }

    public final synchronized void recordRelease(int touchType) {
        slipCount = slipCount + 1;
        recentSlipIds.add(touchType);
        // If no press preceded the release, touchStartTime is 0 and the duration equals the
        // current epoch milliseconds, which getStats then reduces modulo 800.
        long touchDuration = System.currentTimeMillis() - touchStartTime;
        recentSlipDurations.add(touchDuration);
        touchStartTime = 0;
    }

    /**
     * 获取点击，长按，滑动数据
     */
    public final synchronized Map<String, String> getStats() {
        Map<String, String> stats = new HashMap<>();
        stats.put("click_5m", "" + clickCount);

        // Positions are joined with "|" and the trailing separator is removed, for example
        // "10,20|30,40".
        if (!recentClicks.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < recentClicks.size(); ++i) {
                sb.append(recentClicks.get(i)).append("|");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            stats.put("last_5_click", sb.toString());
        } else {
            stats.put("last_5_click", "");
        }

        stats.put("slip_5m", "" + slipCount);

        if (!recentSlipDurations.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            BoundedList<Integer> slipIds = recentSlipIds;
            BoundedList<Long> slipDurations = recentSlipDurations;

            // A touch type is written only while i is within recentSlipIds, so if the two lists
            // differ in length, later durations appear without a type prefix.
            int idCount = slipIds.size();
            for (int i = 0; i < slipDurations.size(); ++i) {
                Object obj = slipDurations.get(i);
                if ((obj instanceof Long)) {
                    Long t = (Long) obj;
                    // Durations of 50000 ms or more are reduced modulo 800: 50123 becomes 523.
                    if (t >= 50000) {
                        t = t % 800;
                    }
                    if (i < idCount) {
                        sb.append(slipIds.get(i)).append(",");
                    }
                    sb.append(t).append("|");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            stats.put("last_5_slip", sb.toString());
        } else {
            stats.put("last_5_slip", "");
        }

        stats.put("longpress_5m", "" + longPressCount);
        if (!recentLongPresses.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < recentLongPresses.size(); ++i) {
                sb.append(recentLongPresses.get(i)).append("|");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            stats.put("last_5_longpress", sb.toString());
        } else {
            stats.put("last_5_longpress", "");
        }
        // Runs after every entry is built, so the returned map holds the values from before the
        // reset.
        reset();
        return stats;
    }
}
