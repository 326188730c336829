/*
 * Operations a controller state can call to switch the active state, show or hide the controller,
 * refresh views for the current state and ask about orientation. Several transitions come in a
 * plain form and a WithoutHint form.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

public interface IControllerStateContext {

    void goToLoadingState();

    void goToErrorState();

    void goToNoNetworkState();

    void goToUseMobileNetworkState();

    void goToSyncSoundHintState(int secondLeft, boolean isSmoothPlayUrl);

    void goToSmoothHintState();

    void goToResolutionChangedState();

    void goToNextHintState(String text);

    void goToChangingResolutionState();

    boolean goToNormalState(boolean isReset);

    void goToPortraitShareState();

    void goToBuyState();

    void goToBuyVipState();

    void goToRestartState();

    void show();
    void hide();
    void updateViewByState();
    boolean isPortrait();

    void goToSyncSoundHintWithoutHintState(int second);

    void goToSmoothWithoutHintState();

    void goToNextHintWithoutHintState(String text);

    void goToChangingResolutionWithoutHintState();
}
