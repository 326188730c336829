/*
 * Entry point of the network error module: init wires the shared network status manager and the
 * error data manager according to the config, and release stops them. saveData turns one request
 * outcome from a map into a success or error record, wraps it in a NetDataModel, serializes it
 * with Gson and passes it to the stored logger. This class's own isEnable gates saveData, while
 * the data manager's enabled field is set by init, initForDebugger and release.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import android.app.Application;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmnetmonitor.networkerror.NetworkErrorModel.ErrorType;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * networkerror 模块的入口
 */
public class ApmNetworkErrorModule implements IApmModule {

    private static final String MODULE_NAME = "networkerror";
    /**
     * Gates logging in saveData. It is set by init and cleared by release, but initForDebugger
     * leaves it alone.
     */
    private boolean isEnable;
    private IModuleLogger iModuleLogger;

    @Override
    public void init(Application context, ModuleConfig config, boolean onDebug, IModuleLogger iModuleLogger) {
        AppMethodBeat.i(4947);
        // A null argument leaves all state as it was, so saveData keeps skipping until a valid
        // init.
        if (context == null || config == null || iModuleLogger == null) {
            AppMethodBeat.o(4947);
            return;
        }
        // The flag and logger are stored before the enable check, so a disabled config still makes
        // saveData return early.
        isEnable = config.isEnable();
        this.iModuleLogger = iModuleLogger;
        if (!config.isEnable()) {
            NetworkErrorDataManager.getInstance().stop();
            AppMethodBeat.o(4947);
            return;
        }
        NetworkStatusManager.InstanceHolder.getInstance().register(context);
        NetworkErrorDataManager.getInstance().init(context, iModuleLogger, onDebug);
        NetworkErrorDataManager.getInstance().enabled = config.isEnable();
        AppMethodBeat.o(4947);
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(4948);
        NetworkErrorAntiSerializer networkErrorAntiSerializer = new NetworkErrorAntiSerializer();
        AppMethodBeat.o(4948);
        return networkErrorAntiSerializer;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession master) {
        return null;
    }

    @Override
    public void initForDebugger(Application context, IModuleLogger logger) {
        AppMethodBeat.i(4949);
        if (logger == null || context == null) {
            AppMethodBeat.o(4949);
            return;
        }
        // Debugger mode forces the data manager on but leaves isEnable and iModuleLogger
        // unchanged, so saveData still follows the last init.
        NetworkErrorDataManager.getInstance().init(context, logger, true);
        NetworkErrorDataManager.getInstance().enabled = true;
        AppMethodBeat.o(4949);
    }

    @Override
    public void release(Application context) {
        AppMethodBeat.i(4950);
        if (context == null) {
            AppMethodBeat.o(4950);
            return;
        }
        // Clearing isEnable is what stops saveData from logging; the stored logger is kept.
        isEnable = false;
        NetworkErrorDataManager.getInstance().enabled = false;
        NetworkErrorDataManager.getInstance().stop();
        AppMethodBeat.o(4950);
    }

    @Override
    public void saveData(Map<String, Object> map) {
        AppMethodBeat.i(4951);
        if (map == null || map.size() == 0) {
            AppMethodBeat.o(4951);
            return;
        }
        try {
            // A cast throws if a key holds another type, and unboxing a missing ipType or code
            // throws a NullPointerException. Both are caught below and nothing is logged.
            String url = (String) map.get("url");
            int ipType = (int) map.get("ipType");
            int code = (int) map.get("code");
            String exception = (String) map.get("errorMessage");
            // A zero code or an empty url gives nothing to record, so the call ends here.
            if (code == 0 || TextUtils.isEmpty(url)) {
                AppMethodBeat.o(4951);
                return;
            }
            List<NetworkErrorModel> net_error_data = new ArrayList<>();
            // Success needs both an empty error message and a code under 400. Code 200 with no
            // message gives successNum 1 and an empty error list, while code 404 goes to the error
            // branch.
            if (TextUtils.isEmpty(exception) && code < 400) {
                //成功请求
                List<ErrorType> errorTypes = new ArrayList<>();
                NetworkErrorModel networkErrorModel = new NetworkErrorModel();
                networkErrorModel.domain = url;
                networkErrorModel.service = "path";
                networkErrorModel.protocol = "socket";
                networkErrorModel.ipType = ipType;
                networkErrorModel.successNum = 1;
                networkErrorModel.errorNum = 0;
                networkErrorModel.errorTypes = errorTypes;
                net_error_data.add(networkErrorModel);
            } else {
                ErrorType errorType = new ErrorType();
                // The message wins over the code. Code 200 with message "timeout" records error
                // "timeout", and code 503 with no message records error "503".
                if (!TextUtils.isEmpty(exception)) {
                    errorType.error = exception;
                } else {
                    errorType.error = String.valueOf(code);
                }
                errorType.num = 1;
                List<ErrorType> errorTypes = new ArrayList<>();
                errorTypes.add(errorType);
                NetworkErrorModel networkErrorModel = new NetworkErrorModel();
                networkErrorModel.domain = url;
                networkErrorModel.service = "path";
                networkErrorModel.protocol = "socket";
                networkErrorModel.ipType = ipType;
                networkErrorModel.successNum = 0;
                networkErrorModel.errorNum = 1;
                networkErrorModel.errorTypes = errorTypes;
                net_error_data.add(networkErrorModel);
            }

            NetDataModel netDataModel = new NetDataModel();
            netDataModel.net_error_data = net_error_data;
            // Start and end are both stamped at the current time, framing a single event.
            netDataModel.timeStart = System.currentTimeMillis();
            netDataModel.timeEnd = System.currentTimeMillis();
            Gson gson = new Gson();
            String json = gson.toJson(netDataModel);
            NetworkErrorDataManager.UploadModel uploadModel = new NetworkErrorDataManager.UploadModel(json);
            // Only a module enabled by init, with its logger set, reaches the log call.
            if (!isEnable || iModuleLogger == null) {
                AppMethodBeat.o(4951);
                return;
            }
            iModuleLogger.log(MODULE_NAME, "apm", MODULE_NAME, uploadModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(4951);
    }
}
