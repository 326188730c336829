/*
 * Carries the ret code and message of a JS API authorization answer, set through its constructor
 * or from the response fields.
 */
package com.ximalaya.ting.android.hybridview.model;

/**
 * The answer to a JS API list check: ret 0 grants the list, any other ret refuses it with msg.
 * Read by gson from the server's JSON.
 */
public class AuthorizedResult {
    public int ret;
    public String msg;

    public AuthorizedResult(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }
}
