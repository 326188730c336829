/*
 * Plain holder of one long uid, which reads 0 until setUid is called.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

/**
 * User fields shared by the login models: the uid of the user.
 */
public class UserInfoModel {
	private long uid;

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}
}
