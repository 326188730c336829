/*
 * Checked exception carrying a message plus the action and provider names; only the action can be
 * read back, through getAction.
 */
package com.ximalaya.ting.android.hybridview.error;

public final class ActionException extends Exception {
    private String action;
    private String provider;

    public ActionException(String message, String action, String provider) {
        super(message);
        this.action = action;
        this.provider = provider;
    }

    public String getAction() {
        return action;
    }
}
