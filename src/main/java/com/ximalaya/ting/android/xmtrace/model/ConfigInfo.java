/*
 * Models the version exchange: OsInfo entries describe what the client asks for, and the answer
 * lists VersionInfo entries. Two VersionInfo values count as the same version when their
 * versionValue strings match, whatever their type, cid or bundle. The string form of a version is
 * its versionValue.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.List;

/**
 * Config versions: what the version check is asked (OsInfo) and what it answers (VersionInfo).
 */
public final class ConfigInfo {
    public static final int TYPE_NATIVE = 1;
    public static final int TYPE_RN = 2;

    /** One entry of a version check request. */
    public static final class OsInfo {
        public int type;
        public String version;
        public String bundle;

        public OsInfo(int type, String version, String bundle) {
            this.type = type;
            this.version = version;
            this.bundle = bundle;
        }
    }

    /** A config version: versionValue names the config file, cid the config id. */
    public static final class VersionInfo {
        public int type;
        public String versionValue;
        public int cid;
        public String bundleVersion;
        private String bundle;

        public VersionInfo() {
        }

        public VersionInfo(String bundle, String versionValue, int cid) {
            this.bundle = bundle;
            this.versionValue = versionValue;
            this.cid = cid;
        }

        public String getBundle() {
            return bundle;
        }

        public void setBundle(String bundle) {
            this.bundle = bundle;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof VersionInfo)) {
                return false;
            }
            // For example, version "12" with cid 1 equals version "12" with cid 5, and two
            // versions whose versionValue is null are also equal.
            return TextUtils.equals(versionValue, ((VersionInfo) o).versionValue);
        }

        @Override
        public int hashCode() {
            // Hashes only versionValue, with 0 for null, to stay consistent with equals.
            return versionValue == null ? 0 : versionValue.hashCode();
        }

        @Override
        public String toString() {
            // May return null when versionValue is unset, as for the empty VersionInfo built by
            // the no-argument constructor.
            return versionValue;
        }
    }

    /** The version check answer. */
    public static final class VersionInfos {
        public List<VersionInfo> data;
    }
}
