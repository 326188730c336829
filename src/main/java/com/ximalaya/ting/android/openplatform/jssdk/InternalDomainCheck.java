/*
 * Decides whether a URL or bare host belongs to an internal domain, using two built-in domains
 * plus a list fetched from the configuration center. A lazily created singleton holds the list.
 * init starts an asynchronous fetch whose callback appends entries, and isInternalDomain may read
 * the list at any time, so until that callback runs only the built-in domains match. A host
 * matches a domain when it equals it or is a dot-separated subdomain of it, ignoring case.
 */
package com.ximalaya.ting.android.openplatform.jssdk;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InternalDomainCheck {

    public static final String XIMALAYA_INTERNAL_DOMAIN = "ximalaya.com";
    public static final String XMCDN_INTERNAL_DOMAIN = " xmcdn.com";
    /**
     * Copy-on-write lets the config callback append while isInternalDomain iterates on another
     * thread. Entries are never removed, so repeated init calls only add duplicates, which cost
     * extra comparisons.
     */
    private List<String> mInternalDomainList;

    private InternalDomainCheck() {
        AppMethodBeat.i(40093);
        mInternalDomainList = new CopyOnWriteArrayList<>();
        AppMethodBeat.o(40093);
    }

    /**
     * The holder class is initialised on first access, so the instance is created lazily and once.
     */
    public static InternalDomainCheck getInstance() {
        AppMethodBeat.i(40094);
        InternalDomainCheck instance = InnerHolder.instance;
        AppMethodBeat.o(40094);
        return instance;
    }


    public void init(final Context context) {
        AppMethodBeat.i(40095);
        // Expects a JSON string such as {"domains":["a.com","b.net"]}. Non-string values are
        // ignored, and a missing "domains" key makes getJSONArray throw, which the catch turns
        // into a quiet return.
        ConfigureCenter.getInstance().getStringByAsync("sys", "hybrid_internal_domain", new IConfigureCenter.AsyncConfigCallback() {
            @Override
            public void onData(String group, String key, Object value) {
                AppMethodBeat.i(40752);
                Logger.log("InternalDomainCheck", "InternalDomainCheck " + group + key + value);
                if (value == null || !String.class.isInstance(value)) {
                    AppMethodBeat.o(40752);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject((String) value);
                    JSONArray domains = jsonObject.getJSONArray("domains");
                    if (null == domains || domains.length() <= 0) {
                        AppMethodBeat.o(40752);
                        return;
                    }

                    for (int i = 0; i < domains.length(); i++) {
                        String domain = domains.optString(i);
                        // Blank entries are skipped and the rest are trimmed, so " a.com " is
                        // stored as "a.com".
                        if (!TextUtils.isEmpty(domain)) {
                            mInternalDomainList.add(domain.trim());
                        }
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    AppMethodBeat.o(40752);
                    return;
                }
                AppMethodBeat.o(40752);
            }
        });
        AppMethodBeat.o(40095);

    }


    public boolean isInternalDomain(String url) {
        // Every exit path calls AppMethodBeat.o with the same id as the opening call, so any new
        // early return must do the same.
        AppMethodBeat.i(40096);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(40096);
            return false;
        }

        String host = null;
        try {
            // A parse failure leaves host null, and the bare-host check below then handles it.
            host = Uri.parse(url.trim()).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // its callers (offline DomainChecker, account getUserInfo) pass the bare host
        if (TextUtils.isEmpty(host) && !url.contains("/")) {
            host = url.trim();
        }
        if (TextUtils.isEmpty(host)) {
            AppMethodBeat.o(40096);
            return false;
        }

        // Configured domains are tried first; a match returns true before the built-in domains are
        // consulted.
        if (mInternalDomainList.size() > 0) {
            for (String item : mInternalDomainList) {
                if (hostMatches(host, item)) {
                    AppMethodBeat.o(40096);
                    return true;
                }
            }
        }

        if (!hostMatches(host, XIMALAYA_INTERNAL_DOMAIN) && !hostMatches(host, XMCDN_INTERNAL_DOMAIN)) {
            AppMethodBeat.o(40096);
            return false;
        }
        AppMethodBeat.o(40096);
        return true;
    }

    /**
     * The domain is trimmed, lowercased and stripped of leading dots, so ".Ximalaya.com" becomes
     * "ximalaya.com". A domain that reduces to empty never matches, rather than matching every
     * host. For example, "m.ximalaya.com" matches because it ends with ".ximalaya.com", while
     * "fooximalaya.com" does not, since the dot boundary is required.
     */
    private static boolean hostMatches(String host, String domain) {
        if (host == null || domain == null) {
            return false;
        }
        String d = domain.trim().toLowerCase(Locale.ROOT);
        while (d.startsWith(".")) {
            d = d.substring(1);
        }
        if (d.isEmpty()) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(d) || h.endsWith("." + d);
    }


    static class InnerHolder {
        private static InternalDomainCheck instance = new InternalDomainCheck();

        private InnerHolder() {
        }
    }
}
