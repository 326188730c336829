/*
 * Builds one GET URL per configured server, fetches it through DnsHttpClient and parses the body
 * with Gson into a ServerConfig, stopping at the first usable answer. A failure at one server only
 * moves the loop on to the next.
 */
package com.sina.util.dnscache.httpdns;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.util.dnscache.config.ServerConfig;
import com.sina.util.dnscache.net.DnsHttpClient;
import com.sina.util.dnscache.settings.CacheSettings;

import java.net.URLEncoder;

/**
 * Asks the configured HttpDNS servers (config httpdnsServerApi, used while isMyHttpServer is on)
 * in turn, with the domain as the query's "domain", and returns the first answer that names IPs.
 */
public class DnsFetcherImpl implements DnsFetcher {

    @Override
    public ServerConfig fetch(String domain, String host) throws Exception {
        // While the switch is off, no request is made at all.
        if (TextUtils.isEmpty(domain) || !CacheSettings.enabled) {
            return null;
        }
        for (String api : CacheSettings.customServers) {
            if (TextUtils.isEmpty(api)) {
                continue;
            }
            String url = api + (api.contains("?") ? "&" : "?") + "domain=" + URLEncoder.encode(domain, "UTF-8");
            try {
                String body = DnsHttpClient.getInstance().fetch(url);
                if (TextUtils.isEmpty(body)) {
                    continue;
                }
                ServerConfig config = new Gson().fromJson(body, ServerConfig.class);
                if (config == null || config.primary == null || config.primary.length == 0) {
                    continue;
                }
                // An answer with no name is filed under the requested domain, so that store()
                // keeps it there.
                if (TextUtils.isEmpty(config.name)) {
                    config.name = domain;
                }
                return config;
            } catch (Exception e) {
                // the next server is asked
            }
        }
        // Null when the list is empty or no server gave any IPs.
        return null;
    }
}
