/*
 * Keeps one cache per process that maps domains to IP records fetched over HTTP DNS, and turns a
 * requested URL into an ordered list of host entries to try. Setup has two stages. init stores the
 * context and identifiers and creates the singleton. The constructor then starts a thread that
 * picks the servers and builds the stores, fetcher, pinger and single-thread executor, and sets
 * initDone last. Until initDone is set, the public lookups return null or an empty result.
 * resolveHost reads the record cache and queues background fetches for domains that are missing or
 * expired. A timer-driven speed test pings cached IPs and writes the updated records back to
 * storage and to the cache.
 */
package com.sina.util.dnscache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.util.dnscache.cache.CacheSettings;
import com.sina.util.dnscache.cache.ConcurrentSet;
import com.sina.util.dnscache.httpdns.DnsConstants;
import com.sina.util.dnscache.httpdns.DnsFetcher;
import com.sina.util.dnscache.httpdns.DnsFetcherImpl;
import com.sina.util.dnscache.config.DomainDetail;
import com.sina.util.dnscache.config.DomainInfo;
import com.sina.util.dnscache.config.DomainList;
import com.sina.util.dnscache.config.IdcGroup;
import com.sina.util.dnscache.config.IpEntry;
import com.sina.util.dnscache.config.ServerConfig;
import com.sina.util.dnscache.storage.DnsStorage;
import com.sina.util.dnscache.storage.DnsStorageFactory;
import com.sina.util.dnscache.speedtest.Pinger;
import com.sina.util.dnscache.speedtest.PingerImpl;
import com.sina.util.dnscache.executor.RealTimePool;
import com.sina.util.dnscache.net.DnsCheckManager;
import com.sina.util.dnscache.net.networktype.NetworkStateReceiver;
import com.sina.util.dnscache.net.networktype.NetworkTypeHelper;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.ProcessUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局的DNS缓存。
 * 网络拉取的域名ip存储在此类中，解析域名时从此类读取。
 */
public class DnsCache {

    /**
     * Cleared by init when the process is not the main one; the init thread reads it to choose
     * which SharedPreferences file backs prefs.
     */
    public static boolean isMainApp = true;

    /**
     * Assigned by init before the singleton is created, because the constructor's thread opens
     * prefs and loads config from it; resolveHost returns an empty list while it is null.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    // 1 线上，4 测试，6 UAT
    public static int environment = 1;
    static String customUrl;
    /**
     * Set only by init, which rejects empty values, so they keep the empty default until init
     * runs.
     */
    static String appName = "";
    static String appId = "";

    /**
     * Stored by init without a null check, after the singleton and its init thread have already
     * been started.
     */
    public static ConfigProvider configProvider;
    /**
     * When set (host or host:port), stands for the HttpDNS hosts and IPs below, e.g. a local server.
     */
    public static volatile String hostOverride;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DnsCache instance = null;

    /**
     * One worker and a queue of 10 with DiscardPolicy, so fetches submitted while the queue is
     * full are dropped silently; it is null until the init thread assigns it.
     */
    private ThreadPoolExecutor taskExecutor;
    private DnsCacheConfig stateChecker;

    /**
     * Starts at 1 in the constructor and is replaced by DnsUtils.getNetworkType once the init
     * thread runs.
     */
    public int networkType;
    public boolean initialized;
    public boolean ready;

    /**
     * Shared record store, read by resolveHost and the speed test; resolveHost casts it to
     * CacheSettings, so it must stay that type.
     */
    public ConcurrentSet dnsRecordCache = null;
    private DnsStorage dnsStorage = null;

    private DnsFetcher dnsFetcher = null;

    private Pinger pinger = null;
    /**
     * Holds at most one queued fetch per domain; the fetch task removes its own entry once the
     * fetch finishes, whether it succeeded or not.
     */
    private ConcurrentHashMap<String, TimedTask> pendingTasks = new ConcurrentHashMap<String, TimedTask>();

    public IdcGroupManager domainStore;
    /**
     * Defaults to false, which keeps isEnabled false, so resolveHost and getDomainIpPairs return
     * empty or null until it is set.
     */
    boolean dnsEnabled = false;

    private Timer timer;
    /**
     * Hosts are recorded with a timestamp; resolveHost skips any IP or domain for which isFresh
     * returns true.
     */
    public ExpiringHostMap ipFilter;

    private long lastSpeedTestTime;
    public SharedPreferences prefs;
    /**
     * Written last by the init thread; a reader that sees true also sees every field the thread
     * assigned before it.
     */
    private volatile boolean initDone = false;

    /**
     * Run by the timer from startTimer; network types -1 and 0 skip the run entirely.
     */
    private TimerTask speedTestTask = new TimerTask() {
        @Override
        public void run() {
            if (NetworkTypeHelper.Current.getType() == -1
                    || NetworkTypeHelper.Current.getType() == 0) {
                return;
            }
            long currentTime = System.currentTimeMillis();

            // Starts a test only when more than pingInterval minus 3 has passed since the last
            // one; lastSpeedTestTime starts at 0, so the first tick normally passes.
            if (DnsConstants.speedTestEnabled &&
                currentTime - lastSpeedTestTime > PingerImpl.pingInterval - 3) {
                // Stamped before the task is dispatched, so the next tick is throttled even while
                // this test is still running.
                lastSpeedTestTime = currentTime;
                RealTimePool.getInstance().execute(new SpeedTestTask());
            }

        }
    };
    /**
     * Time each IP was last pinged; SpeedTestTask skips an IP pinged less than intervalMillis ago.
     */
    private Map<String, Long> lastPingTimes = new ConcurrentHashMap<String, Long>();

    /**
     * 提供配置地址
     */
    public static interface ConfigProvider
    {
        /**
         * Only the interface is declared; init keeps the supplied instance in configProvider.
         */
        String getCookie();
    }

    /**
     * Returns at once; every dependent field is built on the background thread, and callers guard
     * on initDone to avoid reading them too early.
     */
    private DnsCache() {

        networkType = 1;
        initialized = true;
        ready = true;

        new Thread("dnscache init") {
            @Override
            public void run() {
                // Chooses at random which of the two servers comes first, once for the hosts and
                // once for the IPs, so processes can start with different orders.
                if(new Random().nextBoolean()){
                    primaryHost="gslbali.example";
                    secondaryHost="gslbtx.example";
                }else{
                    primaryHost="gslbtx.example";
                    secondaryHost="gslbali.example";
                }
                if(new Random().nextBoolean()){
                    primaryIp="203.0.113.10";
                    secondaryIp="203.0.113.20";
                }else{
                    primaryIp="203.0.113.20";
                    secondaryIp="203.0.113.10";
                }
                // A non-empty override replaces all four server values with the same host.
                if (!TextUtils.isEmpty(hostOverride)) {
                    primaryHost = secondaryHost = primaryIp = secondaryIp = hostOverride;
                }
                // The field initializer already copied the default primaryHost, so it must be set
                // again after the random choice.
                currentHost = primaryHost;
                if(isMainApp){
                    prefs = appContext.getSharedPreferences("HttpDNSConstantsJson_main", 0);
                }else{
                    prefs = appContext.getSharedPreferences("HttpDNSConstantsJson_player", 0);
                }
                NetworkTypeHelper.init();
                networkType = DnsUtils.getNetworkType();
                domainStore = new IdcGroupManager();
                ipFilter = new ExpiringHostMap();

                // One core and one maximum thread, with a one-second keep-alive.
                taskExecutor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                    new LinkedBlockingDeque<Runnable>(10), new ThreadPoolExecutor.DiscardPolicy());
                dnsRecordCache = CacheSettings.getInstance();
                dnsStorage = DnsStorageFactory.getInstance();
                pinger = new PingerImpl();

                stateChecker = new DnsCacheConfig();
                stateChecker.loadConfig(appContext);

                dnsFetcher = new DnsFetcherImpl();
                // Must stay the last step; if it were set earlier, lookups could run against null
                // stores.
                initDone = true;

            }

        }.start();

    }

    /**
     * 获取单例
     *
     * @return
     */
    public static DnsCache getInstance() {
        // Double-checked locking: the lock is taken only while the instance is still null, and the
        // second check stops two threads from both constructing it.
        if (instance == null) {
            synchronized (DnsCache.class) {
                if (instance == null) {
                    instance = new DnsCache();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化DNS缓存
     *
     * @param dse 需要配置的应用名
     */
    public static void init(Context c, String dse, String appid, ConfigProvider provider) {
        // Null context, empty app name and empty app id each throw, so a failed init leaves the
        // singleton uncreated.
        if (c == null) {
            throw new RuntimeException("dnscache init params context can not be null!!!");
        }
        if (TextUtils.isEmpty(dse)) {
            throw new RuntimeException("dnscache init params app name can not be null");
        } else {
            appName = dse;
        }

        if (TextUtils.isEmpty(appid)) {
            throw new RuntimeException("dnscache init params app id can not be null");
        } else {
            appId = appid;
        }

        if(!ProcessUtil.isMainProcess(c))
            isMainApp = false;

        // The application context is stored before getInstance because the init thread it starts
        // reads appContext.
        appContext = c.getApplicationContext();
        DnsCache.getInstance();
        NetworkStateReceiver.register(appContext);

        if (!TextUtils.isEmpty("")) {
            customUrl = "";
        }
        configProvider = provider;
    }

    /**
     * Pairs a fetch runnable with its creation time so fetchHttpDnsAsync can tell how long it has
     * been pending.
     */
    final static class TimedTask {
        public TimedTask(Runnable task) {
            this.task = task;
            this.createdAt = System.currentTimeMillis();
        }

        public Runnable task;
        public long createdAt;

        /**
         * Any Throwable from submission is printed here instead of reaching the caller.
         */
        public final void execute(ThreadPoolExecutor taskExecutor) {
            try {
                taskExecutor.execute(task);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 异步拉取Http Dns数据
     */
    private void fetchHttpDnsAsync(final  String  domain, final boolean immediately, final String serverUrl) {
        // Deduplicates fetches by domain: a new task is created only when none is pending for this
        // domain.
        TimedTask existingTask = pendingTasks.get(domain);

        if (existingTask == null) {
            TimedTask newTask = new TimedTask(new Runnable() {
                public void run() {
                    Thread.currentThread().setName("Get Http Dns Data");

                    try {
                        ServerConfig config = dnsFetcher.fetch(domain, serverUrl);
                        if (config != null) {
                            dnsRecordCache.store(config);
                        }
                    } catch (Exception e) {
                        // 拉取失败时忽略
                    }

                    // Removing the entry after the fetch lets the next cache miss for this domain
                    // queue a new fetch.
                    pendingTasks.remove(domain);

                    // Set by resolveHost when the host is not cacheable; a speed test then runs
                    // right after the fetch instead of waiting for the timer.
                    if(immediately){
                        if (DnsConstants.speedTestEnabled) {
                            RealTimePool.getInstance().execute(new SpeedTestTask());
                        }
                    }
                }
            });

            pendingTasks.put(domain, newTask);
            newTask.execute(taskExecutor);
        } else {
            // createdAt is never reset, so once 30 seconds pass, every later call resubmits the
            // same runnable; a task created at t is resubmitted by calls at both t+31s and t+40s.
            long timeCreated = existingTask.createdAt;

            // If the existing task has been queued for over 30 seconds,
            // submit it again
            if (System.currentTimeMillis() - timeCreated > 30 * 1000) {
                existingTask.execute(taskExecutor);
            }
        }
    }

    /**
     * 开启定时测速任务
     */
    final void startTimer() {
        // The first test runs with no delay, then again every intervalMillis.
        timer = new Timer();

        Logger.logWithTag("startTimer", DnsConstants.intervalMillis+"");

        timer.schedule(speedTestTask, 0, DnsConstants.intervalMillis);
    }

    /**
     * 获取发送入口IP的URL
     *
     */
    public final String getCheckIpUrl() {
        // In environment 1 the URL is rebuilt from currentHost and cached in checkIpUrl; any other
        // unknown value returns that cached value.
        if (1 == environment) {
            checkIpUrl = "http://"+currentHost+"/linkeye-cloud/checkIP";
            return checkIpUrl;
        } else if (4 == environment) {
            return checkIpTestUrl;
        } else if (6 == environment) {
            return checkIpUatUrl;
        }
        return checkIpUrl;
    }

    /**
     * 获取上报数据的URL
     *
     */
    public static String getReportUrl() {
        // Unknown environment values fall back to the environment 1 URL.
        if (1 == environment) {
            return "http://xdcs-collector.example/api/v1/realtime";
        } else if (4 == environment) {
            return "http://xdcs-collector.test.example/api/v1/realtime";
        } else if (6 == environment) {
            return "http://xdcs-collector.uat.example/api/v1/realtime";
        }
        return "http://xdcs-collector.example/api/v1/realtime";
    }

    /**
     * checkIpUrl is also rewritten by getCheckIpUrl.
     */
    private static String checkIpUrl = "http://linkeye.example/checkIP";
    private static String checkIpTestUrl = "http://linkeye.test.example/checkIP";
    private static String checkIpUatUrl = "http://linkeye.uat.example/checkIP";


    /**
     * These are defaults until the init thread replaces them; currentHost copies primaryHost when
     * the object is built.
     */
    String primaryHost = "gslbali.example";
    String secondaryHost = "gslbtx.example";
    String primaryIp = "203.0.113.10";
    String secondaryIp = "203.0.113.20";
    String currentHost = primaryHost;

    public List<String> staticDomains = new ArrayList<String>();


    /**
     * 更新IP
     */
    public final void updateHostIp(String domain, String ipsStr) {
        // Drops the update when setup is unfinished or the domain or normalized IP string is
        // empty.
        if (!initDone)
            return;

        if (TextUtils.isEmpty(domain))
            return;

        ipsStr = DnsUtils.normalize(ipsStr);

        if (TextUtils.isEmpty(ipsStr))
            return;

        storeDomainIps(domain, System.currentTimeMillis(), ipsStr);
    }


    /**
     * 记录域名和ip的映射，只有加密域名的ip写入缓存
     */
    public final synchronized void storeDomainIps(String domain, long createdAt, String ips) {
        // Synchronized so the host record, cache put and IPv6 change for one call are not
        // interleaved with another call.
        if (!initDone)
            return;

        if (ipFilter != null) {
            ipFilter.recordHost(domain, createdAt);
        }

        // Every domain is recorded in ipFilter, but only domains DnsUtils.isSecure accepts go into
        // the record cache and have IPv6 disabled.
        if (DnsUtils.isSecure(domain)) {
            if(dnsRecordCache!=null)
            dnsRecordCache.put(ips, domain);

            if(domainStore!=null)
                domainStore.disableDomainIpv6(ips);
        }
    }


    /**
     * 获取ip与host的字符串组，格式形如 ip__#__host__&__；
     * 字符串组的最后一项的第一个元素是原始url；
     * 返回null时不进行ip替换，按原始url走
     */
    public final String[][] getDomainIpPairs(String url) {
        // Returns null, so the caller keeps its original URL, when setup is unfinished, DNS is off
        // or no entries resolve.
        if (!initDone)
            return null;

        StringBuilder ips = new StringBuilder();
        DnsUtils.normalize(url);
        // dns开关关闭时直接返回
        if (!isEnabled()) {
            return null;
        }

        DomainList domainList = getInstance().resolveHost(url);

        List<DnsHostEntry> dnsHostEntryList = domainList.domains;

        // Each entry becomes url__#__hostHeader__&__, concatenated in resolveHost's order.
        if (dnsHostEntryList != null && dnsHostEntryList.size() > 0) {
            for (DnsHostEntry d : dnsHostEntryList) {
                if (d != null) {
                    ips.append(d.url).append("__#__");
                    ips.append(d.hostHeader).append("__&__");
                }
            }
        }

        String domainIpsStr = ips.toString();

        if (TextUtils.isEmpty(domainIpsStr)) {
            return null;
        }

        if (TextUtils.isEmpty(domainIpsStr)) {
            return null;
        }

        // Example: a__#__h1__&__b__#__h2__&__ splits into two items because split drops the
        // trailing empty piece, giving a 3 by 2 array whose first rows are [a, h1] and [b, h2].
        String[] ipsStrArr = domainIpsStr.split("__&__");
        String[][] ipsAndHostStrArr = (String[][]) Array.newInstance(String.class, ipsStrArr.length + 1, 2);
        for (int i = 0; i < ipsStrArr.length; i++) {
            if (TextUtils.isEmpty(ipsStrArr[i])) {
                continue;
            }
            ipsAndHostStrArr[i] = ipsStrArr[i].split("__#__");

            Logger.log((Object) ("getStaticDomainServerIp ipsAndHostStrArr:" + Arrays.toString(ipsAndHostStrArr[i])));
        }

        // The extra final row holds the original url in its first cell; its second cell stays
        // null.
        ipsAndHostStrArr[ipsAndHostStrArr.length - 1][0] = url;

        return ipsAndHostStrArr;
    }

    /**
     * 返回域名对应的所有可用ip
     *
     * @param userUrl 原始url
     * @return
     */
    public final DomainList resolveHost(String userUrl) {
        // Every early exit returns this empty DomainList rather than null, so callers can always
        // read its domains.
        DomainList rc = new DomainList();

        if (!initDone)
            return rc;

        if (!isEnabled())
            return rc;

        Context context = appContext;
        if (context == null)
            return rc;

        int hostSize = 0;

        String host = DnsUtils.normalize(userUrl);

        // Hosts that are not in DnsCacheConfig.hostList are never rewritten.
        if (!DnsCacheConfig.hostList.contains(host)) {
            return rc;
        }

        DomainDetail domainDetail = domainStore.getDomainDetail(host);

        if(domainDetail!=null){

            domainDetail.idcGroup.size();
        }

        if (domainDetail == null)
            return rc;

        // Works on a copy of the group list, so filtering does not change the stored DomainDetail.
        List<IdcGroup> idcGroups = domainStore.filterByDomainGroup(host, new ArrayList<IdcGroup>(domainDetail.idcGroup));

        for (IdcGroup idcGroup : idcGroups) {

            String domain = idcGroup.domain;
            if (TextUtils.isEmpty(domain))
                continue;

            // One pass per IDC group: its cached IPs, then its backup IPs, then the group domain
            // itself, all counted against maxIps.
            DomainInfo info = dnsRecordCache.get(domain);

            /***
             *  当发现缓存里没有的时候，异步地为本域名刷新一份数据
             *
             **/
            if (info == null) {
                // A missing record queues a fetch and yields no IPs for this call; the group's
                // backups and domain can still be added.
                fetchHttpDnsAsync(domain, !((CacheSettings) dnsRecordCache).isCacheable(host), host);
            }
            // 数据过期且已失效时异步刷新
            if (info != null && info.stale && !dnsRecordCache.isValid(domain)) {
                fetchHttpDnsAsync(domain, !((CacheSettings) dnsRecordCache).isCacheable(host), host);
            }

            if (info != null) {

                // Iterates a snapshot so a concurrent update of info.ipEntries cannot disturb this
                // loop.
                CopyOnWriteArrayList<IpEntry> ipEntries = new CopyOnWriteArrayList<IpEntry>(info.ipEntries);

                // 主域名部分
                List<String> ipList = new ArrayList<String>();
                if (ipEntries.size() > 0) {

                    try {
                        for (IpEntry ipEntry : ipEntries) {
                            // hostSize counts across all groups, so once maxIps is reached, later
                            // groups add nothing from this loop.
                            if (hostSize >= DnsConstants.maxIps) {
                                break;
                            }
                            if (ipEntry == null || TextUtils.isEmpty(ipEntry.ip))
                                continue;
                            // isFresh true means the IP was recorded recently and is skipped.
                            if (ipFilter.isFresh(ipEntry.ip) == true)
                                continue;

                            ipList.add(ipEntry.ip);
                            hostSize++;
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }

                    if (ipList.size() > 0) {
                        List<DnsHostEntry> hostEntries = DnsHostEntry.createList(ipList, userUrl, host, domain);

                        List<DnsHostEntry> hosts = new ArrayList<DnsHostEntry>();
                        // The test is a substring match anywhere in the URL; such entries are kept
                        // only if DnsCheckManager holds an IpCheckResult for their domain whose b
                        // field equals true, ignoring case.
                        if (userUrl.contains("https")) {
                            for (DnsHostEntry hostEntry : hostEntries) {
                                if (hostEntry == null || TextUtils.isEmpty(hostEntry.domain))
                                    continue;

                                DnsCheckManager checkManager = DnsCheckManager.getInstance();
                                String checkedDomain = hostEntry.domain;
                                Object checked;
                                boolean available = !TextUtils.isEmpty(checkedDomain)
                                        && (checked = checkManager.checkedIps.get(checkedDomain)) != null
                                        && checked instanceof DnsCheckManager.IpCheckResult
                                        && "true".equalsIgnoreCase(((DnsCheckManager.IpCheckResult) checked).b);
                                if (available) {
                                    hosts.add(hostEntry);
                                }
                            }
                            if (hosts.size() > 0 ) {
                                // At most maxHostIps entries per group are added, taken from the
                                // front in order.
                                if (hosts.size() > DnsConstants.maxHostIps) {
                                    List<DnsHostEntry> vhosts = new ArrayList<DnsHostEntry>();
                                    for (int i = 0; i < DnsConstants.maxHostIps; i++) {
                                        vhosts.add(hosts.get(i));
                                    }
                                    rc.domains.addAll(vhosts);
                                } else {
                                    rc.domains.addAll(hosts);
                                }
                            }
                        } else {
                            if (hostEntries.size() > DnsConstants.maxHostIps) {
                                List<DnsHostEntry> vhosts = new ArrayList<DnsHostEntry>();
                                for (int i = 0; i < DnsConstants.maxHostIps; i++) {
                                    vhosts.add(hostEntries.get(i));
                                }
                                rc.domains.addAll(vhosts);
                            } else {
                                rc.domains.addAll(hostEntries);
                            }
                        }
                    }
                }
            }
            // backup处理
            if (!TextUtils.isEmpty(idcGroup.backupDomain)) {

                // Backup IPs skip the maxHostIps cap but still respect maxIps, and stop the loop
                // once it is reached.
                String[] backupIps = DnsUtils.splitIps(idcGroup.backupDomain);
                for(String ip : backupIps)
                {
                    /***
                     * 等于false 说明可以用
                     */
                    boolean state = ipFilter.isFresh(ip);
                    if(state)
                        continue;

                    if(hostSize < DnsConstants.maxIps)
                    {
                        rc.domains.add(DnsHostEntry.create(ip, userUrl, host));
                        hostSize++;
                    }else
                    {
                        break;
                    }
                }
            }

            // The group domain itself is added last as a fallback, unless it is fresh in ipFilter
            // or the maxIps limit is reached.
            if (ipFilter.isFresh(idcGroup.domain))
                continue;
            if (hostSize >= DnsConstants.maxIps)
                break;
            rc.domains.add(DnsHostEntry.create(idcGroup.domain, userUrl, host));
            hostSize++;
        }

        moveSecureFirst(rc);    // 加密域名排在前面

        return rc;
    }

    /**
     * 包含https的域名放在前面
     * @param rc
     */
    private static void moveSecureFirst(DomainList rc) {
        // Inserting at index 0 reverses the secure entries and puts them ahead: secure A then B,
        // mixed with plain C, becomes B, A, C; null entries are dropped.
        List<DnsHostEntry> buff = new ArrayList<>();
        for ( DnsHostEntry dnsHostEntry : rc.domains ) {
            if (dnsHostEntry != null) {
                if (!DnsUtils.isSecure(dnsHostEntry.domain)) {
                    buff.add(dnsHostEntry);
                } else {
                    buff.add(0, dnsHostEntry);
                }
            }
        }
        rc.domains = buff;
    }

    public final boolean isEnabled() {
        return initialized && ready && dnsEnabled;
    }

    /**
     * Pings every cached IP not pinged within intervalMillis and records the result on its
     * IpEntry.
     */
    class SpeedTestTask implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("DNSCache-SpeedTestTask");
            ArrayList<DomainInfo> records = dnsRecordCache.getAll();

            for (int k = 0; k < records.size(); k++) {
                DomainInfo r = records.get(k);
                if (r != null) {
                    CopyOnWriteArrayList<IpEntry> ipEntries = r.ipEntries;
                    if (ipEntries != null && ipEntries.size() > 0) {
                        for (int i = 0; i < ipEntries.size(); i++) {
                            IpEntry iep = ipEntries.get(i);

                            try {
                                if (lastPingTimes.containsKey(iep.ip)) {
                                    Long lastTime = lastPingTimes.get(iep.ip);
                                    if (System.currentTimeMillis() - lastTime < DnsConstants.intervalMillis) {
                                        continue;
                                    }
                                }

                                // The time is recorded before the ping, so a ping that fails still
                                // delays the next one for this IP.
                                lastPingTimes.put(iep.ip, System.currentTimeMillis());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // A result of zero or more counts as success and is stored as
                            // pingResult; a negative result stores 9999 and raises failCount.
                            int rc = pinger.ping(iep.ip);

                            boolean result = rc >= 0;

                            if (result) {
                                iep.pingResult = String.valueOf(rc);
                                // The counters are kept as decimal strings, so each update parses
                                // the number, adds one and writes it back.
                                iep.successCount = String.valueOf(Integer.valueOf(iep.successCount) + 1);
                                iep.lastSuccessTime = String.valueOf(System.currentTimeMillis());
                            } else {
                                iep.pingResult = "9999";
                                iep.failCount = String.valueOf(Integer.valueOf(iep.failCount) + 1);
                                iep.lastFailTime = String.valueOf(System.currentTimeMillis());
                            }
                        }

                        // Saved to storage and pushed to the cache once per record, after all of
                        // its IPs have been checked.
                        dnsStorage.save(r);
                        dnsRecordCache.update(r);
                    }
                }
            }

        }
    }

    public interface DnsCallback {
    }

}
