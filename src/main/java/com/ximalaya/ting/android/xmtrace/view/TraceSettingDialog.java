/*
 * Shows a full-screen debug dialog for the trace SDK that toggles sampling and debug upload, picks
 * a service environment and clears cached configs. Layout inflation and clicks pass through
 * AspectJ: onCreateView and onClick pack their arguments into a state array and hand a closure to
 * the matching aspect's around advice, and the closure calls back into inflateView or handleClick.
 * Both static join-point parts are built in the class initializer and fed to Factory.makeJP on
 * each call. The DialogFragment lifecycle drives the order: onCreateDialog, onCreateView,
 * onViewCreated, then onActivityCreated.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.RnConfigManager;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.util.Map;

public class TraceSettingDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Describes the LayoutInflater.inflate call site and is shared by every onCreateView call.
     */
    private static final JoinPoint.StaticPart inflateJoinPoint;
    /**
     * Describes execution of onClick and is shared by every click.
     */
    private static final JoinPoint.StaticPart clickJoinPoint;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            AppMethodBeat.i(5427);
            int layoutId = R.layout.trace_debug_menu_dialog;
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, Integer.valueOf(layoutId), null);
            LayoutInflaterAspect.getInstance();
            // InflateViewClosure reads indices 1 to 3, so the container slot stays null and the
            // inflated root is not attached to any parent.
            Object[] state = {this, inflater, layoutId, null, joinPoint};
            // The aspect decides whether to proceed; the returned object is whatever the closure's
            // run yields, normally the inflated layout.
            View view = (View) LayoutInflaterAspect.aroundLayoutInflate(new InflateViewClosure(state).linkClosureAndJoinPoint(4112));
            AppMethodBeat.o(5427);
            return view;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(5428);
        super.onViewCreated(view, savedInstanceState);
        CheckBox cbTraceDev = view.findViewById(R.id.trace_switch_ksh_trace_debug);
        // Each checkbox starts from the current XmTraceApi flag before its listener is set, so the
        // initial setChecked does not fire the listener.
        cbTraceDev.setChecked(XmTraceApi.getInstance().sampled);
        cbTraceDev.setOnCheckedChangeListener(new TraceDebugSwitchListener(this));

        CheckBox cbUploadDev = view.findViewById(R.id.trace_switch_ksh_trace_data_debug);
        cbUploadDev.setChecked(XmTraceApi.getInstance().debugMode);
        cbUploadDev.setOnCheckedChangeListener(new UploadDebugSwitchListener(this));

        View devChoose = view.findViewById(R.id.trace_choose_trace_environment);

        RadioButton host1 = view.findViewById(R.id.trace_trace_release);
        RadioButton host2 = view.findViewById(R.id.trace_trace_debug);
        RadioButton host3 = view.findViewById(R.id.trace_trace_uat);
        int serviceType = XmTraceApi.getInstance().config.serviceType;
        // Service type 2 checks the release button, 3 the debug button and 1 the UAT button; any
        // other value checks none of them here.
        if (serviceType == 2) {
            host1.setChecked(true);
        } else if (serviceType == 3) {
            host2.setChecked(true);
        } else if (serviceType == 1) {
            host3.setChecked(true);
        }

        // Listeners are attached after the initial check state is set, so restoring the current
        // environment does not trigger a switch.
        host1.setOnCheckedChangeListener(new ReleaseEnvListener(this));

        host2.setOnCheckedChangeListener(new DebugEnvListener(this));

        host3.setOnCheckedChangeListener(new UatEnvListener(this));

        view.findViewById(R.id.trace_tv_trace_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.trace_tv_close_dialog).setOnClickListener(this);
        AppMethodBeat.o(5428);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(5429);
        Dialog dialog = new Dialog(getActivity(), R.style.trace_dialog_style);
        // The title feature must be removed before the dialog's content is set, which happens
        // later in the lifecycle.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        AppMethodBeat.o(5429);
        return dialog ;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        AppMethodBeat.i(5430);
        super.onActivityCreated(savedInstanceState);
        // By this point the dialog has its window, so padding and layout size can be overridden to
        // fill the screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        AppMethodBeat.o(5430);
    }

    @Override
    public void onClick(View v) {
        try {
            AppMethodBeat.i(5431);
            JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
            ViewClickAspect.getInstance();
            Object[] state = {this, v, joinPoint};
            // The click body runs only if ViewClickAspect proceeds the closure; otherwise
            // handleClick is skipped.
            ViewClickAspect.aroundClick(new ClickClosure(state).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(5431);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    static final void handleClick(TraceSettingDialog dialog, View view, JoinPoint joinPoint) {
        AppMethodBeat.i(5434);
        // The plugin agent is notified of every click before the id checks, including clicks that
        // do nothing else.
        PluginAgent.aspectOf().onClick(joinPoint);
        if (view.getId() == R.id.trace_tv_trace_clear_cache) {
            // 清理所有的rn配置及trace配置缓存
            XmTraceApi xmTraceApi = XmTraceApi.getInstance();
            Context context = dialog.getActivity();
            // Without an attached activity nothing is cleared, but the dialog is still dismissed
            // below.
            if (context != null) {
                RnConfigManager rnConfigManager = RnConfigManager.InstanceHolder.INSTANCE;
                if (rnConfigManager.rnInfoMap != null) {
                    // For each RN bundle, its key is removed from the rn_trace_config.cfg
                    // preferences and its file <bundle>_rn_config.cfg is deleted from the cache
                    // directory.
                    for (Map.Entry entry : rnConfigManager.rnInfoMap.entrySet()) {
                        String bundleName = (String) entry.getKey();
                        try {
                            Context sharedPreferencesContext = context;
                            String sharedPreferencesName = "rn_trace_config.cfg";
                            int sharedPreferencesMode = Context.MODE_PRIVATE;
                            // Any exception while editing preferences is ignored, so the file
                            // deletion and the remaining bundles still run.
                            SharedPreferences.Editor editor = sharedPreferencesContext.getSharedPreferences(sharedPreferencesName, sharedPreferencesMode).edit();
                            editor.remove(bundleName);
                            editor.apply();
                        } catch (Exception e) {
                        }
                        File configFile = new File(TraceConfig.cacheDir, (String) entry.getKey() + "_rn_config.cfg");
                        if(configFile.exists()) {
                            configFile.delete();
                        }
                    }
                }
                // Clears the stored config versions for all three environments and deletes the
                // matching cached trace files: trace.cfg, trace_test.cfg and trace_uat.cfg.
                if (xmTraceApi.config != null) {
                    TraceConfig.removePref(context, "configVersion");
                    TraceConfig.removePref(context, "configVersion_test");
                    TraceConfig.removePref(context, "configVersion_uat");
                    File configFile = new File(TraceConfig.cacheDir, "trace.cfg");
                    if(configFile.exists()) {
                        configFile.delete();
                    }
                    configFile = new File(TraceConfig.cacheDir, "trace_test.cfg");
                    if(configFile.exists()) {
                        configFile.delete();
                    }
                    configFile = new File(TraceConfig.cacheDir, "trace_uat.cfg");
                    if(configFile.exists()) {
                        configFile.delete();
                    }
                }
            }
            // dismissAllowingStateLoss lets the dialog close even after the host has saved its
            // state.
            dialog.dismissAllowingStateLoss();
            AppMethodBeat.o(5434);
            return;
        }
        if (view.getId() == R.id.trace_tv_close_dialog) {
            dialog.dismissAllowingStateLoss();
            AppMethodBeat.o(5434);
            return;
        }
        // Clicks on any other view only reach the plugin agent.
        AppMethodBeat.o(5434);
    }

    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup container) {
        AppMethodBeat.i(5433);
        // With a non-null container the inflated layout would be attached to it and the container
        // returned; onCreateView passes null, so the layout root itself is returned.
        View view = inflater.inflate(layoutId, container);
        AppMethodBeat.o(5433);
        return view;
    }

    // Throws the aspect's checked Throwable on without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so a checked Throwable escapes
        // unchanged, and callers write throw rethrow(t) so the catch block ends in a throw.
        throw (T) thrown;
    }

    static {
        AppMethodBeat.i(5432);
        Factory factory = new Factory("TraceSettingDialog.java", TraceSettingDialog.class);
        // The signature strings name the intercepted call: LayoutInflater.inflate(int resource,
        // ViewGroup root) returning View.
        inflateJoinPoint = factory.makeSJP(JoinPoint.METHOD_CALL, factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 33);
        // The signature strings name the intercepted method: TraceSettingDialog.onClick(View v)
        // returning void.
        clickJoinPoint = factory.makeSJP(JoinPoint.METHOD_EXECUTION, factory.makeMethodSig("1", "onClick", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog", "android.view.View", "v", "", "void"), 147);
        AppMethodBeat.o(5432);
    }
}
