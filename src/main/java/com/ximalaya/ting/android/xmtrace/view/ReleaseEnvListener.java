/*
 * Handles check changes of the release environment button. Each callback is reported to
 * PluginAgent as an AspectJ join point, and on a check XmTraceApi is switched to server
 * environment 2. The join point's static part is built once when the class loads, then combined on
 * every call with this listener and the callback arguments.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.widget.CompoundButton;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the release environment button.
 */
class ReleaseEnvListener implements CompoundButton.OnCheckedChangeListener {
    private static final JoinPoint.StaticPart checkedJoinPoint;

    final TraceSettingDialog dialog;
    
    ReleaseEnvListener(TraceSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The i and o calls bracket the callback under one id. If setServerEnv throws, o is
        // skipped, and the o of an enclosing main-thread method closes this frame together with
        // its own.
        AppMethodBeat.i(5519);
        // PluginAgent sees unchecks as well as checks.
        PluginAgent.aspectOf().onCheckedChanged(Factory.makeJP(checkedJoinPoint, this, this, buttonView, Boolean.valueOf(isChecked)));
        // An uncheck is ignored, so only the newly selected button changes the environment. Value
        // 2 matches the release case in onViewCreated.
        if (isChecked) {
            // release
            XmTraceApi.getInstance().setServerEnv(2);
        }
        AppMethodBeat.o(5519);
    }
    
    static {
        AppMethodBeat.i(5520);
        Factory factory = new Factory("TraceSettingDialog.java", ReleaseEnvListener.class);
        checkedJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$3", "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 118);
        AppMethodBeat.o(5520);
    }
}
