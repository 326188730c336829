/*
 * Holds the settings handed to OfflineResourceAPI.init; a Builder collects them and copies them
 * into a new config.
 */
package com.ximalaya.android.resource.offline;

import android.app.Application;

import com.ximalaya.android.resource.offline.utils.HostConfig;

/**
 *
 * 离线资源包配置信息
 *
 */
public final class OfflineResourceConfig {

    public Application          application;
    public HostConfig networkMode;
    public HttpConnector connector;
    public OfflineTag resourceTag;
    public RequestParams paramProcessor;
    public EventReporter eventReporter;
    public boolean              enabled;
    public BundleFilter filter;

    /**
     * 构造一个 Builder 对象
     */
    public static final class Builder {
        private Application                 application;
        public  HostConfig networkMode;
        public  HttpConnector connector;
        private OfflineTag resourceTag;
        public  BundleFilter filter;
        private RequestParams          paramsProcessor;
        public  EventReporter eventReporter;
        public  boolean                     enabled;

        /**
         * networkMode defaults to HostConfig.ONLINE; enabled stays false, and connector, filter,
         * reporter and tag stay null unless set on the builder.
         */
        public Builder(Application application, RequestParams processor) {
            this.networkMode = HostConfig.ONLINE;
            this.application = application;
            this.paramsProcessor = processor;
        }

        public OfflineResourceConfig build() {
            // Only the application is checked, so every other field, including the request
            // processor, may be null in the built config.
            if (application == null) {
                throw new NullPointerException(
                        "OfflineResourceConfig:build: application cannot be null");
            }
            // Each build call returns a new config, so later changes to the builder do not alter
            // configs already built.
            OfflineResourceConfig config = new OfflineResourceConfig();
            config.application = this.application;
            config.networkMode = this.networkMode;
            config.connector = this.connector;
            config.resourceTag = this.resourceTag;
            // The builder's paramsProcessor lands in the config field named paramProcessor.
            config.paramProcessor = this.paramsProcessor;
            config.enabled = this.enabled;
            config.filter = this.filter;
            config.eventReporter = this.eventReporter;
            return config;
        }
    }
}
