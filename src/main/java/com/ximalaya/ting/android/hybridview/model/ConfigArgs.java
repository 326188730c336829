/*
 * Plain holder of a page's config fields: app key, API list, domain, signature, timestamp and
 * nonce.
 */
package com.ximalaya.ting.android.hybridview.model;

/**
 * The arguments of a page's common.config call that the host checks against its server.
 */
public class ConfigArgs {
    public String appKey;
    public String jsApiList;
    public String domain;
    public String signature;
    public long timestamp;
    public String nonce;
}
