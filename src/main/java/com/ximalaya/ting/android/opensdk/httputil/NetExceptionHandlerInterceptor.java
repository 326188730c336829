/*
 * Passes each request down the OkHttp chain unchanged, except on devices whose model contains
 * GN8001 or M611 and that run Android 6.0. On those devices any exception from the call is caught
 * and reported through XDCSEventUtil.sendNormalRequestEvent, with the URL, user agent, current
 * time and model. It is then rethrown as an IOException.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.os.Build;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 可能需要处理的网络请求异常拦截器
 */
public class NetExceptionHandlerInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        AppMethodBeat.i(43004);
        // The model test is a substring match, so any model string containing either code
        // qualifies. The release must equal "6.0" exactly, so a release such as "6.0.1" takes the
        // plain path below.
        if ((Build.MODEL.contains("GN8001") && Build.VERSION.RELEASE.equals("6.0")) ||
                (Build.MODEL.contains("M611") && Build.VERSION.RELEASE.equals("6.0"))) {
            Request originalRequest = chain.request();
            Response response = null;
            try {
                response = chain.proceed(originalRequest);
            } catch (Exception e) {
                // errorInfo joins the model with the exception's toString, giving both its class
                // name and its message.
                String errorInfo = "手机型号：" + Build.MODEL + "，异常类型：" + e.toString();
                XDCSEventUtil.sendNormalRequestEvent(originalRequest.url().toString(), originalRequest.header("user-agent"),
                        System.currentTimeMillis() + "", errorInfo);
                AppMethodBeat.o(43004);
                // The new IOException carries only the caught exception's message, not its type,
                // stack or cause. AppMethodBeat.o is called before the throw so this exit also
                // matches the earlier AppMethodBeat.i.
                throw new IOException(e.getMessage());
            }
            AppMethodBeat.o(43004);
            return response;
        }
        Response response = chain.proceed(chain.request());
        AppMethodBeat.o(43004);
        return response;
    }
}
