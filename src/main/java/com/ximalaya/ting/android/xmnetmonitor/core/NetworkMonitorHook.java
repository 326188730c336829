/*
 * Static entry points that take an AspectJ JoinPoint and instrument OkHttp. attach and
 * replaceInterceptor work on an OkHttpClient.Builder: they install a NetworkInterceptor and the
 * NetworkPerformanceListener factory. handleRetry and onStartRequest work on a Call. They look up
 * its NetworkPerformanceListener through NetworkPerformanceListener.of and write retry count,
 * error text, start event and host into it. All per-request state lives in those listener objects.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.Iterator;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class NetworkMonitorHook {

    private static final String TAG = NetworkMonitorHook.class.getSimpleName();

    /**
     * Holds the single instance, or null if construction threw; in that case initError keeps the
     * cause.
     */
    public static final NetworkMonitorHook INSTANCE;

    private static Throwable initError = null;

    static {
        AppMethodBeat.i(4979);
        NetworkMonitorHook instance = null;
        try {
            instance = new NetworkMonitorHook();
        } catch (Throwable th) {
            initError = th;
        }
        INSTANCE = instance;
        AppMethodBeat.o(4979);
    }

    /**
     * When no instance was created, throws NoAspectBoundException with the stored construction
     * error as its cause. Otherwise it returns the same INSTANCE on every call.
     */
    public static NetworkMonitorHook getInstance() {
        AppMethodBeat.i(4980);
        if (INSTANCE == null) {
            NoAspectBoundException noAspectBoundException = new NoAspectBoundException(
                    "com.ximalaya.ting.android.xmnetmonitor.core.NetworkMonitorAspect",
                    initError);
            AppMethodBeat.o(4980);
            throw noAspectBoundException;
        } else {
            AppMethodBeat.o(4980);
            return INSTANCE;
        }
    }

    @SuppressWarnings("unused")
    public static void attach(JoinPoint joinPoint) {
        AppMethodBeat.i(4975);
        OkHttpClient.Builder clientBuilder = (OkHttpClient.Builder) joinPoint.getTarget();
        // 添加拦截器
        clientBuilder.addInterceptor(new NetworkInterceptor());
        // 设置EventListener工厂 eventListenerFactory
        EventListener.Factory factory = NetworkPerformanceListener.FACTORY;
        // The throw comes before the assignment, so the factory is never set to null here.
        if (factory == null) {
            NullPointerException nullPointerException = new NullPointerException(
                    "eventListenerFactory == null");
            AppMethodBeat.o(4975);
            throw nullPointerException;
        }
        clientBuilder.eventListenerFactory(factory);
        AppMethodBeat.o(4975);
    }

    @SuppressWarnings("unused")
    public static void replaceInterceptor(JoinPoint joinPoint) {
        AppMethodBeat.i(4976);
        try {
            OkHttpClient.Builder clientBuilder = (OkHttpClient.Builder) joinPoint.getThis();
            // Every existing NetworkInterceptor is removed before one is appended, so repeated
            // calls leave exactly one, at the end of interceptors(). Exceptions are printed and swallowed. If
            // one occurs after removal, none is left.
            Iterator<Interceptor> iterator = clientBuilder.interceptors().iterator();
            while (iterator.hasNext()) {
                if (iterator.next() instanceof NetworkInterceptor) {
                    iterator.remove();
                }
            }
            // 添加拦截器
            clientBuilder.interceptors().add(new NetworkInterceptor());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(4976);
    }

    @SuppressWarnings("unused")
    public static void handleRetry(JoinPoint joinPoint, Throwable throwable) throws IOException {
        AppMethodBeat.i(4977);
        Call call = (Call) joinPoint.getTarget();
        EventListener eventListener = NetworkPerformanceListener.of(call);
        if (eventListener == null) {
            AppMethodBeat.o(4977);
            return;
        }
        if (!(eventListener instanceof NetworkPerformanceListener)) {
            AppMethodBeat.o(4977);
            return;
        }
        NetworkPerformanceListener networkPerformanceListener =
                (NetworkPerformanceListener) eventListener;
        int retryCount = networkPerformanceListener.mode;
        // The test is for exactly 20. With mode at 19, this call raises it to 20 and records the
        // retry, and the next call throws instead of counting further. The ProtocolException
        // message carries the original throwable's message.
        if (retryCount == 20 || throwable instanceof FileNotFoundException) {
            // 重试次数到达20次，或异常为 FileNotFoundException 时，直接失败
            ProtocolException protocolException = new ProtocolException(
                    "retryCount reach MAX_RETRY_COUNT 20 or exception is FileNotFoundException" +
                            "  : " + throwable.getMessage());
            AppMethodBeat.o(4977);
            throw protocolException;
        }
        networkPerformanceListener.mode++;
        networkPerformanceListener.errorMessage = throwable.getMessage();
        networkPerformanceListener.recordEvent("retryException", 3);
        AppMethodBeat.o(4977);
    }

    @SuppressWarnings("unused")
    public static void onStartRequest(JoinPoint joinPoint) {
        AppMethodBeat.i(4978);
        Call call = (Call) joinPoint.getTarget();
        EventListener eventListener = NetworkPerformanceListener.of(call);
        if (eventListener == null) {
            AppMethodBeat.o(4978);
            return;
        }
        if (!(eventListener instanceof NetworkPerformanceListener)) {
            AppMethodBeat.o(4978);
            return;
        }
        NetworkPerformanceListener networkPerformanceListener =
                (NetworkPerformanceListener) eventListener;
        Request request = call.request();
        // realStart is recorded before host is read from the request's "Host" header.
        networkPerformanceListener.recordEvent("realStart", 0);
        // request.header returns null when the request has no Host header, so host can be null
        // afterwards.
        networkPerformanceListener.host = request.header("Host");
        AppMethodBeat.o(4978);
    }
}
