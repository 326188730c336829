/*
 * Holds the logging settings: upload handlers, a public key string, flags for file writing,
 * synchronous logging and encryption, the app version and a per-type table of required versions.
 * Instances come from the nested Builder, whose constructor creates the config and its empty
 * version map. Each setter writes into that one object, and build returns the same object rather
 * than a copy. With debug on, setAppVersion and build throw when the version is missing or
 * unusable. setDebug must therefore run before setAppVersion for that method's check to apply.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.action.IUploadSyncLogHandler;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class XmLogConfig {

    private IUploadHandler uploadHandler;
    private IUploadSyncLogHandler uploadSyncLogHandler;

    /**
     * Public key as a hex string
     */
    private String PUB_KEY = "572d1e2710ae5fbca54c76a382fdd44050b3a675cb2bf39feebe85ef63d947aff0fa4943f1112e8b6af34bebebbaefa1a0aae055d9259b89a1858f7cc9af9df1";

    /**
     * Whether logs are written to file.
     */
    private boolean writFileEnable = true;

    /**
     * Whether synchronous logging is enabled.
     */
    private boolean syncEnable = true;

    /**
     * When the value is true, the log is encrypted.
     */
    private boolean encryptEnable;

    /**
     * App version set through {@link Builder#setAppVersion(String)}; only its leading numeric parts are kept.
     */
    private String appVersion;

    /**
     * Maps an upload type to the version its logs must carry; "*" matches any version.
     */
    private Map<String, String> exactVersionConfig;

    /**
     * Wildcard value in {@link #exactVersionConfig}.
     */
    public static final String ALL_SUB_TYPE = "*";

    /**
     * When true, invalid configuration throws.
     */
    private boolean isDebug;

    private XmLogConfig() {

    }

    /**
     * Determine whether the upload conditions are met
     */
    boolean canUpload() {
        AppMethodBeat.i(35440);
        // Without an upload handler this is false; otherwise the handler's canUpdate decides.
        boolean z = uploadHandler != null && uploadHandler.canUpdate();
        AppMethodBeat.o(35440);
        return z;
    }


    public IUploadHandler getUploadHandler() {
        return uploadHandler;
    }

    public IUploadSyncLogHandler getUploadSyncLogHandler() {
        return uploadSyncLogHandler;
    }


    /**
     * Whether to carry the version information while uploading the event log.
     *
     * @return : True if you need to carry version information; otherwise false.
     */
    public boolean isExactVersion(String type, String version) {
        AppMethodBeat.i(35441);
        // Any null argument, or a missing map, gives false.
        if (type == null || version == null||exactVersionConfig==null) {
            AppMethodBeat.o(35441);
            return false;
        }


        // A type with no entry yields null, which matches neither the wildcard nor the version.
        // With {"crash":"*","play":"1.2"}, ("crash", anything) and ("play","1.2") are true, and
        // ("play","1.2.3") is false.
        String exactVersion = exactVersionConfig.get(type);
        if ("*".equals(exactVersion) || version.equals(exactVersion)) {
            AppMethodBeat.o(35441);
            return true;
        }
        AppMethodBeat.o(35441);
        return false;

    }

    public String getPUB_KEY() {
        return PUB_KEY;
    }

    public boolean isWritFileEnable() {
        return writFileEnable;
    }

    public boolean isSyncEnable() {
        return syncEnable;
    }

    public void setUploadHandler(IUploadHandler uploadHandler) {
        this.uploadHandler = uploadHandler;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setUploadSyncLogHandler(IUploadSyncLogHandler uploadSyncLogHandler) {
        this.uploadSyncLogHandler = uploadSyncLogHandler;
    }

    public void setWritFileEnable(boolean writFileEnable) {
        this.writFileEnable = writFileEnable;
    }

    public void setSyncEnable(boolean syncEnable) {
        this.syncEnable = syncEnable;
    }

    public void setEncryptEnable(boolean encryptEnable) {
        this.encryptEnable = encryptEnable;
    }

    public boolean isEncryptEnable() {
        return encryptEnable;
    }

    /**
     * Stores the value as given, null included, with no check.
     */
    public void setPUB_KEY(String PUB_KEY) {
        this.PUB_KEY = PUB_KEY;
    }

    public static class Builder {
        private XmLogConfig config;

        public Builder() {
            AppMethodBeat.i(35418);
            config = new XmLogConfig();
            // Creates the map up front so addNeedExactVersionType and build always find it.
            config.exactVersionConfig = new HashMap<>(2);
            AppMethodBeat.o(35418);
        }


        public Builder setUploadHandler(IUploadHandler uploadHandler) {
            AppMethodBeat.i(35419);
            this.config.setUploadHandler(uploadHandler);
            AppMethodBeat.o(35419);
            return this;
        }

        public Builder setUploadSyncLogHandler(IUploadSyncLogHandler uploadSyncLogHandler) {
            AppMethodBeat.i(35420);
            this.config.setUploadSyncLogHandler(uploadSyncLogHandler);
            AppMethodBeat.o(35420);
            return this;
        }

        public Builder setPUB_KEY(String PUB_KEY) {
            AppMethodBeat.i(35421);
            this.config.setPUB_KEY(PUB_KEY);
            AppMethodBeat.o(35421);
            return this;
        }


        public Builder setWritFileEnable(boolean writFileEnable) {
            AppMethodBeat.i(35422);
            this.config.setWritFileEnable(writFileEnable);
            AppMethodBeat.o(35422);
            return this;
        }


        public Builder setSyncEnable(boolean syncEnable) {
            AppMethodBeat.i(35423);
            this.config.setSyncEnable(syncEnable);
            AppMethodBeat.o(35423);
            return this;
        }

        public Builder setEncryptEnable(boolean encryptEnable) {
            AppMethodBeat.i(35424);
            this.config.setEncryptEnable(encryptEnable);
            AppMethodBeat.o(35424);
            return this;
        }


        public Builder setDebug(boolean isDebug) {
            AppMethodBeat.i(35425);
            // setAppVersion reads this flag when it is called, so setting it later does not enable
            // the checks already passed; build reads it at build time.
            this.config.isDebug = isDebug;
            AppMethodBeat.o(35425);
            return this;
        }

        public Builder setAppVersion(String version) {
            AppMethodBeat.i(35426);
            // With debug off, a null version still fails at the split below. An empty version is
            // stored as an empty string, because its single empty segment passes Util.isNumber.
            if (TextUtils.isEmpty(version) && config.isDebug) {
                NullPointerException e = new NullPointerException("版本号不能为空");
                AppMethodBeat.o(35426);
                throw e;
            }
            // Keeps only the leading run of numeric segments: "1.2.3.test" becomes "1.2.3",
            // "1.2beta.3" becomes "1", and "test.1" gives null.
            String[] numVersions = version.split("\\.");
            StringBuilder result = null;
            for (int i = 0; i < numVersions.length; i++) {
                String value = numVersions[i];
                if (!Util.isNumber(value)) {
                    break;
                } else {
                    if (result == null) {
                        result = new StringBuilder();
                        result.append(value);
                    } else {
                        result.append(".").append(value);
                    }
                }
            }

            // A null result means the first segment was not numeric; with debug off the version is
            // stored as null instead of throwing.
            if (result == null && config.isDebug) {
                NullPointerException e = new NullPointerException("版本号不能全部为字符串，需要有数字字段，比如：1.2.3.test");
                AppMethodBeat.o(35426);
                throw e;
            }

            this.config.appVersion = result == null ? null : result.toString();

            AppMethodBeat.o(35426);
            return this;
        }

        /**
         * Add the information to upload, which needs to carry version number explicitly.
         *
         * @param type    : Events that need to carry the version number.
         * @param Version : It can be "*", or a specific version number. When "*" is passed, any version matches.
         */
        public Builder addNeedExactVersionType(String type, String Version) {
            // A null type or version is ignored. A later call replaces a non-wildcard entry, so
            // "1.0" then "2.0" for a type keeps "2.0", while "*" then "2.0" keeps "*".
            AppMethodBeat.i(35427);
            // Entries already set to "*" are not overwritten
            if (this.config.exactVersionConfig != null && type != null && Version != null && !"*".equals(this.config.exactVersionConfig.get(type))) {
                this.config.exactVersionConfig.put(type, Version);
            }
            AppMethodBeat.o(35427);
            return this;
        }

        public XmLogConfig build() {
            AppMethodBeat.i(35428);
            // Only in debug mode does a non-empty version table require an app version; otherwise
            // build never fails.
            if (this.config.exactVersionConfig != null
                    && this.config.exactVersionConfig.size() > 0
                    && TextUtils.isEmpty(this.config.appVersion)
                    && config.isDebug
                    ) {

                IllegalStateException e = new IllegalStateException("你已经设置了每条日志携带版本号，请必须初始化时使用setVersion 传入版本号！");

                AppMethodBeat.o(35428);
                throw e;
            }
            // The builder's own instance is returned, so further calls on this Builder change the
            // returned config.
            XmLogConfig xmLogConfig = this.config;
            AppMethodBeat.o(35428);
            return xmLogConfig;
        }


    }
}
