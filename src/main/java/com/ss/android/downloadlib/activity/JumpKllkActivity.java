package com.ss.android.downloadlib.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.downloadlib.addownload.AdSettings;
import com.ss.android.downloadlib.addownload.manager.DownloadEventBundle;
import com.ss.android.downloadlib.addownload.manager.ModelManager;
import com.ss.android.downloadlib.event.EventLogger;
import com.ss.android.downloadlib.report.ResultReporter;
import com.ss.android.downloadlib.util.CommonUtils;
import com.ss.android.downloadlib.util.IntentUtils;
import com.ss.android.socialbase.appdownloader.DisplayUtils;
import com.ss.android.socialbase.appdownloader.util.PackageHelper;
import com.ss.android.socialbase.appdownloader.util.StringUtils;
import com.ximalaya.ting.android.firework.FireworkAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public class JumpKllkActivity extends TTDelegateActivity {
    /**
     * Built once in the static block and passed to FireworkAgent on every onPause call.
     */
    private static final JoinPoint.StaticPart ON_PAUSE_JOIN_POINT;

    static {
        AppMethodBeat.i(19242);
        Factory factory = new Factory("JumpKllkActivity.java", JumpKllkActivity.class);
        ON_PAUSE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onPause", "com.ss.android.downloadlib.activity.JumpKllkActivity", "", "", "", "void"), 37);
        AppMethodBeat.o(19242);
    }

    @Override
    protected final void openTarget() {
        AppMethodBeat.i(19240);
        if (getIntent() == null) {
            DisplayUtils.safeFinish(this);
            AppMethodBeat.o(19240);
            return;
        }
        String packageName = getIntent().getStringExtra("p");
        long downloadId = getIntent().getLongExtra("id", 0);
        // getLongExtra returns 0 when "id" is missing, so a missing id and an explicit 0 both end
        // the activity.
        if (TextUtils.isEmpty(packageName) || downloadId == 0) {
            DisplayUtils.safeFinish(this);
            AppMethodBeat.o(19240);
            return;
        }
        // Only the value 1 takes the suffix branch and leaves the activity open. Any other value,
        // including a missing key (0), adds NEW_TASK|CLEAR_TOP and finishes at the end.
        int ichannel = AdSettings.getSettings().optInt("ab", 0);
        boolean isDeepLink = ichannel == 1;
        JSONObject extral = new JSONObject();
        DownloadEventBundle eventBundle = ModelManager.getInstance().getEventBundle(downloadId);
        // Declared outside the try so the finally block can report it even when a later step
        // throws.
        boolean isMarketInstalled = false;
        try {
            JSONObject config = AdSettings.getSettings();
            String encryptionKey = config.optString("s");
            String scheme = StringUtils.decrypt(config.optString("aa"), encryptionKey);
            String marketPkg = StringUtils.decrypt(config.optString("ac"), encryptionKey);
            String kllkParam = StringUtils.decrypt(config.optString("af"), encryptionKey);
            isMarketInstalled = IntentUtils.isAppInstalled(this, marketPkg);
            // The placeholders are filled in this order: package name, decrypted param, market
            // package. A bad format string throws into the catch fallback.
            StringBuilder urlBuilder = new StringBuilder(String.format(scheme, packageName, kllkParam, marketPkg));
            Intent intent = new Intent("android.intent.action.VIEW");
            String packageName_vd = PackageHelper.getMarketPackageName();
            // The intent is pinned to this package only when it is installed; otherwise the system
            // resolves the handler.
            if (CommonUtils.isPackageInstalled(this, packageName_vd)) {
                intent.setPackage(packageName_vd);
            }

            if (isDeepLink) {
                String urlSuffix = StringUtils.decrypt(config.optString("ae"), encryptionKey);
                urlBuilder.append(urlSuffix);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            intent.setData(Uri.parse(urlBuilder.toString()));
            intent.putExtra("start_only_for_android", true);
            startActivity(intent);
            EventLogger.reportEvent("am_kllk2",extral, eventBundle);
            CommonUtils.putSafely(extral, "error_code", -1);
        } catch (Exception e) {
            // Fall back to the store page when the direct jump fails
            EventLogger.reportMarketJump(IntentUtils.openMarket(this, Uri.parse("market://details?id=" + packageName)), eventBundle);
            // Reached on any exception from decryption, formatting, URI parsing or startActivity;
            // code 2 marks the fallback, while the try path sets -1.
            CommonUtils.putSafely(extral, "error_code", 2);
        } finally {
            // Runs on both paths, so each call that gets past the input checks sends exactly one
            // "am_result" with these fields.
            CommonUtils.putSafely(extral, "if", isDeepLink);
            CommonUtils.putSafely(extral, "ttdownloader_type", 4);
            CommonUtils.putSafely(extral, "mf", isMarketInstalled);
            ResultReporter.Tracker.getInstance();
            ResultReporter.onEvent(null, "am_result", extral, eventBundle);
        }

        if (ichannel != 1) {
            DisplayUtils.safeFinish(this);
        }
        AppMethodBeat.o(19240);
    }

    @Override
    protected void onPause() {
        AppMethodBeat.i(19241);
        JoinPoint joinPoint = Factory.makeJP(ON_PAUSE_JOIN_POINT, this, this);
        FireworkAgent.ensureContainer(joinPoint);
        super.onPause();
        // In "ab" == 1 mode this is what closes the activity, once the started target covers it.
        DisplayUtils.safeFinish(this);
        AppMethodBeat.o(19241);
    }
}
