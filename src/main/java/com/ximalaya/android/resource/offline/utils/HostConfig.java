/*
 * Holds the server settings for each environment and hands them to the update check and to the
 * code that names database files and directories. Each constant starts with getHostMcd equal to
 * getHost. setHost changes both together, so they stay equal after any call to it.
 */
package com.ximalaya.android.resource.offline.utils;

/**
 * The server environments of the offline resource module. Each has the host the update check goes
 * to (getHostMcd() when the connector reports the new server in use, else getHost()), both ending
 * with '/', and the prefix of its database and directory names, so environments keep apart files.
 * The hosts are settings: setHost points an environment at another server (e.g. a local one).
 */
public enum HostConfig {
    ONLINE("http://mobile.ximalaya.com/", ""),
    UAT("http://mobile.uat.ximalaya.com/", "uat_"),
    TEST("http://mobile.test.ximalaya.com/", "test_");

    /**
     * Volatile so that a setHost on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile String host;
    private volatile String hostMcd;
    private final String prefix;

    HostConfig(String host, String prefix) {
        this.host = host;
        this.hostMcd = host;
        this.prefix = prefix;
    }

    public String getHost() {
        return host;
    }

    public String getHostMcd() {
        return hostMcd;
    }

    public String getPrefix() {
        return prefix;
    }

    /** Points both hosts of this environment at baseUrl; a '/' is added when it has none. */
    public void setHost(String baseUrl) {
        String host = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        this.host = host;
        this.hostMcd = host;
    }
}
