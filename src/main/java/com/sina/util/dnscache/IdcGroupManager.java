/*
 * Keeps IDC group details for each domain from the config. sortIdcGroups, run when a config is
 * applied, rolls each domain's IPv6 flag, drops groups with neither a domain nor a backup domain,
 * moves one group chosen by weight to the front and stores the result. getDomainDetail and
 * disableDomainIpv6 read and change those stored details. filterByDomainGroup narrows a list of
 * groups by the name mapping in domainGroups. The public methods synchronize on the instance.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;
import android.util.Log;

import com.sina.util.dnscache.config.DomainDetail;
import com.sina.util.dnscache.config.IdcGroup;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class IdcGroupManager {
    private static final String TAG;
    private ConcurrentHashMap<String, DomainDetail> domainDetails;
    private Random random;
    private ConcurrentHashMap<String, List<String>> domainGroups;

    static {
        AppMethodBeat.i(6497);
        TAG = IdcGroupManager.class.getSimpleName();
        AppMethodBeat.o(6497);
    }

    IdcGroupManager() {
        AppMethodBeat.i(6491);
        domainDetails = new ConcurrentHashMap<>();
        random = new Random();
        domainGroups = new ConcurrentHashMap<>();
        AppMethodBeat.o(6491);
    }

    /**
     * Turns IPv6 off for one stored domain and ignores unknown hosts. The change is made on the
     * stored DomainDetail itself, so callers holding it from getDomainDetail see it too.
     */
    public final synchronized void disableDomainIpv6(String host) {
        AppMethodBeat.i(6492);
        if (domainDetails == null) {
            AppMethodBeat.o(6492);
            return;
        }
        if (domainDetails.containsKey(host)) {
            DomainDetail details = domainDetails.get(host);
            if (details != null) {
                details.ipv6 = 0;
                Logger.log(TAG, "notUseDomainDetailIpv6 host : " + host);
            }
        }
        AppMethodBeat.o(6492);
    }

    public final synchronized DomainDetail getDomainDetail(String host) {
        AppMethodBeat.i(6493);
        if (domainDetails == null) {
            AppMethodBeat.o(6493);
            return null;
        }
        if (domainDetails.containsKey(host)) {
            DomainDetail details = domainDetails.get(host);
            if (details != null) {
                AppMethodBeat.o(6493);
                return details;
            }
        }
        AppMethodBeat.o(6493);
        return null;
    }

    /**
     * Looks for a group name whose item list holds a substring of domain, or holds "all", and
     * keeps only the groups whose idcName equals that name. The break leaves only the inner loop,
     * so when several entries match, the last one scanned wins. With domainGroups {"a": ["cdn"]}
     * and domain "img.cdn.example", only groups named "a" are kept. With no matching name, or no
     * group carrying it, the input list comes back unchanged.
     */
    public final synchronized List<IdcGroup> filterByDomainGroup(String domain, List<IdcGroup> idcGroup) {
        AppMethodBeat.i(6494);
        String groupName = "";
        boolean contains = false;
        for (Map.Entry<String, List<String>> entry : domainGroups.entrySet()) {
            for (String item : entry.getValue()) {
                if (domain.contains(item) || entry.getValue().contains("all")){
                    contains = true;
                    groupName = entry.getKey();
                    break;
                }
            }
        }

        if (!contains || TextUtils.isEmpty(groupName)) {
            AppMethodBeat.o(6494);
            return idcGroup;
        }

        List<IdcGroup> result = new ArrayList<>();
        for (IdcGroup group : idcGroup) {
            if (groupName.equals(group.idcName)) {
                result.add(group);
            }
        }

        if (result.size() == 0) {
            AppMethodBeat.o(6494);
            return idcGroup;
        }

        AppMethodBeat.o(6494);
        return result;
    }

    /**
     * Domains left with no usable group are not stored. Stored entries for other domains are kept,
     * because domainDetails is never cleared here. The IPv6 draw runs for every entry, so the flag
     * can change on each config apply.
     */
    final synchronized void sortIdcGroups(Map<String, DomainDetail> map) {
        AppMethodBeat.i(6495);
        if (map == null) {
            AppMethodBeat.o(6495);
            return;
        }
        Set<Map.Entry<String, DomainDetail>> entries = map.entrySet();
        for (Map.Entry<String, DomainDetail> entry : entries) {
            String host = entry.getKey();
            DomainDetail detail = entry.getValue();
            boolean toPut = true;

            // The configured ipv6 value is a percentage; it is turned into an on/off flag here
            int ipv6 = detail.ipv6;
            // nextInt(100) gives 0 to 99: ipv6 30 turns the flag on in 30 of 100 draws, 0 never
            // does, and 100 or more always does.
            int num = random.nextInt(100);
            if (num < ipv6) {
                detail.ipv6 = 1;
            } else {
                detail.ipv6 = 0;
            }

            if (TextUtils.isEmpty(host) || detail == null) {
                toPut = false;
            } else {
                List<IdcGroup> idcGroups = detail.idcGroup;
                if (idcGroups == null || idcGroups.size() == 0) {
                    toPut = false;
                } else {
                    Iterator<IdcGroup> iterator = idcGroups.iterator();
                    while (iterator.hasNext()) {
                        IdcGroup item = iterator.next();
                        boolean countAvailable = false;
                        if (item != null) {
                            String domain = item.domain;
                            String backupDomain = item.backupDomain;
                            if (!TextUtils.isEmpty(domain)
                                    || !TextUtils.isEmpty(backupDomain)) {
                                countAvailable = true;
                            }
                        }
                        if (!countAvailable) {
                            iterator.remove();
                        }
                    }
                    if (idcGroups.size() == 0) {
                        toPut = false;
                    } else {
                        // Moves the group picked by weight to the front, keeping the others in order
                        int weightRandom = random.nextInt(100);
                        logChunked(TAG, "sortIDCGroup for domain :" + host
                                + " random num : " + weightRandom);
                        List<IdcGroup> temp = new ArrayList<>();
                        // Weights are summed as a running total, and the first group whose total
                        // passes the draw goes to the front; setting weightRandom to MAX_VALUE
                        // stops later matches. With weights 50, 30, 20 and a draw of 65, the
                        // totals are 50 and then 80, so the order becomes second, first, third. If
                        // the weights never pass the draw, the order stays the same.
                        int total = 0;
                        for (IdcGroup item : idcGroups) {
                            total = total + item.weight;
                            if (weightRandom < total) {
                                temp.add(0, item);
                                weightRandom = Integer.MAX_VALUE;
                            } else {
                                temp.add(item);
                            }
                        }
                        for (IdcGroup item : temp) {
                            logChunked(TAG, "sort idc weight  :" + item.weight);
                        }
                        logChunked(TAG, " ********* ");
                        // The detail's own list is refilled in place, so the stored DomainDetail
                        // holds the new order.
                        idcGroups.clear();
                        idcGroups.addAll(temp);
                    }

                    if (toPut) {
                        domainDetails.put(entry.getKey(), detail);
                    }
                }
            }
        }

        logChunked(TAG, "idc group " + domainDetails.toString());
        AppMethodBeat.o(6495);
    }

    /**
     * Writes at error level in pieces of at most 3072 characters; a null or empty tag or message
     * logs nothing. Each pass logs the first 3072 characters and strips that text from the message
     * until the rest fits in one last line.
     */
    private static void logChunked(String tag, String message) {
        AppMethodBeat.i(6496);
        if (tag == null || tag.length() == 0
                || message == null || message.length() == 0) {
            AppMethodBeat.o(6496);
            return;
        }

        int maxLogSize = 3072;
        if (message.length() <= maxLogSize) {
            Log.e(tag, message);
            AppMethodBeat.o(6496);
            return;
        }

        for (; message.length() > maxLogSize; ) {
            String logContent = message.substring(0, maxLogSize);
            message = message.replace(logContent, "");
            Log.e(tag, logContent);
        }

        Log.e(tag, message);
        AppMethodBeat.o(6496);
        return;
    }
}
