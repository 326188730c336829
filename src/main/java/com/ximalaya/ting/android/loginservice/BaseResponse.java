/*
 * Plain bean of a response's ret code and message, with getters and setters for filling and
 * reading them.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * The ret and msg every passport response carries.
 */
public class BaseResponse {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
