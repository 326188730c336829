/*
 * Groups a name with primary and backup ServerEntry arrays. Both arrays start null, so readers
 * must check them, while every string field starts empty.
 */
package com.sina.util.dnscache.config;

public class ServerConfig {
    public String name;
    public ServerEntry[] primary;
    public ServerEntry[] backup;

    public ServerConfig() {
        name = "";
        primary = null;
        backup = null;
    }

    public static final class ServerEntry {
        public String domain;
        public String ip;

        public ServerEntry() {
            domain = "";
            ip = "";
        }
    }

}
