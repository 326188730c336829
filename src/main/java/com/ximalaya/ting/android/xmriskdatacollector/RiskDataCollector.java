package com.ximalaya.ting.android.xmriskdatacollector;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmriskdatacollector.database.UploadDbHelper;
import com.ximalaya.ting.android.xmriskdatacollector.util.EncryptUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.RequestUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.RiskDataMmkv;
import com.ximalaya.ting.android.xmriskdatacollector.util.RiskDataUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.SystemUtils;
import com.ximalaya.ting.android.xmutil.lifecycle.AppHelper;
import com.ximalaya.ting.android.xmutil.lifecycle.AppStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton that uploads static and dynamic data and retries failed uploads from a database. After
 * init, all upload work runs on one background HandlerThread, so uploads never overlap.
 */
public class RiskDataCollector {
    private static final String TAG = RiskDataCollector.class.getSimpleName();

    private static final String RISK_COLLECTOR_SWITCH = "riskdata_collector_switch";

    private static final String RISK_UPLOAD_PERIOD = "risk_upload_period";

    private static final String RISK_STATIC_UPLOAD_PERIOD = "risk_static_upload_period";

    private static final String RISK_APPS_UPLOAD_PERIOD = "risk_apps_upload_period";

    private UploadDbHelper dbHelper;


    /**
     * Registered once, because the holder creates a single instance. The foreground flag it keeps
     * decides whether the 5-minute tick uploads anything.
     */
    private RiskDataCollector() {
        AppHelper.addAppStateListener(new AppStateListener() {
            @Override
            public void onForeground(Intent intent) {
                setAppFrontground(true);
            }

            @Override
            public void onBackground(Intent intent) {
                setAppFrontground(false);
            }
        });
    }

    private RiskDataConfig riskDataConfig;

    public RiskDataConfig getRiskDataConfig() {
        return riskDataConfig;
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialisation makes
     * that creation thread-safe.
     */
    static class SingleHolder {
        public static RiskDataCollector instance = new RiskDataCollector();

        private SingleHolder() {}
    }

    public static RiskDataCollector getInstance() {
        return SingleHolder.instance;
    }

    /**
     * 每60分钟上传一次
     */
    private long riskUploadPeriod = 60 * 60 * 1000;

    /**
     * 每24小时上传一次，本地会判断当天是否上传过了
     */
    private long staticUploadPeriodDay = 24L * 60 * 60 * 1000;

    /**
     * 间隔3天一次上传
     */
    private long appsUploadPeriodDay = 3L * 24 * 60 * 60 * 1000;

    /**
     * Volatile because app-state callbacks write it and the worker thread reads it.
     */
    private volatile boolean isAppFrontground = true;

    private static final int APPS_UPLOAD_DAY = 3;

    private static final int DYMIC_UPLOAD_MINUTE = 60;

    private static final int STATIC_UPLOAD_DAY = 1;

    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Becomes true on the first dynamic attempt that passes the hourly check. From then on, every
     * foreground or background switch asks for another dynamic upload.
     */
    private volatile boolean isUploadDymicMore = false;

    /**
     * 加载本地上传参数配置
     */
    private void loadConfig() {
        // Units are minutes for the dynamic period and days for the static and apps periods. The
        // stored values come from updateConfig.
        int uploadPeriod = RiskDataMmkv.getInstance().getInteger(RISK_UPLOAD_PERIOD, DYMIC_UPLOAD_MINUTE);
        int staticUploadPeriod = RiskDataMmkv.getInstance().getInteger(RISK_STATIC_UPLOAD_PERIOD, STATIC_UPLOAD_DAY);
        int appsUploadPeriod = RiskDataMmkv.getInstance().getInteger(RISK_APPS_UPLOAD_PERIOD, APPS_UPLOAD_DAY);
        int riskdataSwitch = RiskDataMmkv.getInstance().getInteger(RISK_COLLECTOR_SWITCH, 1);
        // Floor of 60 minutes, so a stored 30 becomes 60.
        if (uploadPeriod <= DYMIC_UPLOAD_MINUTE) {
            uploadPeriod = DYMIC_UPLOAD_MINUTE;
        }

        // Floor of 3 days, so a stored 1 becomes 3.
        if (appsUploadPeriod < APPS_UPLOAD_DAY) {
            appsUploadPeriod = APPS_UPLOAD_DAY;
        }

        // Any positive day count is kept; zero or negative falls back to 1 day.
        if (staticUploadPeriod <= 0) {
            staticUploadPeriod = STATIC_UPLOAD_DAY;
        }

        // The long multiplier keeps the product out of int overflow: 2 days gives 172,800,000 ms.
        this.staticUploadPeriodDay = staticUploadPeriod * 24L * 60 * 60 * 1000;

        this.appsUploadPeriodDay = appsUploadPeriod * 24L * 60 * 60 * 1000;

        // 90 minutes gives 5,400,000 ms.
        this.riskUploadPeriod = uploadPeriod * 60L * 1000;

        // Any positive value opens uploading and zero or negative closes it. The default of 1
        // means uploading is open when nothing is stored.
        riskDataConfig.isOpen = riskdataSwitch > 0 ? true : false;

    }

    /**
     * 更新频控
     */
    public void updateConfig() {
        // Before init there is no worker thread, so the update is dropped, not queued.
        if (innerHandler == null) {
            return;
        }
        innerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Values are only persisted here. They take effect at the next loadConfig, which
                // is the next 5-minute tick or init.
                if (riskDataConfig == null || riskDataConfig.riskDataCallback == null) {
                    return;
                }
                int uploadPeriod = riskDataConfig.riskDataCallback.getConfig(RISK_UPLOAD_PERIOD, DYMIC_UPLOAD_MINUTE);
                int staticUploadPeriod = riskDataConfig.riskDataCallback.getConfig(RISK_STATIC_UPLOAD_PERIOD, STATIC_UPLOAD_DAY);
                int appsUploadPeriod = riskDataConfig.riskDataCallback.getConfig(RISK_APPS_UPLOAD_PERIOD, APPS_UPLOAD_DAY);
                int riskdataSwitch = riskDataConfig.riskDataCallback.getConfig(RISK_COLLECTOR_SWITCH, 1);
                RiskDataMmkv.getInstance().setInteger(RISK_UPLOAD_PERIOD, uploadPeriod);
                RiskDataMmkv.getInstance().setInteger(RISK_STATIC_UPLOAD_PERIOD, staticUploadPeriod);
                RiskDataMmkv.getInstance().setInteger(RISK_APPS_UPLOAD_PERIOD, appsUploadPeriod);
                RiskDataMmkv.getInstance().setInteger(RISK_COLLECTOR_SWITCH, riskdataSwitch);
            }
        });
    }

    public long getStaticUploadPeriodDay() {
        return staticUploadPeriodDay;
    }

    public long getAppsUploadPeriodDay() {
        return appsUploadPeriodDay;
    }

    public long getRiskUploadPeriod() {
        return riskUploadPeriod;
    }

    private InnerHandler innerHandler;

    private static final int EVENT_UPLOAD_STATIC = 0x1001;//上传静态信息

    private static final int EVENT_UPLOAD_DYMATIC = 0x1002;//上传动态信息

    private static final int EVENT_UPLOAD_FROM_DB = 0x1003;//从数据库上传

    class InnerHandler extends Handler {

        public InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_UPLOAD_STATIC://上传静态信息---每天一次，本地数据对比防止频繁上传
                    uploadStaticParameters(riskDataConfig);
                    break;
                case EVENT_UPLOAD_DYMATIC://上传动态埋点
                    uploadDymicParameters(riskDataConfig);
                    break;
                case EVENT_UPLOAD_FROM_DB://上传数据库中保存的数据
                    uploadDataFromDb(riskDataConfig);
                    break;
            }
        }
    }

    private static final long DELAY_UPLOAD_TIME = 10 * 1000;

    /**
     * 初始化
     */
    public void init(RiskDataConfig riskDataConfig) {
        // riskDataConfig must be assigned before loadConfig, which writes isOpen into it.
        dbHelper = new UploadDbHelper(SystemUtils.getApplication());
        this.riskDataConfig = riskDataConfig;
        loadConfig();

        // On re-init, the pending tick is removed and the old looper stopped, so only one polling
        // chain runs.
        if (innerHandler != null) {
            innerHandler.removeCallbacks(runnable);
            innerHandler.getLooper().quit();
        }

        //后台线程
        HandlerThread handlerThread = new HandlerThread("riskdata_work_thread");
        handlerThread.start();
        innerHandler = new InnerHandler(handlerThread.getLooper());
        //开启5分钟轮询任务
        startPeriod();

        //首次启动延迟10s后把静态数据上传
        innerHandler.sendEmptyMessageDelayed(EVENT_UPLOAD_STATIC, DELAY_UPLOAD_TIME);
        //首次启动延迟10s后把动态数据上传
        innerHandler.sendEmptyMessageDelayed(EVENT_UPLOAD_DYMATIC, DELAY_UPLOAD_TIME);

    }

    /**
     * 从数据库上传
     */
    private void postMessageUploadFromDb() {
        // No null check; this is only reached on the worker thread after init.
        innerHandler.sendEmptyMessage(EVENT_UPLOAD_FROM_DB);
    }

    /**
     * 设置切前后台
     */
    private void setAppFrontground(boolean isFrontground) {
        isAppFrontground = isFrontground;
        // A delay of 0 sends at once. The hourly check in uploadDymicParameters still limits real
        // uploads.
        if (isUploadDymicMore && innerHandler != null) {
            innerHandler.sendEmptyMessageDelayed(EVENT_UPLOAD_DYMATIC, 0);
        }
    }

    /**
     * 间隔5分钟轮寻检查一次
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //加载配置
            loadConfig();
            onAction();
        }
    };

    private void startPeriod() {
        if (innerHandler != null && runnable != null) {
            // The delay is a fixed 5 minutes, not riskUploadPeriod; how often data actually goes
            // out is left to the RiskDataUtils checks.
            innerHandler.postDelayed(runnable, 1000L * 60 * 5);
        }
    }

    /**
     * 计时任务
     */
    private void onAction() {
        // In the background the tick uploads nothing but still reschedules. Exceptions are caught
        // so that one failure does not end the chain.
        if (isAppFrontground) { //前台
            try {
                uploadStaticParameters(riskDataConfig);
                uploadDymicParameters(riskDataConfig);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        startPeriod();
    }

    /**
     * 静态数据上传
     */
    private static void uploadStaticParameters(RiskDataConfig riskDataConfig) {
        // A null config skips only the switch check.
        if (riskDataConfig != null) {
            if (!riskDataConfig.isOpen) {
                return;
            }
        }
        boolean isUpLoaded = RiskDataUtils.hasUploadedToday();
        if (isUpLoaded) {
            return;
        }
        //获取静态参数
        Map<String, String> staticDatas = RiskDataUtils.getStaticParameters(riskDataConfig);
        //获取所有未上传的事件---静态分析
        String finalData = RiskDataUtils.getAllEvents(riskDataConfig, staticDatas, false);
        // These keys are removed after finalData is built, so they are still sent but left out of
        // the comparison snapshot. A change in them alone does not count as new data.
        staticDatas.remove("Cookie");
        staticDatas.remove("totalspace");
        Gson gson = new Gson();
        String savedString = gson.toJson(staticDatas);
        // When the data is unchanged, nothing is sent and the day is not marked as uploaded.
        if (RiskDataUtils.isSameAsLast(savedString)) {
            return;
        }
        // When the callback returns true it has handled the upload; the day mark and snapshot are
        // not recorded on this path.
        if (riskDataConfig.riskDataCallback != null && riskDataConfig.riskDataCallback.uploadData(finalData)) {
            return;
        }
        // Only success marks the day and saves the snapshot. On failure the encoded payload goes
        // to the database and the next tick tries again.
        boolean isUploadSuccess = RequestUtils.request(finalData, riskDataConfig);
        if (isUploadSuccess) {
            RiskDataUtils.setHasUploaded();
            RiskDataUtils.saveStaticParameter(savedString);
        } else {
            //上传失败保存到数据库
            getInstance().dbHelper.saveData(EncryptUtils.encodeData(finalData), "");
        }
    }

    /**
     * 动态数据上传
     */
    private static void uploadDymicParameters(RiskDataConfig riskDataConfig) {
        if (riskDataConfig != null) {
            if (!riskDataConfig.isOpen) {
                return;
            }
        }
        boolean isUpLoaded = RiskDataUtils.hasUploadDymicPerHour();
        if (isUpLoaded) {
            return;
        }
        try {
            // Set before sending, so later app-state switches trigger more dynamic attempts.
            getInstance().isUploadDymicMore = true;
            List<Map<String, String>> allParameters = new ArrayList<>();
            Map<String, String> dymicDatas = RiskDataUtils.getDynamicParameters(riskDataConfig);
            allParameters.add(dymicDatas);
            String finalDataDymic = RiskDataUtils.getAllEvents(riskDataConfig, allParameters, true);
            if (riskDataConfig.riskDataCallback != null && riskDataConfig.riskDataCallback.uploadData(finalDataDymic)) {
                return;
            }
            boolean isUploadSuccess = RequestUtils.request(finalDataDymic, riskDataConfig);
            if (!isUploadSuccess) {
                //上传失败保存到数据库
                getInstance().dbHelper.saveData(EncryptUtils.encodeData(finalDataDymic), "");
            }
            // Queues a database flush to run after the current message on the same thread. The
            // callback path returns before reaching this.
            getInstance().postMessageUploadFromDb();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void uploadDataFromDb(RiskDataConfig riskDataConfig) {
        // At most 3 rows per flush.
        List<UploadDbHelper.UploadEntity> allEntities = getInstance().dbHelper.getWithLimit(APPS_UPLOAD_DAY);
        if (allEntities == null || allEntities.isEmpty()) {
            return;
        }
        for (UploadDbHelper.UploadEntity entity : allEntities) {
            RequestUtils.request(EncryptUtils.decodeData(entity.getData()), riskDataConfig);
            // Each row is removed whatever the request returned, so a failed retry is not stored
            // again.
            getInstance().dbHelper.removeDataById(entity.getId());
        }
    }

}
