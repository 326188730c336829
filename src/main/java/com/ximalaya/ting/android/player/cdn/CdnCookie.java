/*
 * Plain holder of a cookie's domain, path and name/value pairs, all null until set.
 */
package com.ximalaya.ting.android.player.cdn;

import java.util.Map;

/**
 * The cookie the player sends with CDN requests: domain, path and its name/value pairs.
 */
public class CdnCookie {
    private String doMain;
    private String path;
    private Map<String, String> map;

    public String getDoMain() {
        return doMain;
    }

    public void setDoMain(String doMain) {
        this.doMain = doMain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Map<String, String> getMap() {
        return map;
    }

    /**
     * The map is kept as given, not copied, so later changes by the caller show through getMap.
     */
    public void setMap(Map<String, String> map) {
        this.map = map;
    }
}
