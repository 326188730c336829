/*
 * Runs on a Timer thread and turns two successive readings of kernel CPU counters into deltas.
 * Each tick holds the sampler's lock, reads the process's user and system jiffies through
 * statReader, and sums the system-wide counters. On every tick after the first it reports the
 * process and total ratios, with app state, to the listener. The previous readings live in this
 * task, so a new task starts over and reports nothing on its first tick.
 */
package com.ximalaya.ting.android.cpumonitor;

import com.ximalaya.ting.android.cpumonitor.model.CPUInfo;
import com.ximalaya.ting.android.cpumonitor.model.Upload;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * One CPU sample per timer tick: the process's jiffies (utime + stime from /proc/<pid>/stat) and
 * the whole CPU's jiffies (/proc/stat) since the previous tick. From the second tick on, the
 * process share of the CPU goes to the sampler's listener as an {@link Upload}.
 */
final class SampleTask extends TimerTask {
    private final CpuSampler sampler;
    /**
     * False until one tick has stored a baseline; until then no deltas can be formed.
     */
    private boolean hasPrevious;
    private double prevUtime;
    private double prevStime;
    private double prevTotal;
    private double prevBusy;

    SampleTask(CpuSampler sampler) {
        this.sampler = sampler;
    }

    @Override
    public void run() {
        CpuSampler s = sampler;
        // Holds the sampler's lock for the whole tick, so other code that synchronizes on it sees
        // the ratios and lastSampleTime updated together.
        synchronized (s.lock) {
            // With no reader the tick returns without touching the baseline, so the next tick that
            // has a reader compares against the older values.
            if (s.statReader == null) {
                return;
            }
            long now = System.currentTimeMillis();
            s.statReader.updateProcessJiffies(s.pid);
            double utime = s.statReader.userJiffies;
            double stime = s.statReader.systemJiffies;
            double total = 0;
            double idle = 0;
            // The loop below starts at index 2, past the label and the empty field; null or empty
            // fields are skipped, and every other counter adds to the total.
            String[] fields = CpuStatReader.readSystemStat();
            // "cpu", "", user, nice, system, idle, iowait, irq, softirq, ...
            for (int i = 2; i < fields.length; i++) {
                if (fields[i] == null || fields[i].isEmpty()) {
                    continue;
                }
                double value = Double.parseDouble(fields[i]);
                total += value;
                // In that layout indexes 5 and 6 are idle and iowait, so both count as not busy.
                if (i == 5 || i == 6) {
                    idle += value;
                }
            }
            double busy = total - idle;
            // With no listener nothing is reported, but the baseline below still advances.
            if (hasPrevious && s.listener != null) {
                double deltaUtime = utime - prevUtime;
                double deltaStime = stime - prevStime;
                double deltaProcess = deltaUtime + deltaStime;
                double deltaTotal = total - prevTotal;
                // Example: the process used 20 user plus 10 system jiffies while the whole CPU
                // advanced 400, so the ratio is 30 / 400 = 0.075; a zero total delta goes through
                // safeDivide.
                s.processCpuRatio = CpuStatReader.safeDivide(deltaProcess, deltaTotal);
                // The busy share over the same span: busy rising by 250 out of 400 gives 0.625.
                s.totalCpuRatio = CpuStatReader.safeDivide(busy - prevBusy, deltaTotal);
                Map<String, Object> states = new HashMap<>();
                states.put("foreground", s.inForeground);
                states.put("startedActivities", s.startedActivityCount);
                if (s.extraInfo != null) {
                    states.putAll(s.extraInfo);
                }
                // The upload spans from the previous tick's time to now.
                s.listener.onStatData(new Upload(s.processName,
                        new CPUInfo(deltaProcess, deltaUtime, deltaStime, s.processCpuRatio),
                        states, s.lastSampleTime, now));
            }
            // Stored after reporting, so the next tick's deltas cover exactly one interval.
            hasPrevious = true;
            prevUtime = utime;
            prevStime = stime;
            prevTotal = total;
            prevBusy = busy;
            s.lastSampleTime = now;
        }
    }
}
