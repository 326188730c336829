/*
 * Builds each controller state, always bound to the state context that will drive it. Some
 * builders also take the text, counts, flags or listener that the state needs.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;

public interface IControllerStateFactory {

    IControllerState getLoadingState(IControllerStateContext controllerStateContext);

    IControllerState getErrorState(IControllerStateContext controllerStateContext);

    IControllerState getNoNetworkState(IControllerStateContext controllerStateContext);

    /**
     * The only builder that also takes an Android Context, plus a long array.
     */
    IControllerState getUseMobileNetworkState(IControllerStateContext controllerStateContext, Context context, long[] avaliableBlocktime);

    /**
     * Takes the remaining second count and a smooth flag; the WithoutHint variant below takes only
     * the seconds.
     */
    IControllerState getSyncSoundHintState(IControllerStateContext controllerStateContext, int secondLeft, boolean isSmooth);

    IControllerState getSyncSoundHintWithoutHintState(IControllerStateContext controllerStateContext, int secondLeft);

    IControllerState getSmoothResolutionState(IControllerStateContext controllerStateContext);

    IControllerState getSmoothResolutionWithoutHintState(IControllerStateContext controllerStateContext);

    /**
     * Takes display text, as do the next-hint and changing-resolution builders.
     */
    IControllerState getResolutionChangedStated(IControllerStateContext controllerStateContext, String text);

    IControllerState getNextHintState(IControllerStateContext controllerStateContext, String text);

    IControllerState getNextHintStateWithoutHintState(IControllerStateContext controllerStateContext, String text);

    IControllerState getChangingResolutionState(IControllerStateContext controllerStateContext, String text);

    IControllerState getChangingResolutionWithoutHintState(IControllerStateContext controllerStateContext, String text);

    IControllerState getNormalState(IControllerStateContext controllerStateContext);

    /**
     * The share, buy and buy-VIP states also receive the IStateEventListener that their clicks can
     * be reported to.
     */
    IControllerState getPortraitShareState(IControllerStateContext controllerStateContext, IStateEventListener listener);

    IControllerState getBuyState(IControllerStateContext controllerStateContext, IStateEventListener listener);

    IControllerState getBuyVipState(IControllerStateContext controllerStateContext, IStateEventListener listener);

    IControllerState getRestartState(IControllerStateContext controllerStateContext);
}
