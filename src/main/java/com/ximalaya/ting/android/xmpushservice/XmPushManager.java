/*
 * Holds the process-wide push state: config, HTTP client, app-side handler and receiver factory,
 * plus the last bound ids. The host app calls setParams before init; init needs READ_PHONE_STATE
 * and starts MiPush registration once, in the background. The registration result comes back
 * through DelegatePushReceiver and BindTask to bindApp, which posts a signed form to the bind URL
 * and keeps the ids so updateUid can bind again. pushReceive and pushClick make blocking GET calls
 * to the statistics endpoints, and genSignature signs parameters using the supplier's shared
 * values.
 */
package com.ximalaya.ting.android.xmpushservice;

import android.Manifest;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.huawei.hms.support.api.push.PushEventReceiver;
import com.xiaomi.assemble.control.COSPushManager;
import com.xiaomi.assemble.control.FTOSPushMessageReceiver;
import com.xiaomi.assemble.control.HmsPushReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushConfiguration;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmpushservice.internal.SignatureUtil;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmpushservice.model.PushStat;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class XmPushManager {
    private static final String TAG = "XmPushManager";

    /**
     * Created lazily inside getInstance under the class lock.
     */
    private static XmPushManager mInstance;
    /**
     * Set only after the permission check passes in init, so later init calls skip registration.
     */
    private static volatile boolean mHasInit = false;
    private OkHttpClient mOkHttpClient;
    /**
     * mRegId, mThirdSdkBrand and mThirdSdkToken hold the last values sent by bindApp, so updateUid
     * can resend them with a new uid.
     */
    private volatile String mRegId;
    private volatile String mThirdSdkBrand;
    private volatile String mThirdSdkToken;
    private volatile XmPushInitConfig mInitConfig;
    private IPushParamsSupplier mPushParamsSupplier;
    private IPushMessageHandler mPushEventHandler;
    private IPushMessageReceiverFactory mPushMessageReceiverFactory;

    private XmPushManager() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static XmPushManager getInstance() {
        AppMethodBeat.i(28341);
        if (mInstance == null) {
            synchronized (XmPushManager.class) {
                if (mInstance == null) {
                    mInstance = new XmPushManager();
                }
            }
        }
        AppMethodBeat.o(28341);
        return mInstance;
    }

    public boolean hasInit() {
        return mHasInit;
    }

    /**
     * Each call registers three new receiver instances on the given context, so calling it twice
     * registers each action twice.
     */
    public void registerReceiver(Context androidContext) {
        AppMethodBeat.i(28342);
        IntentFilter tIntentFilter2 = new IntentFilter();
        tIntentFilter2.addAction("com.huawei.android.push.intent.REGISTRATION");
        tIntentFilter2.addAction("com.huawei.android.push.intent.RECEIVE");
        tIntentFilter2.addAction("com.huawei.android.push.intent.CLICK");
        tIntentFilter2.addAction("com.huawei.intent.action.PUSH_STATE");
        androidContext.registerReceiver(new HmsPushReceiver(), tIntentFilter2);

        IntentFilter tIntentFilter3 = new IntentFilter();
        tIntentFilter3.addAction("com.huawei.intent.action.PUSH");
        androidContext.registerReceiver(new PushEventReceiver(), tIntentFilter3);

        IntentFilter tIntentFilter4 = new IntentFilter();
        tIntentFilter4.addAction("com.vivo.pushclient.action.RECEIVE");
        androidContext.registerReceiver(new FTOSPushMessageReceiver(), tIntentFilter4);
        AppMethodBeat.o(28342);
    }

    /**
     * Must run before init, which does nothing while the config is null; bindApp, pushReceive,
     * pushClick and updateUid read the same config object.
     */
    public void setParams(XmPushInitConfig initConfig, IPushParamsSupplier pushCommonParamsFactory) {
        mInitConfig = initConfig;
        mPushParamsSupplier = pushCommonParamsFactory;
    }

    /**
     * Stores the HTTP client and vendor keys even when permission is missing; mHasInit stays false
     * in that case, so a later call after the grant can still register.
     */
    public void init(final Context context, OkHttpClient client) {
        AppMethodBeat.i(28343);
        if (mInitConfig == null) {
            AppMethodBeat.o(28343);
            return;
        }
        mOkHttpClient = client;
        // Copied into static fields before the permission check, so these keys are set even when
        // registration is skipped.
        COSPushManager.mAppKey = mInitConfig.oppoAppKey;
        COSPushManager.mAppSecret = mInitConfig.oppoAppSecret;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            AppMethodBeat.o(28343);
            return;
        }
        if (!mHasInit) {
            mHasInit = true;
            PushStat.init(context);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    AppMethodBeat.i(28398);
                    // Reads the config as it is when the task runs, which may differ from when
                    // init was called.
                    if (mInitConfig == null) {
                        AppMethodBeat.o(28398);
                        return null;
                    }
                    //   初始化push推送服务
                    final PushConfiguration configuration = new PushConfiguration.PushConfigurationBuilder().openHmsPush(true).openCOSPush(true).openFTOSPush(true).build();
                    MiPushClient.registerPush(context.getApplicationContext(), String.valueOf(mInitConfig.xiaomiAppId), mInitConfig.xiaomiAppKey, configuration);
                    AppMethodBeat.o(28398);
                    return null;
                }
            }.execute();
        }
        AppMethodBeat.o(28343);
    }

    public void setPushMessageHandler(IPushMessageHandler messageHandler) {
        mPushEventHandler = messageHandler;
    }

    IPushMessageHandler getPushMessageHandler() {
        return mPushEventHandler;
    }

    public void registerPushMessageReceiverFactory(IPushMessageReceiverFactory receiverFactory) {
        mPushMessageReceiverFactory = receiverFactory;
    }

    IPushMessageReceiverFactory getPushMessageReceiverFactory() {
        return mPushMessageReceiverFactory;
    }

    XmPushInitConfig getInitConfig() {
        return mInitConfig;
    }

    /**
     * Returns the id stored by DelegatePushReceiver after a successful registration, or "" when
     * none has been stored.
     */
    public String getRegId(Context context) {
        AppMethodBeat.i(28344);
        final SharedPreferences localSharedPreferences = context.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
        String id = localSharedPreferences.getString("register_id", "");
        AppMethodBeat.o(28344);
        return id;
    }

    /**
     * Saves the ids for updateUid, builds a signed form from the config, and posts it
     * asynchronously; the reply is only logged.
     */
    void bindApp(Context context, String regId, String brand, String token) {
        AppMethodBeat.i(28345);
        this.mRegId = regId;
        this.mThirdSdkBrand = brand;
        this.mThirdSdkToken = token;
        OkHttpClient client = getHTTPClient();
        ArrayMap<String, String> simpleParams = new ArrayMap<>();
        simpleParams.put("regId", regId);
        // Optional config fields go into the request only when non-null; regId is added even when
        // null.
        if (mInitConfig.deviceToken != null) {
            simpleParams.put("deviceId", mInitConfig.deviceToken);
        }
        if (mInitConfig.version != null) {
            simpleParams.put("version", mInitConfig.version);
        }
        if (mInitConfig.packageName != null) {
            simpleParams.put("bundleId", mInitConfig.packageName);
        }
        if (mInitConfig.channel != null) {
            simpleParams.put("channel", mInitConfig.channel);
        }
        if (mInitConfig.manufacturer != null) {
            simpleParams.put("manufacturer", mInitConfig.manufacturer);
        }

        // These three fields are always sent; isOpenPush appears as the text true or false.
        simpleParams.put("isOpenPush", String.valueOf(mInitConfig.isOpenPush));
        simpleParams.put("deviceType", "2");
        simpleParams.put("pushProvider", "xiaomi");
        // 小米sdk兼容
        if (!(TextUtils.isEmpty(brand) || TextUtils.isEmpty(token))) {
            simpleParams.put("refPushProvider", brand);
            simpleParams.put("refToken", token);
        }
        // A uid of 0 or less is left out, so requests before login carry no uid.
        if (mInitConfig.uid > 0) {
            simpleParams.put("uid", String.valueOf(mInitConfig.uid));
        }
        // The signature is computed before it is added, so it does not sign itself; it covers
        // every entry added above.
        String sign = EncryptUtil.getInstance().computeSignature(simpleParams);
        simpleParams.put("signature", sign);

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        for (Map.Entry<String, String> p : simpleParams.entrySet()) {
            // Null values, such as a null regId, are skipped in the form body, though they were
            // still in the map that was signed.
            if (p.getValue() != null) {
                formBodyBuilder.add(p.getKey(), p.getValue());
            }
        }
        String url = XmPushUrlConstants.getBindUrl(mInitConfig.envType);
        Request.Builder headerBuilder = new Request.Builder();
        // Headers are added to headerBuilder in place; the returned builder is not used here.
        if (mPushParamsSupplier != null) {
            mPushParamsSupplier.addCommonHeader(headerBuilder, url);
        }
        Request headerRequest = headerBuilder.url(url)
                .method("POST", formBodyBuilder.build()).build();
        // enqueue runs the call on the client's threads, so bindApp returns at once; failures are
        // only logged and not retried.
        client.newCall(headerRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppMethodBeat.i(28404);
                Logger.log(TAG, "bindApp failure: " + e);
                AppMethodBeat.o(28404);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                AppMethodBeat.i(28405);
                ResponseBody body = response.body();
                // string() reads and closes the body, so the body can be read only once.
                Logger.log(TAG, "bindApp response: " + (body != null ? body.string() : "response is null"));
                AppMethodBeat.o(28405);
            }
        });
        AppMethodBeat.o(28345);
    }

    /*
     * {"ret":0,"msg":"message","did":99,"alv":66}
     * 参数名	描述	类型	是否必传
        sch	push消息	String	是
        extra	扩展通用字段	String	否
        sign	签名	String	是
        mid	消息id	String	是
        isJpush	是否是jpush	String	
     */
    public JSONObject pushReceive(Map<String, String> params) {
        // execute blocks the calling thread, so callers must be off the main thread; null comes
        // back when the config is missing or when the request, body or JSON parsing fails.
        AppMethodBeat.i(28346);
        if (mInitConfig == null) {
            AppMethodBeat.o(28346);
            return null;
        }
        // Query parameters are appended before the headers are built, so addCommonHeader sees the
        // full URL.
        String url = XmPushUrlConstants.getUrlWithParams(
                XmPushUrlConstants.pushReceive(mInitConfig.envType), params);
        Request.Builder builder = new Request.Builder().url(url);
        if (mPushParamsSupplier != null) {
            // Unlike bindApp, the builder that addCommonHeader returns replaces the original one.
            builder = mPushParamsSupplier.addCommonHeader(builder, url);
        }
        Request request = builder.build();
        JSONObject result = null;
        try {
            Response response = getHTTPClient().newCall(request).execute();
            String bodyString = response.body().string();
            result = new JSONObject(bodyString);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(28346);
            return null;
        }
        AppMethodBeat.o(28346);
        return result;
    }

    /**
     * Same flow as pushReceive, sent to the click endpoint; blocking, and returns null on a
     * missing config or any failure.
     */
    public JSONObject pushClick(Map<String, String> params) {
        AppMethodBeat.i(28347);
        if (mInitConfig == null) {
            AppMethodBeat.o(28347);
            return null;
        }
        String url = XmPushUrlConstants.getUrlWithParams(
                XmPushUrlConstants.pushClick(mInitConfig.envType), params);
        Request.Builder builder = new Request.Builder().url(url);
        if (mPushParamsSupplier != null) {
            builder = mPushParamsSupplier.addCommonHeader(builder, url);
        }
        Request request = builder.build();
        JSONObject result = null;
        try {
            Response response = getHTTPClient().newCall(request).execute();
            String bodyString = response.body().string();
            result = new JSONObject(bodyString);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(28347);
            return null;
        }
        AppMethodBeat.o(28347);
        return result;
    }

    /**
     * The uid is written into the shared config, so later binds include it; a new bind starts only
     * if bindApp already ran in this process, because mRegId is not loaded from preferences.
     */
    public void updateUid(Context context, long uid) {
        AppMethodBeat.i(28348);
        if (mInitConfig == null) {
            AppMethodBeat.o(28348);
            return;
        }
        mInitConfig.uid = uid;
        if (!TextUtils.isEmpty(mRegId)) {
            bindApp(context, mRegId, mThirdSdkBrand, mThirdSdkToken);
        }
        AppMethodBeat.o(28348);
    }

    /**
     * Falls back to a default client when init never stored one or stored null.
     */
    private OkHttpClient getHTTPClient() {
        AppMethodBeat.i(28349);
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient();
        }
        OkHttpClient client = mOkHttpClient;
        AppMethodBeat.o(28349);
        return client;
    }

    /**
     * Returns "" when no supplier is set; otherwise SignatureUtil combines the supplier's shared
     * parameters with the given ones.
     */
    public String genSignature(Context context, Map<String, String> params) {
        AppMethodBeat.i(28350);
        if (mPushParamsSupplier == null) {
            AppMethodBeat.o(28350);
            return "";
        }
        String signature = SignatureUtil.genSignature(context, mPushParamsSupplier.getSignatureCommonParams(), params);
        AppMethodBeat.o(28350);
        return signature;
    }
}
