/*
 * Holds the data for one menu entry: a tag that tells entries apart, a title, an icon path, a
 * style and a text color, or instead a tag and a ready-made view. Each constructor fills only the
 * fields it takes, and the rest stay null or zero.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;

import app.platform.client.main.hybrid.MenuItem;

public class MenuItemHolder implements MenuItem{

	/**
	 * 区分每一个菜单名称
	 */
	public String itemTag;

	public CharSequence title;
	
	public int style;
	
	public String icon;
	
	public View _selfView;
	
	public CrossFadeIcon _crossFadeIcon;

	/**
	 * -1 is the initial value, and it is kept until setTextColor is called.
	 */
	public int textColor = -1;

	public int getTextColor() {
		return this.textColor;
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}

	/**
	 * Used when the item is a caller-supplied view; title, icon and style stay at their defaults.
	 */
	public MenuItemHolder(String itemTag, View selfView){
		this.itemTag = itemTag;
		this._selfView = selfView;
	}
	
	public MenuItemHolder(String tag, CharSequence title, String icon, int style, OnMenuItemClickedListener l){
		this.itemTag = tag;
		this.title = title;
		this.icon = icon;
		this.style = style;
	}
	
	public MenuItemHolder(String tag, CharSequence title, String icon, int style){
		this.itemTag = tag;
		this.title = title;
		this.icon = icon;
		this.style = style;
	}

	/**
	 * Only the stored path changes; no view is touched here.
	 */
	public void replaceIcon(String path) {
		this.icon = path;
	}

	public OnMenuItemClickedListener getOnMenuItemClickedListener() {
		return null;
	}

	public void onMenuItemClicked() {

	}

	public void setOnMenuItemClickedListener(
			OnMenuItemClickedListener onMenuItemClickedListener) {

	}

	public interface OnMenuItemClickedListener {
	}

}
