/*
 * Holds the fields of one server alert and exposes them through getters only; nothing in the class
 * sets them.
 */
package com.ximalaya.ting.android.openplatform.request;

/**
 * The server's alert sent with an API answer (its "alert" object): how to show it (type "alter"
 * or "confirm" for a dialog, "toast", "page") and the dialog's texts.
 */
public class RequestError {
    private String type;
    private String title;
    private String description;
    private String confirmButtonText;
    /**
     * Defaults to false, so an alert that never sets it reports no cancel button.
     */
    private boolean hasCancelButton;
    private String cancelButtonText;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getConfirmButtonText() {
        return confirmButtonText;
    }

    public boolean isHasCancelButton() {
        return hasCancelButton;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }
}
