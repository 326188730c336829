/*
 * Checks that the risk-data collector's init obeys a stored on/off switch and, when the switch is
 * on, sends one static and one dynamic upload to a local HTTP server. The config helper builds a
 * RiskDataConfig whose proxy aims every request at that server. Its callback returns encode,
 * decode and rc6 input unchanged, so upload bodies can be searched as plain JSON. The test sets
 * the switch in RiskDataMmkv before each init. It then runs both the main looper and the
 * collector's worker looper so that scheduled work finishes before uploads are counted.
 */
package com.ximalaya.ting.android.xmriskdatacollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.xmriskdatacollector.util.RequestUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.RiskDataMmkv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.RiskEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import shadows.ShadowEncryptUtil;
import shadows.ShadowMMKV;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMMKV.class, ShadowEncryptUtil.class},
        instrumentedPackages = {"com.tencent.mmkv", "com.ximalaya.ting.android.encryptservice"})
public class RiskDataCollectorTest {

    /** The host's settings as the app passes them, pointed at the backend stand-in. */
    static RiskDataConfig config(final String serverUrl) {
        return new RiskDataConfig.Builder().setOkHttpClientProxy(new RiskDataConfig.OkHttpClientProxy() {
            public OkHttpClient getOkHttpClient(String url) {
                return new OkHttpClient();
            }

            public void addRequestHead(Request.Builder requestBuilder) {
            }

            public String getCookie(String url) {
                return "uid=-1";
            }

            public String getUserAgent() {
                return "test-agent";
            }

            // The only value that changes per test: requests the collector builds are aimed at the
            // url passed to config.
            public String getServerUrl() {
                return serverUrl;
            }
        }).setRiskDataCallback(new RiskDataConfig.RiskDataCallback() {
            public String encodeData(String data) {
                return data;
            }

            public String getRc6Data(String data) {
                return data;
            }

            public String decodeData(String data) {
                return data;
            }

            public Map<String, String> getClickDatas() {
                return Collections.singletonMap("clicks", "3");
            }

            public String getChannel() {
                return "test-channel";
            }

            public String getImei() {
                return "";
            }

            public String getInfoNative() {
                return null;
            }

            public int getConfig(String key, int defaultValue) {
                return defaultValue;
            }

            public String getLocation() {
                return "";
            }

            public String getUserId() {
                return "-1";
            }

            // The test later looks for this id as deviceId in the uploaded JSON.
            public String getXmDeviceId() {
                return "device-9";
            }

            public boolean uploadData(String data) {
                return false;
            }
        }).build();
    }

    // Runs delayed work in two steps. First it advances the main looper's clock by 11 seconds, so
    // tasks posted with delays up to that run. Then it drains the looper behind the collector's
    // private innerHandler, read by reflection, so work handed to it also completes. In the other
    // order the worker queue could still be empty when it is drained.
    private static void runDueWork() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Handler worker = ReflectionHelpers.getField(RiskDataCollector.getInstance(), "innerHandler");
        shadowOf(worker.getLooper()).idle();
    }

    @Test
    public void initUploadsStaticAndDynamicDataUnlessSwitchedOff() {
        BackendServer server = BackendServer.start();
        RiskEndpoints.register(server);
        RequestUtils.IP_PLATFORMS = new String[] {server.baseUrl() + "/ip-lookup"};
        RiskDataConfig config = config(server.baseUrl() + "/api/v1/endata");
        // Counting starts from the current size because the list comes from a static call and may
        // already hold earlier entries.
        int before = RiskEndpoints.uploads().size();

        // With the switch at 0, init must send nothing, so the count stays at the baseline.
        RiskDataMmkv.getInstance().setInteger("riskdata_collector_switch", 0);
        RiskDataCollector.getInstance().init(config);
        runDueWork();
        assertEquals(before, RiskEndpoints.uploads().size());

        RiskDataMmkv.getInstance().setInteger("riskdata_collector_switch", 1);
        RiskDataCollector.getInstance().init(config);
        runDueWork();
        // Only uploads after the baseline are checked: exactly two, one of each type, both
        // carrying the device id and IP.
        List<String> sent = RiskEndpoints.uploads().subList(before, RiskEndpoints.uploads().size());
        assertEquals(2, sent.size());
        String all = String.join("\n", sent);
        assertTrue(all, all.contains("\"type\":\"static\"") && all.contains("\"type\":\"dynamic\""));
        assertTrue(all, all.contains("\"deviceId\":\"device-9\""));
        // the address the IP lookup answered
        assertTrue(all, all.contains("\"ip\":\"127.0.0.1\""));
    }
}
