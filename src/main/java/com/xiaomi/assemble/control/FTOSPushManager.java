/*
 * Connects the app to PushClient: register and unregister turn push on or off after checking
 * device support, and each call reports back through its own FTPSPushActionListener. A result of 0
 * stops any pending retry and uploads the registration id through FTOSPushHelper. Bind failures
 * with codes 10000, 1003, 1005 or 102 schedule another register on the shared RetryWorker when the
 * network is up. When it is down, they mark that a register is still needed.
 */
package com.xiaomi.assemble.control;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.AbstractPushManager;
import com.xiaomi.mipush.sdk.Constants;
import com.xiaomi.mipush.sdk.FTOSPushHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FTOSPushManager implements AbstractPushManager {
    private static final String TAG = FTOSPushManager.class.getSimpleName();

    private Context mContext;
    private FTPSPushActionListener mFTOSPushBindListener;
    private FTPSPushActionListener mFTOSPushUnBindListener;
    private RetryWorker mRetryWorker = null;

    /**
     * FTOSPushManager constructor
     *
     * @param context context
     */
    private FTOSPushManager(Context context) {
        mContext = context;
        // Initialization runs before register or unregister can call turnOnPush or turnOffPush.
        PushClient.getInstance(mContext.getApplicationContext()).initialize();
        // The action string stored in each listener decides whether a failure leads to a retry.
        mFTOSPushBindListener = new FTPSPushActionListener(new WeakReference<>(this), "bind");
        mFTOSPushUnBindListener = new FTPSPushActionListener(new WeakReference<>(this), "unbind");
    }

    /**
     * create FTOSPushManager instance
     *
     * @param context context
     * @return FTOSPushManager
     */
    public static FTOSPushManager newInstance(Context context) {
        return new FTOSPushManager(context);
    }

    @Override
    public void register() {
        if (!isSupportPush(mContext)) {
            Log.w(TAG, "Assemble vivo push register failed. cause system not support");
            return;
        }
        PushClient.getInstance(mContext.getApplicationContext()).turnOnPush(mFTOSPushBindListener);
    }

    @Override
    public void unregister() {
        if (!isSupportPush(mContext)) {
            Log.w(TAG, "Assemble vivo push unregister failed. cause system not support");
            return;
        }
        PushClient.getInstance(mContext.getApplicationContext()).turnOffPush(mFTOSPushUnBindListener);
    }

    /**
     * 判断推送服务是否可以使用
     *
     * @param context context
     * @return Is Support? true: false
     */
    public static boolean isSupportPush(Context context) {
        return PushClient.getInstance(context.getApplicationContext()).isSupport();
    }

    /**
     * Reached only from the bind listener's failure path. With network, the RetryWorker is built
     * on first use and each call schedules one more delayed register. Without network,
     * FTOSPushHelper is told that a register is still pending.
     */
    private void retryRegister(Context c) {
        if (!isSupportPush(mContext)) {
            Log.w(TAG, "Assemble vivo push failed. cause system not support");
            return;
        }
        if (FTOSPushHelper.hasNetwork(c)) {
            if (mRetryWorker == null) {
                mRetryWorker = new RetryWorker(Constants.ASSEMBLE_PUSH_RETRY_DELAY, new Runnable() {
                    @Override
                    public void run() {
                        FTOSPushManager.this.register();
                    }
                });
            }
            mRetryWorker.retry();
        } else {
            FTOSPushHelper.setNeedRegister(true);
        }
    }

    /**
     * Reached on result 0 for bind and unbind alike. Retries are cleared first so a queued
     * register does not fire after success. Only a nonempty regId is uploaded.
     */
    private void registerSuccess() {
        stopRetry();

        String regId = PushClient.getInstance(mContext).getRegId();
        Log.i(TAG, "vivo push onReceiveRegId regId = " + regId);
        if (!TextUtils.isEmpty(regId)) {
            FTOSPushHelper.uploadToken(mContext, regId);
        }
    }

    private void stopRetry() {
        if (mRetryWorker != null) {
            mRetryWorker.stopRetry();
        }
        // Cleared even when no RetryWorker exists, because retryRegister may have set it while
        // offline.
        FTOSPushHelper.setNeedRegister(false);
    }

    //用来计算重试的
    static class RetryWorker {
        /**
         * Delays in milliseconds, indexed by mCurrentCount. The length caps the retries; for
         * example, three intervals allow at most three delayed register calls.
         */
        private int[] mIntervals;
        /**
         * Volatile because stopRetry can run on another thread while the executor thread reads the
         * flag before and after sleeping.
         */
        private volatile boolean mStopFlag;
        private int mCurrentCount = 0;
        private int mMaxRetryCount;
        private Executor mExecutor;
        private Runnable mDoTryRunnable;

        private RetryWorker(int[] retryIntervals, Runnable doTry) {
            mStopFlag = false;

            if (retryIntervals == null || retryIntervals.length <= 0) {
                throw new IllegalArgumentException("参数传入出错！");
            }
            mMaxRetryCount = retryIntervals.length;
            mIntervals = retryIntervals;
            mDoTryRunnable = doTry;

            // One thread runs queued attempts in order, so their sleeps never overlap.
            mExecutor = Executors.newSingleThreadExecutor();
        }

        public boolean isStop() {
            return mStopFlag;
        }

        /**
         * Queues at most one attempt per call. The attempt sleeps mIntervals[mCurrentCount], runs
         * the register, then advances the count, so repeated failures walk through the intervals:
         * with delays {a, b}, the first failure waits a and the second waits b. Re-checking the
         * flag after the sleep drops the attempt if stopRetry ran meanwhile.
         */
        private void retry() {
            mStopFlag = false;
            if (mCurrentCount < mMaxRetryCount && !mStopFlag) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "第" + mCurrentCount + "次　register");

                        if (mCurrentCount < mMaxRetryCount && !mStopFlag) {
                            try {
                                Thread.sleep(mIntervals[mCurrentCount]);
                            } catch (InterruptedException ignore) {
                            }
                            if (mDoTryRunnable != null && !mStopFlag) {
                                mDoTryRunnable.run();
                                mCurrentCount++;
                            }
                        } else {
                            Log.v(TAG, "重试未能成功，但已达到最大重试次数.");
                        }
                    }
                });
            }
        }

        private void stopRetry() {
            mStopFlag = true;
            // Resetting the count makes a later failure start again from the first interval.
            mCurrentCount = 0;
        }
    }

    class FTPSPushActionListener implements IPushActionListener {
        private WeakReference<FTOSPushManager> mWeakPushManager;
        /**
         * Either "bind" or "unbind", as set in the outer constructor. Only "bind" leads to
         * retries.
         */
        private String action;

        public FTPSPushActionListener(WeakReference<FTOSPushManager> weakPushManager, String action) {
            this.mWeakPushManager = weakPushManager;
            this.action = action;
        }

        /**
         * vivo推送方法回调返回码：
         * 0 成功 bind,unbind都是返回0 表示成功
         * 10000 其他错误
         * 101 绑定失败（参数错误）
         * 102 绑定失败（频率过快，一分钟3次，一天10次）
         * 103 要绑定的参数与已绑定的重复
         * 1001 未初始化
         * 1002 连接异常
         * 1003 连接超时
         * 1004 网络异常
         * 1005 未连接到服务端
         * 1006 网络被禁止
         *
         * @param state 结果状态码
         */
        @Override
        public void onStateChanged(int state) {
            // Any other code, such as 101, 103 or 1004, takes no action.
            switch (state) {
                case 0:
                    registerSuccess();
                    Log.i(TAG, "vivo push " + action + " success");
                    break;
                case 10000: // 其他错误
                case 1003:  // 连接超时
                case 1005:  // 未连接到服务端
                    if ("bind".equals(action)) {
                        retryRegister(mWeakPushManager.get().mContext);
                    }
                    break;
                case 102: // 绑定失败（频率过快）
                    // Rate-limit failures re-initialize PushClient before retrying. The retry then
                    // waits the next interval from RetryWorker.
                    PushClient.getInstance(mContext.getApplicationContext()).initialize();
                    if ("bind".equals(action)) {
                        retryRegister(mWeakPushManager.get().mContext);
                    }
                    break;
            }
        }
    }
}
