/*
 * Handles check changes of the uat environment button. Each callback is reported to PluginAgent as
 * an AspectJ join point, and on a check XmTraceApi is switched to server environment 1. The join
 * point's static part is built once when the class loads, then combined on every call with this
 * listener and the callback arguments.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.widget.CompoundButton;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the uat environment button.
 */
class UatEnvListener implements CompoundButton.OnCheckedChangeListener {
    private static final JoinPoint.StaticPart checkedJoinPoint;

    final TraceSettingDialog dialog;
    
    UatEnvListener(TraceSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The i and o calls bracket the callback under one id. If setServerEnv throws, o is
        // skipped, and the o of an enclosing main-thread method closes this frame together with
        // its own.
        AppMethodBeat.i(5741);
        // PluginAgent sees unchecks as well as checks.
        PluginAgent.aspectOf().onCheckedChanged(Factory.makeJP(checkedJoinPoint, this, this, buttonView, Boolean.valueOf(isChecked)));
        // An uncheck is ignored, so only the newly selected button changes the environment. Value
        // 1 matches the uat case in onViewCreated.
        if (isChecked) {
            // uat
            XmTraceApi.getInstance().setServerEnv(1);
        }
        AppMethodBeat.o(5741);
    }
    
    static {
        AppMethodBeat.i(5742);
        Factory factory = new Factory("TraceSettingDialog.java", UatEnvListener.class);
        checkedJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$5", "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 134);
        AppMethodBeat.o(5742);
    }
}
