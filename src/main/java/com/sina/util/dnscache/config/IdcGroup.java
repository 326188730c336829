/*
 * Holds one IdcGroup entry: a domain, a backup domain, an integer weight and a name. With no
 * constructor, the strings start null and the weight starts at 0, and toString prints all four.
 */
package com.sina.util.dnscache.config;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class IdcGroup {
    public String domain;
    public String backupDomain;
    public int weight;
    public String idcName;

    @Override
    public final String toString() {
        AppMethodBeat.i(6490);
        String str = "IdcGroup{" +
                "domain='" + domain + '\'' +
                ", backupDomain='" + backupDomain + '\'' +
                ", weight=" + weight +
                ", idcName='" + idcName + '\'' +
                '}';
        AppMethodBeat.o(6490);
        return str;
    }
}
