/*
 * Callbacks for the share targets and the buy and buy-VIP actions that a controller state can
 * raise.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

public interface IStateEventListener {
	void onShareToWeixinClicked();
	void onShareToQQClicked();
	void onShareToWeiboClicked();
	void onShareToWxCircleClicked();
	void onBuyClicked();
	void onBuyVipClicked();
}
