/*
 * Holds one configuration snapshot for the DNS cache as public mutable fields. The constructor
 * fills in defaults, a caller then overwrites whichever fields it has values for, and toString
 * renders everything for logging. Per-domain settings live in domainDetails, keyed by string, and
 * each DomainDetail in turn holds IdcGroup entries, so the printed form recurses through all three
 * classes.
 */
package com.sina.util.dnscache.config;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Numeric settings are kept as decimal strings, not numbers, so each reader has to parse them and
 * deal with text that does not parse. Flag-like fields default to either "" or a digit string such
 * as "0" or "1".
 */
public class ConfigDetail {
    public String version;
    public String domainMaxIpNumber;
    public String isUdpdnsServer;
    public String udpdnsServerApi;
    public String httpdnsLogSampleRate;
    public String httpdnsSwitch;
    public String scheduleSpeedInterval;
    public String scheduleLogInterval;
    public String scheduleTimerInterval;
    public String ipOverdueDelay;
    public String isMyHttpServer;
    public ArrayList<String> httpdnsServerApi;
    public String isDnspodServer;
    public String dnspodServerApi;
    public String dnspodId;
    public String dnspodKey;
    public String isSort;
    public String speedtestPluginNum;
    public String priorityPluginNum;
    public String successnumPluginNum;
    public String errnumPluginNum;
    public String successtimePluginNum;
    public ArrayList<String> domainSupportList;
    public Map<String, DomainDetail> domainDetails;
    public String ipCheckRetryInterval;
    public String errorLogSwitch;
    public String retryIpNumber;
    public String speedTestSwitch;
    public String retryCountPerRequest;
    /**
     * The only field the constructor leaves unassigned, so it stays null until set, and toString
     * prints it as null.
     */
    public String loseConInitDur;

    /**
     * Both lists and the map start empty rather than null, so callers can add to them or iterate
     * at once. Of the reference fields, only dnspodId and dnspodKey are set explicitly to null.
     */
    public ConfigDetail() {
        // Paired with the o call at the end through the same id. Keep the two together when
        // editing so that each i is matched by its o; toString uses its own id the same way.
        AppMethodBeat.i(6541);
        version = "default";
        domainMaxIpNumber = "3";
        isUdpdnsServer = "";
        udpdnsServerApi = "";
        httpdnsLogSampleRate = "50";
        httpdnsSwitch = "";
        scheduleSpeedInterval = "3600000";
        scheduleLogInterval = "3600000";
        scheduleTimerInterval = "3600000";
        ipOverdueDelay = "3600000";
        isMyHttpServer = "";
        httpdnsServerApi = new ArrayList<>();
        isDnspodServer = "";
        dnspodServerApi = "";
        dnspodId = null;
        dnspodKey = null;
        isSort = "";
        speedtestPluginNum = "30";
        priorityPluginNum = "60";
        successnumPluginNum = "10";
        errnumPluginNum = "10";
        successtimePluginNum = "10";
        domainSupportList = new ArrayList<>();
        domainDetails = new HashMap<>();
        ipCheckRetryInterval = "300000";
        errorLogSwitch = "1";
        retryIpNumber = "1";
        speedTestSwitch = "0";
        retryCountPerRequest = "1";
        AppMethodBeat.o(6541);
    }

    @Override
    public String toString() {
        AppMethodBeat.i(6542);
        // Labels are upper-case names that differ from the field names. String fields are wrapped
        // in single quotes, so a null one shows as 'null'. The list and map fields are appended
        // without quotes, so their own toString output appears inline, down through DomainDetail
        // and IdcGroup.
        String str = "ConfigDetail{" +
                "VERSION='" + version + '\'' +
                ", DOMAIN_MAX_IP_NUMBER='" + domainMaxIpNumber + '\'' +
                ", IS_UDPDNS_SERVER='" + isUdpdnsServer + '\'' +
                ", UDPDNS_SERVER_API='" + udpdnsServerApi + '\'' +
                ", HTTPDNS_LOG_SAMPLE_RATE='" + httpdnsLogSampleRate + '\'' +
                ", HTTPDNS_SWITCH='" + httpdnsSwitch + '\'' +
                ", SCHEDULE_SPEED_INTERVAL='" + scheduleSpeedInterval + '\'' +
                ", SCHEDULE_LOG_INTERVAL='" + scheduleLogInterval + '\'' +
                ", SCHEDULE_TIMER_INTERVAL='" + scheduleTimerInterval + '\'' +
                ", IP_OVERDUE_DELAY='" + ipOverdueDelay + '\'' +
                ", IS_MY_HTTP_SERVER='" + isMyHttpServer + '\'' +
                ", HTTPDNS_SERVER_API=" + httpdnsServerApi +
                ", IS_DNSPOD_SERVER='" + isDnspodServer + '\'' +
                ", DNSPOD_SERVER_API='" + dnspodServerApi + '\'' +
                ", DNSPOD_ID='" + dnspodId + '\'' +
                ", DNSPOD_KEY='" + dnspodKey + '\'' +
                ", IS_SORT='" + isSort + '\'' +
                ", SPEEDTEST_PLUGIN_NUM='" + speedtestPluginNum + '\'' +
                ", PRIORITY_PLUGIN_NUM='" + priorityPluginNum + '\'' +
                ", SUCCESSNUM_PLUGIN_NUM='" + successnumPluginNum + '\'' +
                ", ERRNUM_PLUGIN_NUM='" + errnumPluginNum + '\'' +
                ", SUCCESSTIME_PLUGIN_NUM='" + successtimePluginNum + '\'' +
                ", DOMAIN_SUPPORT_LIST=" + domainSupportList +
                ", DOMAIN_DETAILS=" + domainDetails +
                ", IP_CHECK_RETRY_INTERVAL='" + ipCheckRetryInterval + '\'' +
                ", ERROR_LOG_SWITCH='" + errorLogSwitch + '\'' +
                ", RETRY_IP_NUMBER='" + retryIpNumber + '\'' +
                ", SPEED_TEST_SWITCH='" + speedTestSwitch + '\'' +
                ", RETRY_COUNT_PER_REQUEST='" + retryCountPerRequest + '\'' +
                ", LOSE_CON_INIT_DUR='" + loseConInitDur + '\'' +
                '}';
        // Runs after the string is built and before the return, so the bracketed span covers only
        // the concatenation.
        AppMethodBeat.o(6542);
        return str;
    }
}
