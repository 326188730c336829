/*
 * A Gson TypeToken for a concurrent map from String to IpCheckResult, so that such a map is read
 * back with its value type.
 */
package com.sina.util.dnscache.net;

import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Carries the full generic map type, which erasure would otherwise hide from Gson.
 */
public final class CheckedIpsType extends TypeToken<ConcurrentHashMap<String, DnsCheckManager.IpCheckResult>> {
   final DnsCheckManager manager;

   public CheckedIpsType(DnsCheckManager manager) {
      super();
      this.manager = manager;
   }
}
