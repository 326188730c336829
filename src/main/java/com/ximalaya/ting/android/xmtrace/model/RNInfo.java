/*
 * Pairs an RN bundle name with the config version held for it. The name is fixed at construction,
 * while the version can be replaced once a newer one is known.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * An RN bundle whose trace config is fetched by version.
 */
public class RNInfo {
    private String rnBundleName;
    private ConfigInfo.VersionInfo configVersion;

    public RNInfo(String rnBundleName, ConfigInfo.VersionInfo configVersion) {
        this.rnBundleName = rnBundleName;
        this.configVersion = configVersion;
    }

    public String getRnBundleName() {
        return rnBundleName;
    }

    public ConfigInfo.VersionInfo getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(ConfigInfo.VersionInfo configVersion) {
        this.configVersion = configVersion;
    }
}
