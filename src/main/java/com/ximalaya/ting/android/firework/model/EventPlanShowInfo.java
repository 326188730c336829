/*
 * Counts how often one plan has been shown for one action and when it was last shown;
 * inAllowShowLimit treats a negative limit as unlimited, so with showNum 3 a limit of 3 refuses
 * and a limit of -1 allows.
 */
package com.ximalaya.ting.android.firework.model;

public class EventPlanShowInfo {

    public int planId;
    public String actionId;
    public int showNum;
    public long lastShowTime;

    public EventPlanShowInfo(int planId, String actionId, int showNum, long lastShowTime) {
        this.planId = planId;
        this.actionId = actionId;
        this.showNum = showNum;
        this.lastShowTime = lastShowTime;
    }

    public boolean inAllowShowLimit(int allowShowLimit) {
        if (allowShowLimit < 0) {
            return true;
        }

        return showNum < allowShowLimit;
    }
}
