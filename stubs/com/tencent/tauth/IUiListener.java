// Stand-in for the QQ SDK's result listener (the QQ SDK is not on Maven Central).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
