/*
 * Receives MiPush callbacks, records delivery and click statistics for notification messages, and
 * forwards every callback to a new app-side receiver built by the factory that XmPushManager
 * holds. Notification content is parsed as JSON into XmPushModel, which feeds PushStat and, for
 * clicks, a fallback URL handler. A successful registration result stores the reg id in the
 * "xm_push" preferences and starts BindTask, which reports the ids to the server through
 * XmPushManager.bindApp. Every callback brackets its work with AppMethodBeat.i and AppMethodBeat.o
 * using the same number, and each early return calls o first.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ximalaya.ting.android.xmpushservice.model.PushStat;
import com.ximalaya.ting.android.xmpushservice.model.XiaomiThirdSdkModel;
import com.ximalaya.ting.android.xmpushservice.model.XmPushModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收小米推送的消息
 */
public class DelegatePushReceiver extends PushMessageReceiver {
    private static final String TAG = "DelegatePushReceiver";
    /**
     * Upper bound, in seconds, of the random delay before a receive statistic is sent; zero or a
     * negative value sends it with no delay.
     */
    private static int pushReceiveDelay = 600; // 默认10分钟

    /**
     * Only forwards the message; if no factory is registered or it returns null, the message is
     * dropped here.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        Logger.log(TAG, "onReceivePassThroughMessage invoke: ");
        AppMethodBeat.i(28428);
        IPushMessageReceiverFactory factory = XmPushManager.getInstance().getPushMessageReceiverFactory();
        if (factory != null) {
            IXmPushReceiver receiver = factory.newPushMessageReceiver();
            if (null != receiver) {
                receiver.onReceivePassThroughMessage(context, message);
            }
        }

        AppMethodBeat.o(28428);
    }

    /**
     * The click statistic is recorded first, then the app receiver may consume the click by
     * returning true; otherwise the parsed URL goes to the registered message handler.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Logger.log(TAG, "onNotificationMessageClicked invoke: ");
        AppMethodBeat.i(28429);
        XmPushModel model = null;
        // model stays null when the content is not valid JSON or parses to null, because reading
        // model.msgId then throws and the exception is caught.
        if (message != null && message.getContent() != null) {
            try {
                Gson gson = new Gson();
                model = gson.fromJson(message.getContent(), XmPushModel.class);
                PushStat pushStat = new PushStat(context.getApplicationContext(), model.msgId, "xiaomi",
                        model.recSrc, model.recTrack);
                pushStat.statClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IPushMessageReceiverFactory factory = XmPushManager.getInstance().getPushMessageReceiverFactory();
        if (factory != null) {
            IXmPushReceiver receiver = factory.newPushMessageReceiver();
            // Returning true stops the fallback below, but the click statistic above has already
            // been sent.
            if (null != receiver && receiver.onNotificationMessageClicked(context, message)) {
                AppMethodBeat.o(28429);
                return;
            }
        }
        // Without a parsed model there is no URL, so nothing more is done.
        if (model == null) {
            AppMethodBeat.o(28429);
            return;
        }
        IPushMessageHandler handler = XmPushManager.getInstance().getPushMessageHandler();
        if (handler != null) {
            handler.handlePushMessage(model.url);
        }
        AppMethodBeat.o(28429);
    }

    /**
     * Saves a receive statistic right away and sends it after a random delay, then forwards the
     * message whether or not parsing worked.
     */
    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {
        Logger.log(TAG, "onNotificationMessageArrived invoke: ");
        AppMethodBeat.i(28430);
        if (message != null && message.getContent() != null) {
            try {
                Gson gson = new Gson();
                final XmPushModel model = gson.fromJson(message.getContent(), XmPushModel.class);
                final PushStat pushStat = new PushStat(context.getApplicationContext(), model.msgId, "xiaomi",
                        model.recSrc, model.recTrack);
                // With the default of 600, nextInt gives 0 to 599, so the delay is 1 to 600
                // seconds, which is 1000 to 600000 ms once multiplied below.
                int delaySeconds = pushReceiveDelay > 0 ? new Random().nextInt(pushReceiveDelay) + 1 : 0;
                // save runs at once on this thread; statReceive runs later on the timer's own
                // thread.
                pushStat.save();
                // A new Timer is created for each arriving message, so each message's statistic is
                // scheduled independently.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        pushStat.statReceive();
                    }
                }, delaySeconds * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        IPushMessageReceiverFactory factory = XmPushManager.getInstance().getPushMessageReceiverFactory();
        if (factory != null) {
            IXmPushReceiver receiver = factory.newPushMessageReceiver();
            if (null != receiver) {
                receiver.onNotificationMessageArrived(context, message);
            }
        }
        AppMethodBeat.o(28430);
    }

    /**
     * Command results are only forwarded; nothing is handled here.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Logger.log(TAG, "onCommandResult invoke: ");
        AppMethodBeat.i(28431);
        IPushMessageReceiverFactory factory = XmPushManager.getInstance().getPushMessageReceiverFactory();
        if (factory != null) {
            IXmPushReceiver receiver = factory.newPushMessageReceiver();
            if (null != receiver) {
                receiver.onCommandResult(context, message);
            }
        }
        AppMethodBeat.o(28431);
    }

    /**
     * The app receiver may consume the result; otherwise an alias and topic are set, and a
     * successful register command stores the reg id and starts the server bind.
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Logger.log(TAG, "onReceiveRegisterResult invoke: ");
        AppMethodBeat.i(28432);
        IPushMessageReceiverFactory factory = XmPushManager.getInstance().getPushMessageReceiverFactory();
        if (factory != null) {
            IXmPushReceiver receiver = factory.newPushMessageReceiver();
            if (null != receiver && receiver.onReceiveRegisterResult(context, message)) {
                AppMethodBeat.o(28432);
                return;
            }
        }

        // Depends on setParams having supplied the config; alias and topic are set for every
        // result that reaches this point, whatever its command or result code.
        XmPushInitConfig initConfig = XmPushManager.getInstance().getInitConfig();
        // 设置别名
        MiPushClient.setAlias(context.getApplicationContext(), initConfig.deviceToken, null);
        // 订阅主题
        MiPushClient.subscribe(context, "喜马拉雅FM", null);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are read only when present; for example, a list holding just the reg id gives
        // cmdArg1 set and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if (MiPushClient.COMMAND_REGISTER.equals(command)) {
            // A result code of 0 marks success; failed registrations store nothing and do not
            // bind.
            if (message.getResultCode() == 0) {
                // Mode 0 is private mode; XmPushManager.getRegId reads this same file and key.
                context.getSharedPreferences("xm_push", 0).edit().putString("register_id", cmdArg1).apply();
                Logger.log(TAG, "小米 reg_id XiaoMiPushReceiver XIAOMI_PUSH_REG_ID:" + cmdArg1);
                Logger.log(TAG, "xiao push third sdk info:" + cmdArg2);
                // BindTask takes the reg id and the raw third-party info JSON, and does the
                // network bind off the main thread.
                new BindTask(context).execute(cmdArg1, cmdArg2);
            }
        }
        AppMethodBeat.o(28432);
    }

    /**
     * Background task that turns the reg id and optional third-party JSON into the arguments of
     * XmPushManager.bindApp.
     */
    static class BindTask extends AsyncTask<String, Void, Integer> {
        private Context mContext;

        BindTask(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(String... params) {
            AppMethodBeat.i(28414);
            String xiaomiRegId = null;
            String thirdBrand = null;
            String thirdToken = null;
            // With null or empty params all three values stay null, yet bindApp is still called.
            if (params != null) {
                if (params.length > 0 && params[0] != null) {
                    xiaomiRegId = params[0];
                }
                if (params.length > 1 && params[1] != null) {
                    String xiaomiThirdSdkInfo = params[1];
                    try {
                        Gson gson = new Gson();
                        // A parse failure or null model leaves brand and token null; bindApp then
                        // omits both fields from the request.
                        XiaomiThirdSdkModel model = gson.fromJson(xiaomiThirdSdkInfo, XiaomiThirdSdkModel.class);
                        if (model != null) {
                            thirdBrand = model.brand;
                            thirdToken = model.token;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            XmPushManager.getInstance().bindApp(mContext, xiaomiRegId, thirdBrand, thirdToken);
            AppMethodBeat.o(28414);
            // The result is unused; the task has no post-execute step.
            return null;
        }
    }
}
