/*
 * Sets up the remote configuration center and refreshes it at most once an hour. init2 registers
 * the center with a SignatureProvider, picks the server environment, requests the android and
 * common namespaces, and hooks activity starts so each start can trigger another throttled
 * refresh. getSetting then reads single values. The static lastRequestTime is the one piece of
 * state these calls share.
 */
package com.ximalaya.ting.android.openplatform.b;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.exception.ServerConfigException;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.openplatform.Environment2;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ConfigHelper {
    public final static String[] namespaces = {"android", "common"};

    /**
     * Starting at -1 makes the first updateConfig always send a request, because the elapsed time
     * is then far more than an hour.
     */
    private static long lastRequestTime = -1;

    public static void init2(Application application) {
        AppMethodBeat.i(40475);
        ConfigureCenter.getInstance().init(application, new SignatureProvider(application));
        ConfigureCenter.getInstance().registerConfigFetchCallback(new IConfigureCenter.ConfigFetchCallback() {
            @Override
            public void onUpdateSuccess() {
            }

            @Override
            public void onRequestError() {
            }
        });
        // setEnvironment2 already calls updateConfig, so the updateConfig that follows finds
        // lastRequestTime just set and does not request again.
        setEnvironment2(application, Environment2.getEnvironment());
        updateConfig(application);
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        AppMethodBeat.o(40475);
    }

    public static void setEnvironment2(Context context,
                                       Environment2 environment) {
        AppMethodBeat.i(40476);
        // Test maps to 4 and UAT maps to 6; every other environment keeps 1.
        int env = 1;
        switch (environment) {
            case ENVIRONMENT_TEST:
                env = 4;
                break;
            case ENVIRONMENT_UAT:
                env = 6;
                break;
            default:
                break;
        }
        ConfigureCenter.getInstance().setEnvironment(env);
        // Switching environment refreshes only if an hour has passed since the last request, so a
        // switch soon after init2 is not fetched until that hour is up.
        updateConfig(context);
        AppMethodBeat.o(40476);
    }

    /**
     * 更新配置
     * 距上次更新至少1小时才会真正请求服务器
     *
     * @param context context
     */
    public static void updateConfig(Context context) {
        AppMethodBeat.i(40477);
        try {
            // The time is stamped before the request, so a request that throws
            // ServerConfigException still counts and the next try waits a full hour. A call 30
            // minutes after the last stamp does nothing.
            if (System.currentTimeMillis() - lastRequestTime >= 60 * 60 * 1000) {
                lastRequestTime = System.currentTimeMillis();
                ConfigureCenter.getInstance().update(context.getApplicationContext(), namespaces);
            }
        } catch (ServerConfigException e) {
            e.printStackTrace();
            AppMethodBeat.o(40477);
            return;
        }
        AppMethodBeat.o(40477);
    }

    public static String getSetting(String namespace, String key) {
        AppMethodBeat.i(40478);
        Item itemSetting = ConfigureCenter.getInstance().getItemSetting(namespace, key);
        // Returns null when the center has no item for that namespace and key.
        if (itemSetting != null) {
            String value = itemSetting.getValue();
            AppMethodBeat.o(40478);
            return value;
        }
        AppMethodBeat.o(40478);
        return null;
    }

    static final class ActivityLifecycleTracker implements
            Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            AppMethodBeat.i(40325);
            // Every activity start asks for a refresh, but the hour check in updateConfig turns
            // most of these calls into no-ops.
            updateConfig(activity);
            AppMethodBeat.o(40325);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
