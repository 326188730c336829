/*
 * Handles the trace debug checkbox. After reporting the change to PluginAgent as an AspectJ join
 * point, it writes the new state into XmTraceApi.sampled and saves it under the "dev_debug"
 * preference through TraceConfig, using the context held by XmTraceApi. The join point's static
 * part is built once at class load.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.widget.CompoundButton;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Listener for the trace debug checkbox; it keeps XmTraceApi.sampled and the "dev_debug"
 * preference in step.
 */
class TraceDebugSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private static final JoinPoint.StaticPart checkedJoinPoint;

    final TraceSettingDialog dialog;
    
    TraceDebugSwitchListener(TraceSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppMethodBeat.i(5531);
        // PluginAgent is notified of every check change before the state is touched.
        PluginAgent.aspectOf().onCheckedChanged(Factory.makeJP(checkedJoinPoint, this, this, buttonView, Boolean.valueOf(isChecked)));
        XmTraceApi xmTraceApi = XmTraceApi.getInstance();
        // Writes only on a real change, so reporting the current value again neither sets the
        // field nor rewrites the preference.
        if(isChecked != xmTraceApi.sampled) {
            // The field is set before the preference, so if setPrefBoolean throws, the value in
            // memory has already changed. Example: with sampled true, a callback with false sets
            // both to false; a second callback with false then writes nothing.
            xmTraceApi.sampled = isChecked;
            TraceConfig.setPrefBoolean(xmTraceApi.context, "dev_debug", isChecked);
        }
        AppMethodBeat.o(5531);
    }
    
    static {
        AppMethodBeat.i(5532);
        Factory factory = new Factory("TraceSettingDialog.java", TraceDebugSwitchListener.class);
        checkedJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onCheckedChanged", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog$1", "android.widget.CompoundButton:boolean", "buttonView:isChecked", "", "void"), 72);
        AppMethodBeat.o(5532);
    }
}
