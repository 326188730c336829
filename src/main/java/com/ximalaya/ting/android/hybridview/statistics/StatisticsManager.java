/*
 * Gives one shared instance through a nested holder whose static field is created when the holder
 * is first loaded. The private constructor prevents other instances.
 */
package com.ximalaya.ting.android.hybridview.statistics;

/**
 * The page statistics collector of the web container, one per process.
 */
public final class StatisticsManager {

    private StatisticsManager() {
    }

    public static final class SingletonHolder {
        private static final StatisticsManager instance = new StatisticsManager();

        public static StatisticsManager getInstance() {
            return instance;
        }
    }
}
