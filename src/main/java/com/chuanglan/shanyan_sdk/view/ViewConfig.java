/*
 * Logic-free public-field holder pairing an anchor View with gravity, offset, size, a
 * CustomInterface and a selected flag.
 */
package com.chuanglan.shanyan_sdk.view;

import android.view.View;

import com.chuanglan.shanyan_sdk.listener.CustomInterface;

/**
 * 自定义控件
 * 
 *
 */
public final class ViewConfig {
	public View anchorView;
	public int gravity;
	public int offset;
	public int height;
	public int width;
	public CustomInterface protocolConfig;
	public boolean selected;
}
