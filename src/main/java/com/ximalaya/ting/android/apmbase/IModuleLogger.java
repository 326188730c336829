/*
 * Each call names the module and the record's category and type; FpsTrace passes its module names
 * for these.
 */
package com.ximalaya.ting.android.apmbase;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/** Where a module hands its records: XmApm uploads them, writes them to file or drops them. */
public interface IModuleLogger {
    void log(String moduleName, String dataCategory, String dataType, AbsStatData data);
}
