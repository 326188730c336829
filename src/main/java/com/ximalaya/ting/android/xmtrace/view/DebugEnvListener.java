/*
 * Handles check changes of the debug environment button. Each callback is reported to PluginAgent
 * as an AspectJ join point, and on a check XmTraceApi is switched to server environment 3. The
 * join point's static part is built once when the class loads, then combined on every call with
 * this listener and the callback arguments.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.widget.CompoundButton;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the debug environment button.
 */
class DebugEnvListener implements CompoundButton.OnCheckedChangeListener {
    private static final JoinPoint.StaticPart checkedJoinPoint;

    final TraceSettingDialog dialog;
    
    DebugEnvListener(TraceSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The i and o calls bracket the callback under one id. If setServerEnv throws, o is
        // skipped, and the o of an enclosing main-thread method closes this frame together with
        // its own.
        AppMethodBeat.i(5784);
        // PluginAgent sees unchecks as well as checks.
        PluginAgent.aspectOf().onCheckedChanged(Factory.makeJP(checkedJoinPoint, this, this, buttonView, Boolean.valueOf(isChecked)));
        // An uncheck is ignored, so only the newly selected button changes the environment. Value
        // 3 matches the debug case in onViewCreated.
        if (isChecked) {
            // debug
            XmTraceApi.getInstance().setServerEnv(3);
        }
        AppMethodBeat.o(5784);
    }
    
    static {
        AppMethodBeat.i(5785);
        Factory factory = new Factory("TraceSettingDialog.java", DebugEnvListener.class);
        checkedJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$4", "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 126);
        AppMethodBeat.o(5785);
    }
}
