/*
 * On each launch by WeChat, builds an IWXAPI with ShareLoginConfig.wxAppId and lets handleIntent
 * parse the intent. Answers arrive in onResp, which picks the payload by response type and
 * dispatches it through CallbackRegistry. The activity finishes after every request, every answer,
 * and every intent the API cannot handle, so it never stays on screen.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen WeChat answers sign-in, share and business-page requests to (declared as
 * {@code <package>.wxapi.WXEntryActivity}): hands each answer to the callback registered under the
 * request's transaction, then closes.
 */
public class WXEntryActivity extends Activity implements com.tencent.mm.opensdk.openapi.IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is read at each creation, so ShareLoginConfig must be set before WeChat calls
        // back.
        api = WXAPIFactory.createWXAPI(this, ShareLoginConfig.wxAppId, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest answer when the running activity is
        // reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        String payload = resp.errStr;
        // A sign-in answer carries the auth code on success and the error text otherwise. A
        // business-page answer always carries resultInfo, whatever its error code. Other types
        // keep errStr.
        if (resp instanceof SendAuth.Resp) {
            payload = resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : resp.errStr;
        } else if (resp instanceof WXOpenBusinessWebview.Resp) {
            payload = ((WXOpenBusinessWebview.Resp) resp).resultInfo;
        }
        // Success means errCode equals ERR_OK; an answer whose transaction has no waiting callback
        // is dropped.
        CallbackRegistry.getInstance().dispatch(resp.transaction, resp.errCode == BaseResp.ErrCode.ERR_OK, payload, resp.errCode);
        finish();
    }
}
