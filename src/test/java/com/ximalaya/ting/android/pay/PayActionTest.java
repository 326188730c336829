/*
 * Drives the pay module end to end. PayActionManager is registered with ServiceManager,
 * createPayment picks a provider by name, and each provider reports exactly one PayResult through
 * the shared callback into the results list. Alipay runs off the main thread against a PayTask
 * whose answers the test queues with answerNext, so payAlipay polls and idles the main looper
 * until a result arrives. WxPay goes through the ShadowWXApi shadow and answers by starting the
 * pay entry screen. The test builds that screen by hand to deliver the result.
 */
package com.ximalaya.ting.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.ximalaya.ting.android.pay.alipay.AliPayRequest;
import com.ximalaya.ting.android.pay.manager.PayActionManager;
import com.ximalaya.ting.android.pay.wxpay.WxPayRequest;
import com.ximalaya.ting.android.pay.wxpay.XMWXPayEntryActivity;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import shadows.ShadowWXApi;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWXApi.class, instrumentedPackages = "com.tencent.mm.opensdk.openapi.WXAPIFactory")
public class PayActionTest {
    private Activity activity;
    private PayModule payModule;
    /**
     * Every callback appends here, and the tests read results by index, so the order of payments
     * is the order of the asserted results.
     */
    private final List<PayResult> results = new ArrayList<>();
    private final PayService.PayCallback callback = results::add;

    @Before
    public void setUp() {
        // the shadow's @Resetter is not run for a config-listed shadow: earlier classes' requests stay
        ShadowWXApi.reset();
        // A fully set-up FragmentActivity, because each payment is created against an activity.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // As OpenPlatform registers it at start.
        ServiceManager.Holder.getInstance().register(PayModule.class, PayActionManager.class);
        // getService builds the registered implementation, and every payment below comes from this
        // one module.
        payModule = ServiceManager.Holder.getInstance().getService(PayModule.class);
    }

    private void payAlipay(String order) throws InterruptedException {
        // Counting from the current size lets a test call this several times and wait for each new
        // result in turn.
        int before = results.size();
        payModule.createPayment(activity, "Alipay").pay(new AliPayRequest(order), callback);
        // The loop runs at most 500 rounds of 10 ms, about five seconds, and stops as soon as a
        // result is added. Idling the main looper each round runs the callbacks posted back to the
        // main thread, which the test thread would not run on its own.
        for (int i = 0; i < 500 && results.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alipayComesBackUnpaid() throws Exception {
        payAlipay("biz_content=order-1&sign=abc");

        // With no queued answer, the test expects code -2 and "user cancelled". orderId carries
        // the provider name given to createPayment, not the order string.
        assertEquals(1, results.size());
        assertEquals(-2, results.get(0).code);
        assertEquals("user cancelled", results.get(0).message);
        assertEquals("Alipay", results.get(0).orderId);
        // The last order PayTask received equals the string given to AliPayRequest, so the request
        // passes it through unchanged.
        List<String> orders = PayTask.orders();
        assertEquals("biz_content=order-1&sign=abc", orders.get(orders.size() - 1));
    }

    @Test
    public void alipayIsPaidOnlyWithSuccessFlagAndStatus9000() throws Exception {
        // Only this answer has both status 9000 and success="true" inside result, and only it is
        // expected to come back as code 0.
        PayTask.answerNext("resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"&sign=\"s;t\"}");
        payAlipay("order-2");
        // Status 9000 without the success flag is expected as -1.
        PayTask.answerNext("resultStatus={9000};memo={};result={partner=\"p\"}");
        payAlipay("order-3");
        // A different status is also -1, and the memo text becomes the result message.
        PayTask.answerNext("resultStatus={8000};memo={processing};result={}");
        payAlipay("order-4");

        assertEquals(0, results.get(0).code);
        assertEquals(-1, results.get(1).code);
        assertEquals(-1, results.get(2).code);
        assertEquals("processing", results.get(2).message);
    }

    @Test
    public void wxPayComesBackUnpaidThroughThePayEntryScreen() {
        PayService wxPay = payModule.createPayment(activity, "WxPay");
        // isAvailable reports false under the shadow, yet pay still sends a request, as the next
        // assertions show.
        assertFalse(wxPay.isAvailable());

        wxPay.pay(new WxPayRequest("wxapp", "partner", "prepay-1", "nonce", "1700000000", "Sign=WXPay", "sig"), callback);

        // Only the prepay id is compared with what the shadow recorded, which is enough to match
        // this request.
        assertEquals("prepay-1", ShadowWXApi.payRequests().get(0).prepayId);
        // The answer arrives as a started activity, not as a direct callback, so results stays
        // empty until that screen exists.
        Intent answer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(answer.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity"));
        assertTrue(results.isEmpty());

        // Creating the entry activity from the captured intent delivers the result. The test
        // expects one -2 result, the module's stored callback cleared to null, and the screen
        // finishing itself.
        XMWXPayEntryActivity entry = Robolectric.buildActivity(XMWXPayEntryActivity.class, answer).create().get();

        assertEquals(1, results.size());
        assertEquals(-2, results.get(0).code);
        assertEquals("微信支付已取消", results.get(0).message);
        assertEquals("WxPay", results.get(0).orderId);
        assertNull(payModule.getPayCallback());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aPayRequestOfTheOtherProviderFailsAtOnce() {
        // A WxPay payment given an AliPayRequest fails at once with -1 and sends nothing to the
        // shadow API.
        payModule.createPayment(activity, "WxPay").pay(new AliPayRequest("order"), callback);

        assertEquals(-1, results.get(0).code);
        assertTrue(ShadowWXApi.payRequests().isEmpty());
    }
}
