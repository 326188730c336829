/*
 * Declares StatItem, a named and categorized payload with a retry count and an attachable
 * AbsStatData; no code here reads or updates them.
 */
package com.ximalaya.ting.android.apm.localfile;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

public final class StatRecords {

    static final class StatItem {
        private final String name;
        final String category;
        final String payload;
        int retries = 0;
        AbsStatData data;

        StatItem(String name, String category, String payload) {
            this.name = name;
            this.category = category;
            this.payload = payload;
        }
    }
}
