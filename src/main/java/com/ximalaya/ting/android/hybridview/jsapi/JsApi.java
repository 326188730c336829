package com.ximalaya.ting.android.hybridview.jsapi;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.jsapi.auth.JsConfigModule;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Entry 클래스입니다. {@link JsProvider}를 등록합니다.
 */
public class JsApi {

    /**
     * "common" is registered as a class, so it is created on first lookup. JsProvider lets this
     * namespace through without a check.
     */
    public JsApi(Application application) {
        AppMethodBeat.i(39004);
        addProvider("common", JsConfigModule.class);
        AppMethodBeat.o(39004);
    }

    /**
     * {@link JsProvider} 를 인스턴스로 등록합니다. 이 함수는 {@link JsProvider} 또는 그 하위클래스에만 유효한 함수입니다.
     * @param providerName JsProvider 이름
     * @param actionProvider JsProvider 구현
     */
    public static void addProvider(String providerName, JsProvider actionProvider) {
        AppMethodBeat.i(39005);
        // The "oxm_" prefix is what JsProvider.getNamespace strips: "media" becomes "oxm_media"
        // and then namespace "media".
        String name = "oxm_" + providerName;
        // ProviderRegistry.instance starts null and must be assigned before any of these methods
        // is called.
        ProviderRegistry.instance.registerProvider(name, actionProvider);
        AppMethodBeat.o(39005);
    }

    /**
     * {@link JsProvider} 클래스를 등록합니다. 이 함수는 {@link JsProvider} 또는 그 하위클래스에만 유효한 함수입니다.
     * 인스턴스는 처음 호출할 때 생성됩니다.
     * 새 액션클래스가 등록됨과 동시에 동일한 이름으로 등록된 JsProvider 인스턴스가 있다면 그 인스턴스는 폐기됩니다.
     * @param providerName JsProvider 이름
     * @param actionProviderCls JsProvider 구현클래스
     */
    public static void addProvider(String providerName, Class<? extends JsProvider> actionProviderCls) {
        AppMethodBeat.i(39006);
        String name = "oxm_" + providerName;
        // Replaces any provider instance already registered under the same name.
        ProviderRegistry.instance.registerProviderClass(name, actionProviderCls);
        AppMethodBeat.o(39006);
    }

    /**
     * 지정한 provider에 {@link JsAction}을 등록합니다.
     * @param providerName
     *            JsProvider 이름입니다.
     * @param actionName
     *            액션 이름입니다.
     * @param action
     *            액션 함수 구현입니다. 이 파라미터가 null일 경우 액션으로 등록되지 않습니다.
     */
    public static void addAction(String providerName, String actionName, JsAction action) {
        AppMethodBeat.i(39007);
        String name = "oxm_" + providerName;
        // If no provider exists under this name, the registry creates a JsProvider, which keeps
        // the permission check.
        ProviderRegistry.instance.registerAction(name, actionName, action);
        AppMethodBeat.o(39007);
    }

}
