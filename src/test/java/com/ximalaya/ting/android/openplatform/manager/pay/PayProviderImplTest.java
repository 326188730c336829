/*
 * Tests PayProviderImpl's pay, support info and signing against shadowed payment SDKs. An order
 * with payType 1 reaches PayTask and comes back with code -2. An order with payType 2 reaches
 * ShadowWXApi. An unknown type or a non-JSON string fails with -1 without waiting. setUp fills
 * OpenPlatform's static fields by reflection and registers PayActionManager as the PayModule
 * before any pay call.
 */
package com.ximalaya.ting.android.openplatform.manager.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.pay.manager.PayActionManager;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shadows.ShadowWXApi;

@RunWith(RobolectricTestRunner.class)
public class PayProviderImplTest {
    /**
     * Every PayResult handed back, in arrival order; each test reads it by index.
     */
    private final PayProviderImpl provider = new PayProviderImpl();
    private final List<PayResult> results = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // OpenPlatform.initialize keeps the application and registers the pay module.
        Field field = OpenPlatform.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, RuntimeEnvironment.getApplication());
        ServiceManager.Holder.getInstance().register(PayModule.class, PayActionManager.class);
        ShadowWXApi.reset(); // its @Resetter is not run for a config-listed shadow
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // and tracks the resumed activity
        Field current = OpenPlatform.class.getDeclaredField("activityRef");
        current.setAccessible(true);
        // activityRef holds only a WeakReference, so the activity field keeps the activity
        // reachable for the test.
        current.set(null, new WeakReference<>(activity));
    }

    /**
     * Pumps the main looper up to 500 rounds of 10 ms until a result arrives, and fails with "no
     * pay result" otherwise.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("no pay result", results.isEmpty());
    }

    @Test
    public void anAlipayOrderFromThePayChannelComesBackUnpaid() throws Exception {
        // The payInfo string inside params must reach PayTask unchanged, checked against the last
        // recorded order.
        provider.pay(activity, "{\"payType\":1,\"params\":{\"payInfo\":\"biz_content=order-9&sign=x\"}}", results::add);
        awaitResult();

        assertEquals(-2, results.get(0).code);
        List<String> orders = PayTask.orders();
        assertEquals("biz_content=order-9&sign=x", orders.get(orders.size() - 1));
    }

    @Test
    public void aWeChatOrderGoesToWeChatAndABadOrderFailsAtOnce() throws Exception {
        provider.pay(activity, "{\"payType\":2,\"params\":{\"appid\":\"wx\",\"partnerid\":\"p\",\"prepayid\":\"prepay-7\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}}", results::add);
        // There is no await here: the prepay id must already be with ShadowWXApi when pay returns,
        // and no result is recorded for it, so the two failures below sit at indexes 0 and 1.
        assertEquals("prepay-7", ShadowWXApi.payRequests().get(0).prepayId);

        provider.pay(activity, "{\"payType\":3,\"params\":{}}", results::add);
        provider.pay(activity, "not json", results::add);
        // Both failures are recorded synchronously, before any looper idling.
        assertEquals(2, results.size());
        assertEquals(-1, results.get(0).code);
        assertEquals(-1, results.get(1).code);
    }

    @Test
    public void supportInfoAndSigningFollowTheInstalledAppsAndTheLogin() throws Exception {
        // Support info is a JSON string; in this setup wxpay is false and alipay is true.
        JSONObject info = new JSONObject(provider.getPaySupportInfo());
        assertFalse(info.getBoolean("wxpay"));
        assertTrue(info.getBoolean("alipay"));

        Map<String, String> params = new HashMap<>();
        params.put("orderId", "1");
        // In this setup, signParams returns null and leaves the caller's map without a "signature"
        // key.
        assertNull(provider.signParams(params));
        assertFalse(params.containsKey("signature"));
    }
}
