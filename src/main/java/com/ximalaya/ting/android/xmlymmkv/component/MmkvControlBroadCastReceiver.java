/*
 * Receives and sends this library's control broadcasts, whose actions are a fixed prefix plus "_"
 * and the app's package name. onReceive handles three actions: a bind request binds the named
 * service class unless it is already flagged as bound, a record update replaces one module's key
 * set in the shared ServiceRegistry, and an introduction prompts a new bind broadcast when the
 * value service is bound. buildIntentFilter and the two send helpers build the same action
 * strings, so they must stay in step with onReceive. The static packageName is filled lazily from
 * the first non-null context and shared by every path.
 */
package com.ximalaya.ting.android.xmlymmkv.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.xmlymmkv.component.a.ClientConnectionManager;
import com.ximalaya.ting.android.xmlymmkv.component.c.ServiceExecutor;
import com.ximalaya.ting.android.xmlymmkv.component.b.ServiceRegistry;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @Desc BroadcastReceiver for logical control: binds services, updates listen records
 * and answers introduction broadcasts.
 * 处理控制相关逻辑的BroadcastReceiver：绑定Service、更新监听记录、响应介绍广播
 */
public class MmkvControlBroadCastReceiver extends BroadcastReceiver {

    /**
     * The full package name of the current application.
     * 当前应用的包名全路径
     */
    private static String packageName;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        // The package name is cached once; if it is still unknown and no context was passed, the
        // intent is dropped.
        if (packageName == null) {
            if (context != null) {
                packageName = context.getPackageName();
            } else {
                return;
            }
        }

        if (packageName == null) {
            return;
        }
        String bindActionStart = "mmkv_control_bind_service";
        String recordActionStart = "mmkv_update_listen_records";
        String introductionActionStart = "mmkv_introduction";

        // For a package "com.example.app", the bind action becomes
        // "mmkv_control_bind_service_com.example.app"; other apps' control broadcasts therefore
        // never match.
        String suffixActionName = "_" + packageName;
        String bindAction = bindActionStart + suffixActionName;
        String recordAction = recordActionStart + suffixActionName;
        String introductionAction = introductionActionStart + suffixActionName;

        if (bindAction.equals(action)) {
            if (context != null) {
                String clazzName = intent.getStringExtra("extra_name_service_clazz_name");

                MmkvComponentManager manager = MmkvComponentManager.InstanceHolder.getInstance();
                Context applicationContext = context.getApplicationContext();
                // Binding goes ahead only when the context's application context is its own
                // application context, and a class name was supplied.
                if (applicationContext != null && applicationContext == applicationContext.getApplicationContext()
                        && clazzName != null) {
                    // The ClientConnectionManager is created lazily on the first bind request and
                    // shares the manager's registry.
                    if (manager.recordStore == null) {
                        manager.recordStore = new ClientConnectionManager(manager.registry);
                    }
                    ClientConnectionManager connectionManager = manager.recordStore;
                    if (applicationContext != null && applicationContext == applicationContext.getApplicationContext()
                            && clazzName != null) {
                        // 尚未绑定时才去绑定该Service
                        AtomicBoolean bindState = connectionManager.acquireFlag(clazzName);
                        // The flag is per class name, so repeated bind requests for the same class
                        // do nothing while it reads true; the same flag object goes to the
                        // ConnectionListener.
                        if (!bindState.get()) {
                            Intent serviceIntent = new Intent();
                            // The explicit intent targets the class that
                            // ServiceExecutor.loadServiceClass resolves from the broadcast's class
                            // name.
                            serviceIntent.setClass(applicationContext, ServiceExecutor.loadServiceClass(clazzName));
                            applicationContext.bindService(serviceIntent,
                                    connectionManager.new ConnectionListener(bindState, clazzName),
                                    Context.BIND_AUTO_CREATE);
                        }
                    }
                }
            }

        } else if (recordAction.equals(action)) {
            ArrayList<String> allRecords = intent.getStringArrayListExtra("value_info_all_records");
            String moduleName = intent.getStringExtra("extra_name_service_clazz_name");

            ServiceRegistry registry = MmkvComponentManager.InstanceHolder.getInstance().registry;
            // Only modules already present in keysByProcess are updated; records for unknown
            // modules, or with a missing list or name, are ignored.
            if (moduleName != null && allRecords != null && registry.keysByProcess.containsKey(moduleName)) {
                Set<String> records = registry.keysByProcess.get(moduleName);
                // The existing set is cleared and refilled in place rather than replaced, then
                // refreshKeys is called.
                records.clear();
                records.addAll(allRecords);
                registry.refreshKeys();
            }
        } else if (introductionAction.equals(action)) {

            // 如果ValueService已经绑定，则重发信息，让强杀复活后的应用以最低的代价恢复
            if (MmkvValueInfoCentreService.isBound()) {
                // If getServiceName returns null, sendBindBroadcast's null check means nothing is
                // sent.
                sendBindBroadcast(context, MmkvValueInfoCentreService.getServiceName());
            }
        }
    }

    /**
     * Builds a new IntentFilter.
     *
     * @param context - context is application's context.
     * @return - IntentFilter
     */
    public static IntentFilter buildIntentFilter(Context context) {

        // A null result means no context or package name was available, so callers must check
        // before registering.
        if (context == null) {
            return null;
        }

        if (packageName == null) {
            packageName = context.getPackageName();
        }

        if (packageName == null) {
            return null;
        }

        String bindActionStart = "mmkv_control_bind_service";
        String recordActionStart = "mmkv_update_listen_records";
        String introductionActionStart = "mmkv_introduction";

        String suffixActionName = "_" + packageName;
        String bindAction = bindActionStart + suffixActionName;
        String recordAction = recordActionStart + suffixActionName;
        String introductionAction = introductionActionStart + suffixActionName;

        // These three actions are exactly the ones onReceive compares against.
        IntentFilter filter = new IntentFilter();
        filter.addAction(bindAction);
        filter.addAction(recordAction);
        filter.addAction(introductionAction);
        return filter;

    }

    /**
     * To binds a clazz of service.
     *
     * @param context   - app context
     * @param clazzName - serviceClazzName
     */
    public static void sendBindBroadcast(final Context context, final String clazzName) {
        // Work runs through ServiceExecutor, so the broadcast is sent after this method returns; a
        // null context or class name sends nothing.
        ServiceExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (context != null && clazzName != null) {
                    if (packageName == null) {
                        packageName = context.getPackageName();
                    }

                    if (packageName != null) {
                        Intent intent = new Intent();
                        String actionStart = "mmkv_control_bind_service";
                        String suffixActionName = "_" + packageName;
                        String actionName = actionStart + suffixActionName;

                        intent.setAction(actionName);
                        // Setting the package limits delivery to receivers in this same app.
                        intent.setPackage(packageName);
                        intent.putExtra("extra_name_service_clazz_name", clazzName);
                        context.sendBroadcast(intent);
                    }

                }
            }
        });

    }

    /**
     * To sends introduction broadcast.
     *
     * @param context - app context
     */
    public static void sendIntroductionBroadcast(final Context context) {
        // Receivers answer this broadcast by re-sending a bind broadcast when the value service is
        // already bound.
        ServiceExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    if (packageName == null) {
                        packageName = context.getPackageName();
                    }

                    if (packageName != null) {
                        Intent intent = new Intent();
                        String actionStart = "mmkv_introduction";
                        String suffixActionName = "_" + packageName;
                        String actionName = actionStart + suffixActionName;

                        intent.setAction(actionName);
                        intent.setPackage(packageName);
                        context.sendBroadcast(intent);
                    }

                }
            }
        });
    }

}
