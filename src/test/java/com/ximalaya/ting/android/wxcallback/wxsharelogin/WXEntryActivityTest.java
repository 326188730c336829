/*
 * Checks the sign-in answer path. A WXCallback registered under transaction "5" receives the
 * result when WXEntryActivity is created from an intent carrying a SendAuth.Resp bundle.
 * Afterwards the registry has no entry for "5", so a second dispatch returns false and the
 * callback is not called again.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
public class WXEntryActivityTest {

    @Test
    public void weChatsSignInAnswerReachesTheRequestsCallbackOnce() {
        List<String> answers = new ArrayList<>();
        // As WXLogin registers its request "5" before sending it.
        CallbackRegistry.getInstance().register(new WXCallback("5") {
            @Override
            public void onResult(boolean success, String payload, int errorCode) {
                answers.add(success + ":" + payload + ":" + errorCode);
            }
        });
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.transaction = "5";
        resp.errCode = 0;
        resp.code = "auth-code-1";
        Bundle extras = new Bundle();
        // toBundle writes the response fields into extras, which then become the intent's extras
        // for the entry screen.
        resp.toBundle(extras);

        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(extras)).create().get();

        // The callback joins success, payload and error code with colons, so this is success true,
        // the auth code as payload, and error 0.
        assertEquals("true:auth-code-1:0", answers.get(0));
        assertTrue(screen.isFinishing());
        // A false answer here means the registration for "5" was used up by the first delivery.
        assertFalse(CallbackRegistry.getInstance().dispatch("5", false, null, -2));
        assertEquals(1, answers.size());
    }
}
