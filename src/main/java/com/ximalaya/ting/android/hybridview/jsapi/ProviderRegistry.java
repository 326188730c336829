package com.ximalaya.ting.android.hybridview.jsapi;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;

/**
 * namespace별로 {@link JsProvider}를 등록하고 검색합니다.
 */
public final class ProviderRegistry {

    /**
     * {@link JsApi}가 사용하는 공유 인스턴스입니다.
     */
    public static ProviderRegistry instance = null;

    public Registrar registrar;

    /**
     * 모든 provider를 가진 HashMap입니다.
     */
    private HashMap<String, ActionRouter> providers;

    /**
     * provider클래스들을 가진 HashMap입니다. 만들어질때 만들어집니다. 즉 함수 {@link #getProvider(String)}이 호출될 때 만들어집니다.
     */
    private HashMap<String, Class<? extends ActionRouter>> providerClasses;

    public ProviderRegistry() {
        AppMethodBeat.i(39053);
        providers = new HashMap<String, ActionRouter>();
        providerClasses = new HashMap<String, Class<? extends ActionRouter>>();
        AppMethodBeat.o(39053);
    }

    /**
     * namespace를 통해 {@link JsProvider}를 가져옵니다.
     * 등록된 provider가 없을 경우 null을 반환합니다.
     * @param namespace namespace, 또는 JsProvider 이름입니다.
     * @return 만일 namespace가 null이면 null을 반환합니다.
     */
    public final ActionRouter getProvider(String namespace) {
        AppMethodBeat.i(39054);
        ActionRouter provider = providers.get(namespace);
        if (provider == null) {
            try {
                if (providerClasses.containsKey(namespace)) {
                    // Requires a public no-arg constructor. A failure prints the trace and leads
                    // to a null return.
                    provider = providerClasses.get(namespace).newInstance();
                    // The full prefixed name is stored, and JsProvider derives its namespace from
                    // it.
                    provider.setName(namespace);
                    registerProvider(namespace, provider);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        provider = providers.get(namespace);
        AppMethodBeat.o(39054);
        return provider;
    }

    /**
     * 액션을 등록합니다.
     */
    public final void registerAction(String namespace, String actionName, JsAction action) {
        AppMethodBeat.i(39055);
        // Any null argument makes the call a silent no-op.
        if (namespace == null || (actionName == null) || (action == null)) {
            AppMethodBeat.o(39055);
            return;
        }
        // This may instantiate a class-registered provider, so the action is added to that
        // instance.
        ActionRouter provider = this.getProvider(namespace);
        if (provider == null) {
            // An "oxm_" name falls back to a JsProvider, named like one built from a class, so its
            // actions keep the permission check; any other name to a plain router.
            provider = namespace.startsWith("oxm_") ? new JsProvider() {
            } : new ActionRouter();
            provider.setName(namespace);
            registerProvider(namespace, provider);
        }
        provider.registerAction(actionName, action);
        AppMethodBeat.o(39055);
    }

    /**
     * JsProvider 클래스를 등록하고, 이 함수는 단지 등록만 할뿐 생성하지는 않습니다. 그러므로 같은 이름으로 등록된 JsProvider 인스턴스는 폐기됩니다.
     * 이 함수는 네임스페이스에 JsProvider클래스를 등록한 후 [{@link #getProvider(String)}에 의해 검색될 수 있습니다.
     * @param namespace 등록해야 할 namespace입니다.
     * @param providerClass 등록해야 하는 JsProvider 클래스입니다. 안전을 위해 이 클래스의 기본 생성자가 public으로 선언되는지 확인해야 합니다.
     */
    public final void registerProviderClass(String namespace,
                                            Class<? extends ActionRouter> providerClass) {
        AppMethodBeat.i(39056);
        providerClasses.put(namespace, providerClass);
        // Drops the cached instance, including one added through registerProvider, so the next
        // getProvider builds from the new class.
        providers.remove(namespace);
        AppMethodBeat.o(39056);
    }

    /**
     * 네임 스페이스를 사용하여 Jsprovider을 등록합니다.
     * @param namespace JsProvider에 namespace를 등록하는 데 사용됩니다.
     * @param provider 등록해야 할 Provider입니다.
     */
    public final void registerProvider(String namespace, ActionRouter provider) {
        AppMethodBeat.i(39057);
        // A null provider is ignored, and any existing entry stays.
        if (provider != null) {
            providers.put(namespace, provider);
        }
        AppMethodBeat.o(39057);
    }
}
