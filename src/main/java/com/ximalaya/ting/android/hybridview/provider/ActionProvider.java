/*
 * Holds the named JS SDK actions of one provider, either as ready instances or as classes built on
 * first use, and runs them by name. getAction checks the instance map first; otherwise it creates
 * the registered class with its no-argument constructor and caches the result. exec and execSync
 * therefore share one instance per name until it is replaced.
 */
package com.ximalaya.ting.android.hybridview.provider;

import lib.hybrid.base.core.bridge.HybridContext;
import lib.hybrid.base.core.bridge.HybridObject;

import com.ximalaya.ting.android.hybridview.NativeResponse;

import java.util.HashMap;

import org.json.JSONObject;

public class ActionProvider implements HybridObject {
    static String TAG = ActionProvider.class.getSimpleName();

    public static final String SERVICE = "service";
    public static final String VERSION = "apiVersion";
    public static final String ARGS = "args";
    public static final String CMD = "cmd";
    public static final String ACTION = "action";
    public static final String JSSDK_VERSION = "version";

    public String providerName;

    /**
     * An instance here wins over a class in actionClasses registered under the same name.
     */
    public HashMap<String, BaseJsSdkAction> actions = new HashMap<String, BaseJsSdkAction>();
    public HashMap<String, Class<? extends BaseJsSdkAction>> actionClasses = new HashMap<String, Class<? extends BaseJsSdkAction>>();

    public ActionProvider() {

    }

    /**
     * Dropping the cached instance makes the next getAction build a fresh object from this class.
     */
    public void addAction(String name, Class<? extends BaseJsSdkAction> actionClass) {
        actionClasses.put(name, actionClass);
        //clear instance
        actions.remove(name);
    }

    /**
     * Registers the instance the same way as the two-argument overload.
     */
    public void addAction(String name, BaseJsSdkAction action, String apiCode) {
        addAction(name, action);
    }

    public void addAction(String name, BaseJsSdkAction action) {
        setAction(name, action);
    }

    /**
     * An unknown action is skipped silently, and the callback is never called.
     */
    public void exec(HybridContext context, String actionName, JSONObject jsonObject, String version, BaseJsSdkAction.ResponseCallback callback) {
        BaseJsSdkAction action = getAction(actionName);
        if (action != null) {
            action.doAction(context, jsonObject, callback, version);
        }
    }

    public BaseJsSdkAction getAction(String name) {
        BaseJsSdkAction action = actions.get(name);
        if (action == null) {
            try {
                Class<? extends BaseJsSdkAction> actionClass = actionClasses.get(name);
                if (actionClasses.containsKey(name)) {
                    // Needs an accessible no-argument constructor; any failure is printed and null
                    // is returned.
                    action = actionClass.newInstance();
                    actions.put(name, action);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return action;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public void setAction(String actionName, BaseJsSdkAction action) {
        actions.put(actionName, action);
    }

    @Deprecated
    public NativeResponse execSync(HybridContext context, String cmd, JSONObject args, String version) {
        // Returns NativeResponse.fail() only when no action is found; otherwise it returns
        // whatever the action returns, which is null under BaseJsSdkAction's default.
        BaseJsSdkAction action = getAction(cmd);
        if (action != null) {
            return action.doActionSync(context, args, version);
        }
        return NativeResponse.fail();
    }
}
