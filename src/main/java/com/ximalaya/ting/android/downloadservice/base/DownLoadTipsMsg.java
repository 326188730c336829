/*
 * An immutable tip: its four fields are set once in the constructor and only read through getters,
 * so a built tip can be handed on and reused unchanged.
 */
package com.ximalaya.ting.android.downloadservice.base;

/**
 * A tip the download service shows the user.
 */
public class DownLoadTipsMsg {
    /**
     * A code chosen by whoever builds the tip; showTips and errorMsg are flags read alongside it.
     */
    private final int type;
    private final String msg;
    private final boolean showTips;
    private final boolean errorMsg;

    public DownLoadTipsMsg(int type, String msg, boolean showTips, boolean errorMsg) {
        this.type = type;
        this.msg = msg;
        this.showTips = showTips;
        this.errorMsg = errorMsg;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public boolean isErrorMsg() {
        return errorMsg;
    }
}
