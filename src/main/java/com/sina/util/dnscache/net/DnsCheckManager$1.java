package com.sina.util.dnscache.net;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries the full generic map type, which erasure would otherwise hide from Gson.
 */
public final class DnsCheckManager$1 extends TypeToken<ConcurrentHashMap<String, DnsCheckManager.IpCheckResult>> {
   final DnsCheckManager manager;

   public DnsCheckManager$1(DnsCheckManager manager) {
      super();
      this.manager = manager;
   }
}
