/*
 * Runs one update check on the calling thread. It gathers the app's package name, its version and
 * the local bundle list into parameters, has ResourceEnv's checker sign them and sends them to the
 * check URL. A reply is accepted only if its signature matches one rebuilt over the reply's data.
 * The verified data is parsed into ResourceBundleInfo objects and given to the notifier's
 * notifySuccess; every other outcome calls notifyFailure and, when a message was recorded, sends a
 * checkInfo report. AppMethodBeat markers and call-site recording for the CPU monitor frame the
 * whole run.
 */
package com.ximalaya.android.resource.offline.update;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.stats.ResourceReporter;
import com.ximalaya.android.resource.offline.utils.AppVersionUtils;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.httpclient.HttpRequestClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One update check: sends the local bundle versions, verifies the signed reply, and notifies every
 * waiting listener of success or failure.
 */
public final class UpdateCheckTask implements Runnable {
    private static final JoinPoint.StaticPart ajc$tjp_0;
    /**
     * The notifier whose listeners receive the result of this check.
     */
    final ResourceUpdateNotifier this$0;

    static {
        // Id 2067 brackets the static initializer that builds the join point.
        AppMethodBeat.i(2067);
        // AspectJ join point describing the execution of run()
        Factory factory = new Factory("<Unknown>", UpdateCheckTask.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("11", "run", "com.ximalaya.android.resource.offline.b.a$1", "", "", "", "void"), 0);
        AppMethodBeat.o(2067);
    }

    public UpdateCheckTask(ResourceUpdateNotifier resourceUpdateNotifier) {
        this.this$0 = resourceUpdateNotifier;
    }

    @Override
    public final void run() {
        // Id 2066 opens here and is closed in the outer finally block.
        AppMethodBeat.i(2066);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        try {
            CallLocationRecorder.getInstance();
            // The call site is recorded before any work, so the monitor sees every run.
            CallLocationRecorder.recordCallSite(joinPoint);
            ResourceUpdateNotifier notifier = this$0;
            // Carries the failure text to the report at the end of run.
            String errorMsg = null;
            try {
                try {
                    String checkUrl = ResourceEnv.getCheckUrl();
                    Map<String, String> params = new HashMap<>();
                    // The package name and app version are sent on every check.
                    params.put("packageName", ResourceEnv.getApplication().getPackageName());
                    params.put("appVersion", AppVersionUtils.getAppVersion(ResourceEnv.getApplication()));
                    BundleManager bundleManager = BundleManager.InstanceHolder.getInstance();
                    List<ResourceBundleInfo> localBundles;
                    // With no cache or no local bundles, nativeResInfo is left out of the request.
                    if (bundleManager.cache != null) {
                        localBundles = bundleManager.cache.getAllBundles();
                    } else {
                        localBundles = null;
                    }
                    if (localBundles != null && localBundles.size() > 0) {
                        // Each entry is an object with only bundleId and version.
                        JSONArray array = new JSONArray();
                        for (ResourceBundleInfo info : localBundles) {
                            JSONObject object = new JSONObject();
                            object.put("bundleId", info.bundleId);
                            object.put("version", info.version);
                            array.put(object);
                        }
                        // The array is sent as a single JSON string parameter.
                        params.put("nativeResInfo", array.toString());
                    }
                    // Params are signed only after all of them are set. Anything added later would
                    // not be covered by sign().
                    ResourceEnv.getChecker().fillParams(params);
                    // A null header map from the connection factory is replaced by an empty one;
                    // execute() blocks until the reply arrives.
                    Response response = HttpRequestClient.getInstance().url(checkUrl)
                            .headers(ResourceEnv.getConnectionFactory().getHeaders() == null ? new HashMap() : ResourceEnv.getConnectionFactory().getHeaders())
                            .params(params).execute();
                    // Success needs a non-null response, isSuccessful() and status 200.
                    // Anything else fails with the status in the message.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        // The body can be read only once, so it is kept in content.
                        String content = response.body().string();
                        if (!TextUtils.isEmpty(content)) {
                            // A body that is not a JSON object throws here and ends in the catch
                            // below with the parser's message.
                            JSONObject object = new JSONObject(content);
                            // optString gives "" when the signature is missing, and that fails the
                            // check below.
                            String signature = object.optString("signature");
                            // A data value that is not a string makes the cast throw, and that is
                            // handled like any other failure.
                            String data = (String) object.opt("data");
                            boolean verified;
                            if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(signature)) {
                                // The signature is computed over a map holding only "data". Other
                                // fields in the reply are not covered.
                                Map<String, String> signParams = new TreeMap<>();
                                signParams.put("data", data);
                                // The checker rebuilds the signature from data alone, and it must
                                // equal the received text exactly.
                                verified = TextUtils.equals(signature, ResourceEnv.getChecker().buildSignature(signParams));
                            } else {
                                verified = false;
                            }
                            // A failed check throws. The catch below then notifies failure and
                            // reports the message.
                            if (!verified) {
                                ResourceEnv.getOfflineCache();
                                Exception exception = new Exception("signature verify failed");
                                AppMethodBeat.o(2066);
                                throw exception;
                            }
                            // Every backslash is removed before parsing. For example, {\"a\":1}
                            // becomes {"a":1}.
                            String json = data != null ? data.replace("\\", "") : data;
                            List<ResourceBundleInfo> bundles = new ArrayList<>();
                            // The unescaped data must be a JSON array; an empty array gives an
                            // empty bundle list, which is still passed to notifySuccess.
                            JSONArray array = new JSONArray(json);
                            int length = array.length();
                            // One malformed entry throws and fails the whole check, so no partial
                            // list is delivered.
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                bundles.add(new ResourceBundleInfo(jsonObject));
                            }
                            notifier.notifySuccess(bundles);
                        } else {
                            // A 200 reply with an empty body is a failure too.
                            errorMsg = "content is empty";
                            notifier.notifyFailure();
                        }
                    } else {
                        // For example, a 404 reply records "response error: 404".
                        errorMsg = response == null ? "response is null" : "response error: " + response.code();
                        notifier.notifyFailure();
                    }
                } catch (Exception e) {
                    // Any Exception from the steps above, including one thrown out of
                    // notifySuccess, ends here in notifyFailure.
                    e.printStackTrace();
                    // getMessage() can be null, and then no report is sent.
                    errorMsg = e.getMessage();
                    ResourceEnv.getOfflineCache();
                    notifier.notifyFailure();
                }
            } catch (Throwable th) {
                if (!TextUtils.isEmpty(errorMsg)) {
                    try {
                        JSONObject object = new JSONObject();
                        // Failure reports always carry code 1 and the recorded message.
                        object.put("code", 1);
                        object.put("msg", errorMsg);
                        ResourceReporter.ReporterHolder.getInstance()
                                .report("offline_resource", "checkInfo", object.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                AppMethodBeat.o(2066);
                throw th;
            }
            // Only failures set errorMsg, so a successful check sends no report.
            if (!TextUtils.isEmpty(errorMsg)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("code", 1);
                    object.put("msg", errorMsg);
                    ResourceReporter.ReporterHolder.getInstance()
                            .report("offline_resource", "checkInfo", object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // Runs on every exit, including the rethrow above.
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(2066);
        }
    }
}
