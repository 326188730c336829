/*
 * A single process-wide store of DNS records, keyed by domain. store rebuilds a record from a
 * server answer and keeps the speed-test history of IPs it already knew; put merges a plain IP
 * list into a record; update sorts a record and writes it back. get and isValid measure freshness
 * from the record's createdAt. Records live in a ConcurrentHashMap, and sort reorders each
 * record's CopyOnWriteArrayList in place.
 */
package com.sina.util.dnscache.cache;

import com.sina.util.dnscache.DnsUtils;
import com.sina.util.dnscache.config.DomainInfo;
import com.sina.util.dnscache.config.IpEntry;
import com.sina.util.dnscache.config.ServerConfig;
import com.sina.util.dnscache.score.ScoreWeights;
import com.sina.util.dnscache.score.SortConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The in-memory DNS record cache. Records go overdue after OverdueConfig.ipOverdueDelay; while
 * SortConfig.sortEnabled, a record's IPs are kept sorted by score (ScoreWeights over measured
 * latency, priority, successes, failures and the last success time), best first.
 */
public final class CacheSettings implements ConcurrentSet {
    private static final CacheSettings INSTANCE = new CacheSettings();

    private final ConcurrentHashMap<String, DomainInfo> records = new ConcurrentHashMap<>();

    public static CacheSettings getInstance() {
        return INSTANCE;
    }

    /** Whether a record is kept under this name. */
    public boolean isCacheable(String host) {
        // Checks presence only, so an overdue record still counts.
        return host != null && records.containsKey(host);
    }

    @Override
    public void store(ServerConfig config) {
        // An answer with no name or no primary list is ignored, and the old record stays.
        if (config == null || config.name == null || config.primary == null) {
            return;
        }
        DomainInfo old = records.get(config.name);
        // Old entries are indexed by IP, so an IP the server lists again keeps its ping, counters
        // and times.
        Map<String, IpEntry> known = new HashMap<>();
        if (old != null) {
            for (IpEntry e : old.ipEntries) {
                known.put(e.ip, e);
            }
        }
        // The new record starts empty with a fresh createdAt, so IPs the server no longer lists
        // are dropped and the record is fresh again.
        DomainInfo info = new DomainInfo();
        info.domain = config.name;
        info.createdAt = System.currentTimeMillis();
        // Primaries go in first with priority "1" and backups after them with "0"; an IP that is
        // in both lists stays a primary, because add skips IPs already present.
        add(info, config.primary, "1", known);
        if (config.backup != null) {
            add(info, config.backup, "0", known);
        }
        update(info);
    }

    private static void add(DomainInfo info, ServerConfig.ServerEntry[] entries, String priority, Map<String, IpEntry> known) {
        for (ServerConfig.ServerEntry s : entries) {
            if (s == null || s.ip == null || s.ip.isEmpty() || contains(info, s.ip)) {
                continue;
            }
            // A reused entry is the same object as in the old record, so its priority changes
            // there too.
            IpEntry e = known.get(s.ip);
            if (e == null) {
                e = new IpEntry();
                e.ip = s.ip;
            }
            e.priority = priority;
            info.ipEntries.add(e);
        }
    }

    private static boolean contains(DomainInfo info, String ip) {
        for (IpEntry e : info.ipEntries) {
            if (ip.equals(e.ip)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void put(String ips, String domain) {
        if (domain == null) {
            return;
        }
        DomainInfo info = records.get(domain);
        if (info == null) {
            info = new DomainInfo();
            info.domain = domain;
            info.createdAt = System.currentTimeMillis();
        }
        for (String ip : DnsUtils.splitIps(ips)) {
            if (!contains(info, ip)) {
                IpEntry e = new IpEntry();
                e.ip = ip;
                info.ipEntries.add(e);
            }
        }
        records.put(domain, info);
    }

    @Override
    public DomainInfo get(String domain) {
        DomainInfo info = domain == null ? null : records.get(domain);
        if (info != null) {
            // Each read writes stale onto the shared record; isValid makes the same test without
            // writing anything.
            info.stale = !isFresh(info);
        }
        return info;
    }

    @Override
    public boolean isValid(String domain) {
        DomainInfo info = domain == null ? null : records.get(domain);
        return info != null && isFresh(info);
    }

    private static boolean isFresh(DomainInfo info) {
        // With the default 3,600,000 ms, a record 3,599,999 ms old is fresh and one 3,600,000 ms
        // old is overdue.
        return System.currentTimeMillis() - info.createdAt < OverdueConfig.getInstance().ipOverdueDelay;
    }

    @Override
    public ArrayList<DomainInfo> getAll() {
        return new ArrayList<>(records.values());
    }

    @Override
    public void update(DomainInfo info) {
        if (info == null || info.domain == null) {
            return;
        }
        // Without sorting, IPs stay in insertion order: primaries, then backups, then IPs added by
        // put.
        if (SortConfig.sortEnabled) {
            sort(info);
        }
        records.put(info.domain, info);
    }

    private static void sort(DomainInfo info) {
        List<IpEntry> entries = info.ipEntries;
        // The first pass finds the best ping and the largest value of each statistic, and the
        // second pass scales each term against these to 0..1.
        double minPing = Double.MAX_VALUE;
        double maxPriority = 0;
        double maxSuccess = 0;
        double maxFail = 0;
        double maxSuccessTime = 0;
        for (IpEntry e : entries) {
            double ping = ping(e);
            if (ping >= 0) {
                minPing = Math.min(minPing, ping);
            }
            maxPriority = Math.max(maxPriority, number(e.priority));
            maxSuccess = Math.max(maxSuccess, number(e.successCount));
            maxFail = Math.max(maxFail, number(e.failCount));
            maxSuccessTime = Math.max(maxSuccessTime, number(e.lastSuccessTime));
        }
        final Map<IpEntry, Double> scores = new HashMap<>();
        for (IpEntry e : entries) {
            double ping = ping(e);
            // The fastest IP scores 1 on speed and the others (min+1)/(ping+1): pings of 20 and 62
            // ms give 21/21 = 1 and 21/63 ≈ 0.33, which is 30 and 10 at the default weight, plus
            // 60 for a primary; failures subtract.
            double score = ScoreWeights.speedtestWeight * (ping < 0 ? 0 : (minPing + 1) / (ping + 1))
                    + ScoreWeights.priorityWeight * ratio(number(e.priority), maxPriority)
                    + ScoreWeights.successNumWeight * ratio(number(e.successCount), maxSuccess)
                    - ScoreWeights.errNumWeight * ratio(number(e.failCount), maxFail)
                    + ScoreWeights.successTimeWeight * ratio(number(e.lastSuccessTime), maxSuccessTime);
            scores.put(e, score);
        }
        Collections.sort(entries, new Comparator<IpEntry>() {
            @Override
            public int compare(IpEntry a, IpEntry b) {
                // Swapping the arguments puts the highest score first; equal scores keep their
                // current order.
                return Double.compare(scores.get(b), scores.get(a));
            }
        });
    }

    /** The measured latency, or -1 when not measured or failed ("9999"). */
    private static double ping(IpEntry e) {
        double ping = e.pingResult == null ? -1 : number(e.pingResult);
        // A value of 9999 or more counts as unmeasured and earns no speed credit; a pingResult
        // that does not parse reads as 0.
        return ping >= 9999 ? -1 : ping;
    }

    private static double ratio(double value, double max) {
        // A maximum of 0, for example when no IP has failed yet, gives every IP 0 for that term
        // instead of a division by zero.
        return max <= 0 ? 0 : value / max;
    }

    private static double number(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
