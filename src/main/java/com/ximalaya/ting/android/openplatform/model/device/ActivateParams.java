/*
 * Write-only holder: it has setters and no getters, so its private fields can be read only
 * reflectively, as a JSON serializer does when the request is built. Fields never set stay null,
 * and isFirstInstalled stays false.
 */
package com.ximalaya.ting.android.openplatform.model.device;

/**
 * Device fields of the activation request; sent as JSON, encrypted, in its "param" entry.
 */
public class ActivateParams {
    private String deviceId;
    private String androidId;
    private String newChannelId;
    private boolean isFirstInstalled;
    private String model;
    private String nonce;
    private String serialDeviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setNewChannelId(String newChannelId) {
        this.newChannelId = newChannelId;
    }

    public void setFirstInstalled(boolean firstInstalled) {
        this.isFirstInstalled = firstInstalled;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSerialDeviceId(String serialDeviceId) {
        this.serialDeviceId = serialDeviceId;
    }
}
