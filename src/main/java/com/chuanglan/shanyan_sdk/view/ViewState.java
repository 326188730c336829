/*
 * Logic-free holder of a View, its visible and enabled flags, and a CustomInterface.
 */
package com.chuanglan.shanyan_sdk.view;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.CustomInterface;

public final class ViewState {
	public View view;
	public boolean visible;
	public boolean enabled;
	public CustomInterface config;
}
