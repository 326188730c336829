package com.ximalaya.ting.android.hybridview.jsapi;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Js Action을 등록, 검색하고 dispatch하는 기능을 제공합니다.
 * 이 클래스는 상속하지 않고 사용할 수 있습니다.
 */
public class ActionRouter {
    private static final String TAG;

    /**
     * actions caches live instances. actionClasses holds classes that are instantiated lazily by
     * getAction and then cached in actions.
     */
    private HashMap<String, JsAction> actions;
    private HashMap<String, Class<? extends JsAction>> actionClasses;
    protected String name;

    static {
        AppMethodBeat.i(39030);
        TAG = ActionRouter.class.getSimpleName();
        AppMethodBeat.o(39030);
    }

    public ActionRouter() {
        AppMethodBeat.i(39025);
        actions = new HashMap<String, JsAction>();
        actionClasses = new HashMap<String, Class<? extends JsAction>>();
        AppMethodBeat.o(39025);
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }


    /**
     * action 이름을 설정하고 이 클래스를 등록합니다. 이 함수는 {@link JsAction} 또는 그 하위클래스에만 유효한 함수입니다.
     *
     * @param actionName
     *            액션 이름입니다.
     * @param actionClass
     *            액션 함수 구현클래스입니다.
     *            새 액션클래스가 등록됨과 동시에 그 클래스로 생성된 액션함수 인스턴스는 폐기되므로, 이 함수와 {@link #registerAction(String, JsAction)}는 같이 사용되서는 안됩니다.
     */
    public final void registerActionClass(String actionName, Class<? extends JsAction> actionClass) {
        AppMethodBeat.i(39026);
        actionClasses.put(actionName, actionClass);
        // Drops any cached instance under this name, including one given to registerAction, so the
        // next getAction builds a fresh one from the new class.
        actions.remove(actionName);
        AppMethodBeat.o(39026);
    }

    /**
     * 액션 함수 인스턴스를 등록합니다. 이 함수는 {@link JsAction} 또는 그 하위클래스에만 유효한 함수입니다.
     * @param actionName 액션 이름
     * @param action 액션 함수 구현
     */
    public final void registerAction(String actionName, JsAction action) {
        AppMethodBeat.i(39027);
        // Leaves actionClasses untouched. The instance wins because getAction checks actions
        // first.
        actions.put(actionName, action);
        AppMethodBeat.o(39027);
    }

    /**
     * 등록된 액션함수에 호출을 dispatching하고 콜백을 보냅니다.
     * @param host
     *            이 액션함수가 속해있는 호스트객체.
     * @param actionName
     *            액션 이름.
     * @param data
     *            request 파라미터.
     * @param callbackId
     *            액션함수에 그대로 전달됩니다.
     * @param resultListener
     *            로컬 callback invoke객체입니다.
     */
    public void dispatch(HybridHost host, String actionName, JSONObject data, String callbackId,
                         final JsAction.Callback resultListener) {
        AppMethodBeat.i(39028);
        JsAction action = getAction(actionName);
        // An unknown or failed action name returns silently, and resultListener is never invoked.
        if (action != null) {
            action.handle(host, data, resultListener, callbackId);
        }
        AppMethodBeat.o(39028);
    }

    public final JsAction getAction(String actionName) {
        AppMethodBeat.i(39029);
        JsAction action = actions.get(actionName);
        if (action == null) {
            try {
                if (actionClasses.containsKey(actionName)) {
                    // Needs an accessible no-arg constructor. On failure the trace is printed,
                    // null is returned and nothing is cached, so the next lookup tries again.
                    action = actionClasses.get(actionName).newInstance();
                    actions.put(actionName, action); // Cache the created instance.
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(39029);
        return action;
    }
}
