package com.ximalaya.ting.android.hybridview.jsapi;

import com.ximalaya.ting.android.hybridview.NativeResponse;

/**
 * WebView에 전달할 필요가 없는 특수 결과 클래스입니다.
 * {@link JsProvider}는 이 결과를 콜백으로 전달하지 않고 보고만 합니다.
 */
public final class SilentResult extends NativeResponse {

    /**
     * Protected on a final class, so only code in this package can create one. Code 0 with a null
     * message.
     */
    protected SilentResult() {
        super(0L, null);
    }

}
