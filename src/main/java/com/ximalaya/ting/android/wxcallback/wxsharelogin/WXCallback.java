/*
 * Holds the transaction key fixed at construction. Subclasses implement onResult, which
 * CallbackRegistry.dispatch calls at most once per registration.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

/**
 * One waiting WeChat request: registered in CallbackRegistry under the transaction string its
 * request carries, and handed WeChat's answer by WXEntryActivity.
 */
public abstract class WXCallback {
    private final String key;

    public WXCallback(String transaction) {
        // The transaction must equal the one set on the outgoing request, or the answer finds no
        // callback; a null key is never registered.
        this.key = transaction;
    }

    public String getKey() {
        return key;
    }

    /**
     * @param success   WeChat answered with error code 0
     * @param payload   the answer's text: the auth code of a sign-in, the result of a business
     *                  page, else WeChat's error text
     * @param errorCode WeChat's error code
     */
    public abstract void onResult(boolean success, String payload, int errorCode);
}
