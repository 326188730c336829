/*
 * Bridges the account service's login callbacks to Flutter as event maps on the event channel
 * named "Account". When a Flutter listener subscribes, onListen registers this channel with the
 * account service. Cancelling the subscription or destroying the view unregisters it, so login
 * events are pushed only while someone listens. Each event is a map with an "event" key. A login
 * event also carries the user info, and a logout also clears the cached entry for the configured
 * cache URL.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins.account;

import com.ximalaya.android.sleeping.cache.RequestCacheService;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountService;
import com.ximalaya.ting.android.openplatform.manager.account.LoginStateListener;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.view.FlutterNativeView;

import java.util.HashMap;
import java.util.Map;

/**
 * desc  : 账户相关
 */

public final class AccountChannel extends XMEventChannel implements LoginStateListener, PluginRegistry.ViewDestroyListener {
    public AccountChannel(PluginRegistry.Registrar registrar) {
        super(registrar, "Account");
    }

    @Override
    public final void onListen(Object arguments, EventChannel.EventSink events) {
        AppMethodBeat.i(1274);
        super.onListen(arguments, events);
        // Registration comes after super.onListen and is undone in onCancel and onViewDestroy,
        // each of which looks the service up again through getAccountService.
        getAccountService().addLoginListener(this);
        AppMethodBeat.o(1274);
    }

    @Override
    public final void onCancel(Object arguments) {
        AppMethodBeat.i(1275);
        getAccountService().removeLoginListener(this);
        super.onCancel(arguments);
        AppMethodBeat.o(1275);
    }

    @Override
    public final void onLogout() {
        AppMethodBeat.i(1276);
        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", "onLogout");
        success(arguments);
        // The cached response for the URL from UrlConfig is dropped after Flutter has been told of
        // the logout, so the request cache can no longer return it afterwards.
        RequestCacheService.InstanceHolder.getInstance().removeCache(UrlConfig.init().getCacheUrl());
        AppMethodBeat.o(1276);
    }

    @Override
    public final void onLogin(LoginInfoModelNew userInfoNew) {
        AppMethodBeat.i(1277);

        Map<String, Object> arguments = new HashMap<>();
        arguments.put("event", "onLogin");
        // The model is serialised with Gson and then parsed by JsonUtil into a value the channel
        // can carry, rather than passing the Java object itself.
        arguments.put("userInfo", JsonUtil.parse(GsonUtils.gson.toJson(userInfoNew)));
        success(arguments);
        AppMethodBeat.o(1277);
    }

    @Override
    public final void onUserInfoUpdated(LoginInfoModelNew userInfoNew) {
        AppMethodBeat.i(1278);

        Map<String, Object> arguments = new HashMap<>();
        // Only the event name is sent and the updated model is not included, so the Flutter side
        // has to fetch user data itself if it needs it.
        arguments.put("event", "onUserChange");
        success(arguments);
        AppMethodBeat.o(1278);
    }

    @Override
    public final boolean onViewDestroy(FlutterNativeView flutterNativeView) {
        AppMethodBeat.i(1279);

        // Unregistering here as well as in onCancel stops the account service from calling into
        // this channel once the view is destroyed; returning false means this listener does not
        // retain the view.
        getAccountService().removeLoginListener(this);
        AppMethodBeat.o(1279);
        return false;
    }

    private static AccountService getAccountService() {
        AppMethodBeat.i(1280);

        AccountService service = ServiceManager.Holder.getInstance().getService(AccountService.class);
        AppMethodBeat.o(1280);
        return service;
    }

}
