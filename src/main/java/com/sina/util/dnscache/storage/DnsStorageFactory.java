/*
 * A single anonymous DnsStorage that turns a record into JSON with Gson and puts it into
 * SharedPreferences.
 */
package com.sina.util.dnscache.storage;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sina.util.dnscache.DnsCache;
import com.sina.util.dnscache.config.DomainInfo;

/**
 * The record storage: each record as JSON in the DNS cache's preferences, under
 * "dnscache_record_" + domain.
 */
public final class DnsStorageFactory {
    private static final DnsStorage INSTANCE = new DnsStorage() {
        @Override
        public void save(DomainInfo info) {
            SharedPreferences prefs = DnsCache.getInstance().prefs;
            // While DnsCache has no preferences yet, the save is dropped without notice.
            if (prefs == null || info == null || info.domain == null) {
                return;
            }
            // apply() writes in the background, and a later save for the same domain replaces the
            // earlier one.
            prefs.edit().putString("dnscache_record_" + info.domain, new Gson().toJson(info)).apply();
        }
    };

    private DnsStorageFactory() {
    }

    public static DnsStorage getInstance() {
        return INSTANCE;
    }
}
