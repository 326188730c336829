/*
 * Loads the DNS-cache settings and pushes them into static and singleton settings across the
 * library. loadConfig first restores the checked-IP map from preferences. It then reads the stored
 * config JSON and calls requestConfig with its version, or with "default" when nothing usable is
 * stored. requestConfig tries a list of server URLs in order until one gives a valid reply;
 * saveConfig then parses the chosen JSON, hands it to applyConfig and writes it back to
 * preferences. A true result from requestConfig starts the DnsCache timer.
 */
package com.sina.util.dnscache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sina.util.dnscache.cache.OverdueConfig;
import com.sina.util.dnscache.httpdns.DnsConstants;
import com.sina.util.dnscache.config.ConfigDetail;
import com.sina.util.dnscache.net.DnsCheckManager;
import com.sina.util.dnscache.net.CheckedIpsType;
import com.sina.util.dnscache.net.DnsHttpClient;
import com.sina.util.dnscache.score.ScoreWeights;
import com.sina.util.dnscache.score.SortConfig;
import com.sina.util.dnscache.settings.CacheSettings;
import com.sina.util.dnscache.speedtest.PingerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class DnsCacheConfig {
    /**
     * Domains from the last applied config's domainSupportList; it is static, so every instance
     * shares it, and applyConfig clears and refills it.
     */
    public static ArrayList<String> hostList;
    public static String cachedSource;
    public static String cachedVersion;
    /**
     * Lets loadConfig call itself once after clearing a stored config that threw; it is set false
     * before that call, so a second failure ends the chain.
     */
    public boolean retryAllowed = true;

    static {
        AppMethodBeat.i(6576);
        hostList = new ArrayList<>();
        cachedSource = "";
        cachedVersion = "";
        AppMethodBeat.o(6576);
    }

    /**
     * Makes blocking network calls through requestConfig and lowers the calling thread's priority,
     * so it belongs on a worker thread. A null context or missing DnsCache preferences returns
     * without loading anything. Each branch below reaches requestConfig exactly once and starts
     * the timer only when it returns true.
     */
    public final void loadConfig(Context context) {
        AppMethodBeat.i(6571);
        if (context == null) {
            AppMethodBeat.o(6571);
            return;
        }

        SharedPreferences prefs = DnsCache.getInstance().prefs;
        if (prefs == null) {
            AppMethodBeat.o(6571);
            return;
        }

        // The priority change stays on the caller's thread after this method returns.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        // Restores DnsCheckManager.checkedIps from stored JSON; a parse failure only prints the
        // stack trace and leaves the current map in place.
        String jsonTrackCheckMaps = prefs.getString("dnscache_checked_ip", "");
        if (!TextUtils.isEmpty(jsonTrackCheckMaps)) {
            DnsCheckManager checkManager = DnsCheckManager.getInstance();
            if (!TextUtils.isEmpty(jsonTrackCheckMaps)) {
                try {
                    checkManager.checkedIps = new Gson().fromJson(jsonTrackCheckMaps,
                            new CheckedIpsType(checkManager).getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            String localConfig = prefs.getString("ConfigText", "");
            // "default" is sent when no config is stored or the stored text parses to null; in
            // those cases no stored text is passed along for reuse.
            String version = "default";

            if (TextUtils.isEmpty(localConfig)) {
                boolean result = requestConfig(context, version, "");
                if (result) {
                    DnsCache.getInstance().startTimer();
                }
                AppMethodBeat.o(6571);
                return;
            }

            ConfigDetail configDetail = new Gson().fromJson(localConfig, ConfigDetail.class);
            if (configDetail == null) {
                boolean result = requestConfig(context, version, "");
                if (result) {
                    DnsCache.getInstance().startTimer();
                }
                AppMethodBeat.o(6571);
                return;
            }

            // With a non-empty version the stored JSON is passed along, so a 304 reply can apply
            // it again without a download.
            version = configDetail.version;
            if (!TextUtils.isEmpty(version)) {

                boolean result = requestConfig(context, version, localConfig);
                if (result) {
                    DnsCache.getInstance().startTimer();
                }
                AppMethodBeat.o(6571);
                return;
            } else {
                // A stored config without a version is treated like no config: "default" is
                // requested and the stored text is not offered for reuse.
                boolean result = requestConfig(context, "default", "");
                if (result) {
                    DnsCache.getInstance().startTimer();
                }
                AppMethodBeat.o(6571);
                return;
            }
        } catch (Exception e) {
            // A stored config that cannot be read is cleared and loading is tried once more
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("ConfigText", "");
            // commit writes synchronously, so the retry below reads an empty ConfigText and takes
            // the "default" path instead of failing on the same text again.
            boolean isSaved = edit.commit();

            if (isSaved && retryAllowed) {
                retryAllowed = false;
                loadConfig(context);
            }
        }
        AppMethodBeat.o(6571);
        return;
    }

    /**
     * Copies config fields onto shared settings. A numeric field is applied only when isNumeric
     * accepts its text; otherwise the current value stays. Synchronized on this instance, so two
     * applies on the same instance don't interleave.
     */
    private synchronized void applyConfig(ConfigDetail configDetail) {
        AppMethodBeat.i(6572);
        if (configDetail != null) {
            if (isNumeric(configDetail.scheduleTimerInterval)) {
                DnsConstants.intervalMillis = Integer.valueOf(configDetail.scheduleTimerInterval);
            }

            if (isNumeric(configDetail.ipCheckRetryInterval)) {
                DnsCache.getInstance().ipFilter.expireMillis =
                        Integer.valueOf(configDetail.ipCheckRetryInterval);
            }

            if (isNumeric(configDetail.scheduleSpeedInterval)) {
                PingerImpl.pingInterval =
                        Integer.valueOf(configDetail.scheduleSpeedInterval);
            }

            if (isNumeric(configDetail.ipOverdueDelay)) {
                OverdueConfig.getInstance().ipOverdueDelay =
                        Integer.valueOf(configDetail.ipOverdueDelay);
            }

            if (isNumeric(configDetail.speedtestPluginNum)) {
                // The five plugin numbers are read as floats and become the score weights.
                ScoreWeights.speedtestWeight = Float.valueOf(configDetail.speedtestPluginNum);
            }
            if (isNumeric(configDetail.priorityPluginNum)) {
                ScoreWeights.priorityWeight = Float.valueOf(configDetail.priorityPluginNum);
            }
            if (isNumeric(configDetail.successnumPluginNum)) {
                ScoreWeights.successNumWeight = Float.valueOf(configDetail.successnumPluginNum);
            }
            if (isNumeric(configDetail.errnumPluginNum)) {
                ScoreWeights.errNumWeight = Float.valueOf(configDetail.errnumPluginNum);
            }
            if (isNumeric(configDetail.successtimePluginNum)) {
                ScoreWeights.successTimeWeight = Float.valueOf(configDetail.successtimePluginNum);
            }

            if (isNumeric(configDetail.retryIpNumber)) {
                DnsConstants.maxHostIps = Integer.valueOf(configDetail.retryIpNumber);
            }
            if (isNumeric(configDetail.domainMaxIpNumber)) {
                DnsConstants.maxIps = Integer.valueOf(configDetail.domainMaxIpNumber);
            }
            if (isNumeric(configDetail.retryCountPerRequest)) {
                CacheSettings.retryCountPerRequest = Integer.valueOf(configDetail.retryCountPerRequest);
            }
            if (isNumeric(configDetail.loseConInitDur)) {
                // loseConInitDur is taken only above one minute (60000 ms): "30000" keeps the
                // current value, "90000" replaces it.
                if (Integer.valueOf(configDetail.loseConInitDur) > 1 * 60 * 1000) {
                    CacheSettings.loseConInitDur = Integer.valueOf(
                            configDetail.loseConInitDur);
                }
            }

            // Each switch is on only when its text is exactly "1"; any other value turns it off.
            DnsCache.getInstance().dnsEnabled = configDetail.httpdnsSwitch.equals("1");
            CacheSettings.errorLogSwitch = "1".equals(configDetail.errorLogSwitch);
            DnsConstants.speedTestEnabled = "1".equals(configDetail.speedTestSwitch);
            CacheSettings.enabled = configDetail.isMyHttpServer.equals("1");
            CacheSettings.dnspodEnabled = configDetail.isDnspodServer.equals("1");
            CacheSettings.udpdnsEnabled = configDetail.isUdpdnsServer.equals("1");
            CacheSettings.dnspodServerApi = configDetail.dnspodServerApi;
            CacheSettings.callback = configDetail.udpdnsServerApi;

            SortConfig.sortEnabled = configDetail.isSort.equals("1");
            // Both lists are cleared and refilled, so a new config replaces the old entries
            // instead of adding to them; sortIdcGroups in between picks the preferred IDC group
            // for each domain.
            hostList.clear();
            CacheSettings.customServers.clear();
            DnsCache.getInstance().domainStore.sortIdcGroups(configDetail.domainDetails);

            hostList.addAll(configDetail.domainSupportList);
            CacheSettings.customServers.addAll(configDetail.httpdnsServerApi);
        }
        AppMethodBeat.o(6572);
    }

    /**
     * Builds candidate init URLs for DnsCache.environment and tries them in order. Each URL
     * carries a timestamp the reply must echo, the app name and id, the device (customUrl, or
     * "android" when null) and the version with "e" appended. Returns true on the first reply with
     * rtn_code 304 or 200 whose config was saved. Empty bodies, other timestamps, other codes,
     * failed statuses and exceptions move on to the next URL; false means none succeeded.
     */
    private boolean requestConfig(Context context, String version, String localConfig) {
        AppMethodBeat.i(6573);
        String timestamp = "" + System.currentTimeMillis();
        List<String> requestInfos = new ArrayList<String>();
        DnsCache dnsCache = DnsCache.getInstance();
        // In environment 1 the order is primary host, secondary host, primary IP, secondary IP.
        if (1 == DnsCache.environment) {
            if (new Random().nextBoolean()) {
                requestInfos.add("http://" + dnsCache.primaryHost + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
                requestInfos.add("http://" + dnsCache.secondaryHost + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl) + "&version="
                        + version + "e");
                requestInfos.add("http://" + dnsCache.primaryIp + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
                requestInfos.add("http://" + dnsCache.secondaryIp + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
            } else {
                requestInfos.add("http://" + dnsCache.primaryHost + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
                requestInfos.add("http://" + dnsCache.secondaryHost + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
                requestInfos.add("http://" + dnsCache.primaryIp + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
                requestInfos.add("http://" + dnsCache.secondaryIp + "/linkeye-cloud/httpdns/v3/init/"
                        + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version="
                        + version + "e");
            }
        } else if (4 == DnsCache.environment) {
            requestInfos.add("http://httpdns-test.example/httpdns/v3/init/"
                    + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version=" + version+"e");
        } else if (6 == DnsCache.environment) {
            requestInfos.add("http://httpdns-uat.example/httpdns/v3/init/"
                    + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version=" + version+"e");
        } else {
            requestInfos.add("http://gslb1.example/linkeye-cloud/httpdns/v3/init/"
                    + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version=" + version + "e");
            requestInfos.add("http://gslb2.example/linkeye-cloud/httpdns/v3/init/"
                    + timestamp + "?app=" + DnsCache.appName + "&appId=" + DnsCache.appId + "&device=" + (DnsCache.customUrl == null ? "android" : DnsCache.customUrl)+ "&version=" + version+"e");
        }

        for (String info : requestInfos) {
            // Set before each attempt, so after a full failure it holds the host of the last URL
            // tried.
            dnsCache.currentHost = DnsUtils.getHost(info);
            try {
                DnsHttpClient client = DnsHttpClient.getInstance();
                Request.Builder builder = DnsHttpClient.buildRequest(info, null);
                builder.header("User-Agent", DnsHttpClient.getUserAgent());
                // A Cookie header is sent only when a provider exists and gives a non-empty
                // cookie.
                if (DnsCache.configProvider != null) {
                    String cookie = DnsCache.configProvider.getCookie();
                    if (!TextUtils.isEmpty(cookie)) {
                        builder.header("Cookie", cookie);
                    }
                }

                // Synchronous call on the caller's thread; an exception is logged and the loop
                // moves to the next URL.
                Response response = client.okHttpClient.newCall(builder.build()).execute();

                if (response != null && response.isSuccessful()) {
                    String result = response.body().string();
                    if (TextUtils.isEmpty(result)) {
                        continue;
                    }

                    JSONObject jsonObject = new JSONObject(result);
                    String rtnCode = jsonObject.optString("rtn_code");
                    String returnTimestamp = jsonObject.optString("timestamp");
                    String rtnData = jsonObject.optString("rtn_data");
                    // The reply must echo the timestamp of this request
                    if (!timestamp.equals(returnTimestamp)) {
                        continue;
                    }

                    if ("304".equals(rtnCode)) {
                        // Unchanged on the server: reuse the stored config
                        saveConfig(context, localConfig);
                    } else if ("200".equals(rtnCode)) {
                        // A 200 reply carries the config in rtn_data, which DnsUtils.decodeData
                        // turns into JSON text; an empty result tries the next URL.
                        String str = DnsUtils.decodeData(rtnData);
                        if (TextUtils.isEmpty(str)) {
                            continue;
                        }

                        saveConfig(context, str);
                    } else {
                        continue;
                    }

                    AppMethodBeat.o(6573);
                    return true;
                }
            } catch (Exception e) {
                Logger.log("DNSCacheConfig", "init error " + e);
            }
        }

        AppMethodBeat.o(6573);
        return false;
    }

    /**
     * Applies the parsed config before storing the raw text, so settings take effect even before
     * the write lands. The target preferences file depends on DnsCache.isMainApp:
     * "HttpDNSConstantsJson_main" or "HttpDNSConstantsJson_player". apply writes asynchronously.
     */
    private void saveConfig(Context context, String data) {
        AppMethodBeat.i(6574);
        ConfigDetail configDetail = new Gson().fromJson(data, ConfigDetail.class);
        applyConfig(configDetail);
        if (DnsCache.isMainApp) {
            SharedPreferences preferences =
                    context.getSharedPreferences("HttpDNSConstantsJson_main", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ConfigText", data);
            editor.apply();
        } else {
            SharedPreferences preferences =
                    context.getSharedPreferences("HttpDNSConstantsJson_player", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ConfigText", data);
            editor.apply();
        }
        AppMethodBeat.o(6574);
    }

    /**
     * Accepts an optional sign followed by digits with an optional fraction, or a bare fraction:
     * "12", "-3", "+0.5" and ".5" match; "1e3", "1,000" and "abc" don't. Null or empty text
     * returns false before the regex runs.
     */
    private static boolean isNumeric(String str) {
        AppMethodBeat.i(6575);
        if (TextUtils.isEmpty(str)) {
            AppMethodBeat.o(6575);
            return false;
        }

        final String REGULAR_REG =
                "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$";
        boolean re = str.matches(REGULAR_REG);
        AppMethodBeat.o(6575);
        return re;
    }
}
