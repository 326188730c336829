/*
 * Plain holder of view references for the player controller's top and bottom bars, hints, loading,
 * error, mask and title areas. It has no logic, and every field stays null until code outside it
 * assigns a view.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ControllerViewHolder {
	public RelativeLayout rootView;
	public ViewStub stubError;
	public View bottomLoading;
	public View loading;
	public View changingResolution;
	public ImageView ivHint;
	public TextView changeResolutionHint;
	public TextView tvHintText;
	public View hintTemplate;
	public View errorView;
	public View bottomBar;
	public View innerBottomBar;
	public View topBar;
	public View portraitShare;
	public TextView bottomHintAction;
	public View bottomHintContainer;
	public TextView bottomHintText;
    public TextView tvHintAction;
    public TextView tvHintAction2;
    public TextView tvRestart;
    public TextView tvTitle;
    public TextView tvTitleBarRestart;
    public View mask;
    public View ivClose;
}
