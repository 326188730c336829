/*
 * Lets Flutter read or switch the server environment. handle dispatches on the method name.
 * getEnvironment returns the current environment's value. setEnvironment stores the new one, then
 * posts a main-thread task that logs the account out, finishes the current activity and launches
 * MainActivity in a new task. The reply to setEnvironment is sent right after the task is posted,
 * so Flutter hears success before the restart runs.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.android.sleeping.MainActivity;
import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.openplatform.Environment2;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.Arrays;
import java.util.List;

/**
 * @Description 切换环境
 */
public final class EnvironmentPlugin implements ChannelHandler {

    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(1729);
        List asList = Arrays.asList(new String[]{"setEnvironment", "getEnvironment"});
        AppMethodBeat.o(1729);
        return asList;
    }

    /**
     * Nothing is set up when the handler is attached; the environment is read and written through
     * Environment2 only inside handle.
     */
    @Override
    public final void attach(final PluginRegistry.Registrar registrar) {
    }

    @Override
    public final void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1730);
        String str = methodCall.method;
        // The hash comparison only pre-selects a branch and equals confirms the name. Any mismatch
        // ends at -1, which is answered with notImplemented.
        int hashCode = str.hashCode();
        if (hashCode != -726173475) {
            if (hashCode == 1797057617 && str.equals("setEnvironment")) {
                hashCode = 0;
            } else {
                hashCode = -1;
            }
        } else if (str.equals("getEnvironment")) {
            hashCode = 1;
        } else {
            hashCode = -1;
        }
        if (hashCode != 0) {
            if (hashCode != 1) {
                result.notImplemented();
                AppMethodBeat.o(1730);
                return;
            }
            result.success(Environment2.getEnvironment().value());
            AppMethodBeat.o(1730);
            return;
        }
        // The argument is cast to String and converted by Environment2._valueOf before it is
        // stored, so a non-string argument fails at the cast before anything changes.
        Environment2.setEnvironment(Environment2._valueOf((String) methodCall.arguments));
        // Closes the current page and restarts MainActivity so the new environment takes effect
        final class RestartRunnable implements Runnable {

            private static final JoinPoint.StaticPart staticPart;

            static {
                AppMethodBeat.i(1808);
                Factory factory = new Factory("EnvironmentPlugin.java", RestartRunnable.class);
                staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.flutter.channels.xm.plugins.EnvironmentPlugin$1", "", "", "", "void"), 38);
                AppMethodBeat.o(1808);
            }

            @Override
            public void run() {
                AppMethodBeat.i(1807);
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    // Logout runs before the activity is finished and MainActivity is relaunched,
                    // so the relaunch happens only after the account is logged out.
                    AccountManager.logout(registrar.context());
                    registrar.activity().finish();
                    Intent intent = new Intent(OpenPlatform.getApplication(), MainActivity.class);
                    // The flag is Intent.FLAG_ACTIVITY_NEW_TASK, which Android requires here
                    // because the start comes from the application context rather than from an
                    // activity.
                    intent.addFlags(268435456);
                    OpenPlatform.getApplication().startActivity(intent);
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(1807);
                }
            }
        }
        // Posting to the main looper runs the finish and relaunch on the UI thread whatever thread
        // handle runs on. Even on the main thread, the posted task runs only after handle returns,
        // so the success reply below goes out first.
        new Handler(Looper.getMainLooper()).post(new RestartRunnable());
        result.success(null);
        AppMethodBeat.o(1730);
    }
}
