/*
 * Holds the frequency state that decides whether a pop-up may show. GlobalControl tracks the last
 * pop-up time, a minimum interval and a per-day count that resets when the day changes, and sets
 * its change flag when most of its fields change. FireworkControl records, per plan and firework
 * id, whether and what was shown. The checks only read the state; callers record a show through
 * the setters.
 */
package com.ximalaya.ting.android.firework.model;

/** Frequency control records kept in firework.db: the global one and one per firework. */
public class FireworkFqControl {

    /** The app-wide limit: interval since the last pop-up and a daily count. */
    public static class GlobalControl {
        /**
         * Fixed tag naming the single global record; it has no setter.
         */
        private String tag = "global_tag";
        private long intervalMilliseconds;
        private long lastPopupTime;
        private int limitCount;
        private long resourceIntervals;
        /**
         * Start of the day that showCount belongs to, taken from Model.getOneDayOriginTime.
         */
        private long todayInitTime;
        private int showCount;
        /**
         * True once a field has changed; it is cleared only through setChange.
         */
        private boolean change;

        /**
         * Leaves every field at zero, todayInitTime included, so the first initDayCount call
         * starts a new day with count 0.
         */
        public GlobalControl() {
        }

        /**
         * Stamps today as the count's day and marks the record changed.
         */
        public GlobalControl(long intervalMilliseconds, long lastPopupTime, int limitCount,
                             long resourceIntervals, int showCount) {
            this.intervalMilliseconds = intervalMilliseconds;
            this.lastPopupTime = lastPopupTime;
            this.limitCount = limitCount;
            this.resourceIntervals = resourceIntervals;
            this.showCount = showCount;
            this.todayInitTime = Model.getOneDayOriginTime();
            this.change = true;
        }

        /** Starts a new day's count when the stored day is not today. */
        public void initDayCount() {
            // Resetting only on a day change keeps the count when this is called several times in
            // one day.
            long today = Model.getOneDayOriginTime();
            if (todayInitTime != today) {
                todayInitTime = today;
                showCount = 0;
                change = true;
            }
        }

        /** True when a pop-up now would break the interval or the day's count. */
        public boolean beIntercepted(long now) {
            // Checks only and records nothing. The interval comes first: with an interval of 30
            // minutes, a pop-up 10 minutes after the last one is refused whatever the count, while
            // one exactly 30 minutes after passes this check.
            if (lastPopupTime + intervalMilliseconds > now) {
                return true;
            }
            // Once now is a full day past todayInitTime, the count restarts at 0 before the limit
            // check.
            if (now >= todayInitTime + FireworkData.ONE_DAY) {
                initDayCount();
            }
            // A limitCount of 0 or less means no daily limit; with limitCount 3, showCount 3 is
            // refused and showCount 2 allowed.
            return limitCount > 0 && showCount >= limitCount;
        }

        public String getTag() {
            return tag;
        }

        public long getIntervalMilliseconds() {
            return intervalMilliseconds;
        }

        public void setIntervalMilliseconds(long intervalMilliseconds) {
            this.intervalMilliseconds = intervalMilliseconds;
            change = true;
        }

        public long getLastPopupTime() {
            return lastPopupTime;
        }

        public void setLastPopupTime(long lastPopupTime) {
            this.lastPopupTime = lastPopupTime;
            change = true;
        }

        public int getLimitCount() {
            return limitCount;
        }

        public void setLimitCount(int limitCount) {
            // Does not set change, so a new limit alone is not flagged.
            this.limitCount = limitCount;
        }

        public long getResourceIntervals() {
            return resourceIntervals;
        }

        public void setResourceIntervals(long resourceIntervals) {
            this.resourceIntervals = resourceIntervals;
        }

        public long getTodayInitTime() {
            return todayInitTime;
        }

        public void setTodayInitTime(long todayInitTime) {
            // Does not set change either; initDayCount is the path that flags a day reset.
            this.todayInitTime = todayInitTime;
        }

        public int getShowCount() {
            return showCount;
        }

        public void setShowCount(int showCount) {
            this.showCount = showCount;
            change = true;
        }

        public boolean isChange() {
            return change;
        }

        public void setChange(boolean change) {
            this.change = change;
        }
    }

    /** Whether one firework of a plan was shown, and what it showed. */
    public static class FireworkControl {
        /**
         * planId and fireworkId identify the record and are final; the show fields start as false,
         * 0 and null.
         */
        public final int planId;
        public final int fireworkId;
        private boolean hasShow;
        private long lastShowTime;
        private String destUrl;
        private String resMd5;

        public FireworkControl(int planId, int fireworkId) {
            this.planId = planId;
            this.fireworkId = fireworkId;
        }

        public boolean isHasShow() {
            return hasShow;
        }

        public void setHasShow(boolean hasShow) {
            this.hasShow = hasShow;
        }

        public void setLastShowTime(long lastShowTime) {
            this.lastShowTime = lastShowTime;
        }

        public void setDestUrl(String destUrl) {
            this.destUrl = destUrl;
        }

        public void setResMd5(String resMd5) {
            this.resMd5 = resMd5;
        }
    }
}
