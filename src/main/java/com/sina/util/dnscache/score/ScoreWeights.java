/*
 * Static volatile weights that CacheSettings.sort reads each time it runs.
 */
package com.sina.util.dnscache.score;

/**
 * Weights of the IP score (config *PluginNum): measured speed, server priority, successes,
 * failures (counted against) and how recent the last success is.
 */
public final class ScoreWeights {
    public static volatile float speedtestWeight = 30;
    /**
     * At the defaults a primary IP gains 60, twice the most that the speed term can add.
     */
    public static volatile float priorityWeight = 60;
    public static volatile float successNumWeight = 10;
    public static volatile float errNumWeight = 10;
    public static volatile float successTimeWeight = 10;

    private ScoreWeights() {
    }
}
