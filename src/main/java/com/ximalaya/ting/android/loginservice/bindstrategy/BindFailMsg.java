/*
 * Value passed to IBindCallBack.onBindError; strategies build it from a numeric code through the
 * factory, which pairs each known code with a fixed user-facing message.
 */
package com.ximalaya.ting.android.loginservice.bindstrategy;

/**
 * Code and message of a failed third-party bind.
 */
public class BindFailMsg {
    private final int code;
    private final String msg;

    public BindFailMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * The bind strategies' own failure codes: 2 no QQ reply, 3 unreadable QQ reply, 4 authorization
     * failed, 5 cancelled, 6 no usable QQ client, 7 Weibo not available, 8 WeChat not installed,
     * 9 WeChat too old.
     */
    public static BindFailMsg createBindFailMsgByCode(int code) {
        String msg;
        // Codes outside 2 to 9, including 0, 1 and negatives, fall to the generic bind-failure
        // text, so a new code needs its own case. Example: 8 gives the WeChat install message,
        // while 12 keeps code 12 with the generic one.
        switch (code) {
            case 2:
                msg = "获取QQ授权信息失败";
                break;
            case 3:
                msg = "解析QQ授权信息失败";
                break;
            case 4:
                msg = "授权失败";
                break;
            case 5:
                msg = "取消绑定";
                break;
            case 6:
                msg = "请安装QQ";
                break;
            case 7:
                msg = "微博授权失败";
                break;
            case 8:
                msg = "请安装微信";
                break;
            case 9:
                msg = "微信版本低，请升级";
                break;
            default:
                msg = "绑定失败";
                break;
        }
        // The given code is kept unchanged even when the message is the default.
        return new BindFailMsg(code, msg);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
