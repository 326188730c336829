/*
 * Handles the upload debug checkbox. It reports each change to PluginAgent as an AspectJ join
 * point, then passes the new state straight to XmTraceApi.setUploadDebug; the listener keeps no
 * state of its own. The join point's static part is built once at class load and reused on every
 * callback.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.widget.CompoundButton;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the upload debug checkbox.
 */
class UploadDebugSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private static final JoinPoint.StaticPart checkedJoinPoint;

    final TraceSettingDialog dialog;
    
    UploadDebugSwitchListener(TraceSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Paired with o at the end under one id. If setUploadDebug throws, o is skipped, and an
        // enclosing main-thread o closes this frame instead.
        AppMethodBeat.i(5363);
        // PluginAgent is notified before the mode changes.
        PluginAgent.aspectOf().onCheckedChanged(Factory.makeJP(checkedJoinPoint, this,this, buttonView, Boolean.valueOf(isChecked)));
        // Unlike the trace debug switch, this has no change check: setUploadDebug runs on every
        // callback, whatever the current value.
        XmTraceApi.getInstance().setUploadDebug(isChecked);
        AppMethodBeat.o(5363);
    }
    
    static {
        AppMethodBeat.i(5364);
        Factory factory = new Factory("TraceSettingDialog.java", UploadDebugSwitchListener.class);
        checkedJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$2", "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 82);
        AppMethodBeat.o(5364);
    }
}
