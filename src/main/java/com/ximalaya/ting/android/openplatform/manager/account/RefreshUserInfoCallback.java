/*
 * Copies a fetched UserBaseInfoModel into AccountManager's cached userInfo and saves it. Nothing
 * changes when the answer or the cached userInfo is null, so this never creates user info. Errors
 * are dropped, leaving userInfo as it was.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.util.Log;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class RefreshUserInfoCallback implements IDataCallBack<UserBaseInfoModel> {
	final AccountManager accountManager;

	RefreshUserInfoCallback(final AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	@Override
	public final void onError(final int n, final String s) {
	}

	@Override
	public final void onSuccess(final UserBaseInfoModel userBaseInfoModel) {
		AppMethodBeat.i(40507);
		if (userBaseInfoModel != null && this.accountManager.userInfo != null) {
			Log.i("UserInfoManager", "onSuccess: CommonRequestM.getUserInfo  refresh success");
			// Copied without a null check, so an answer whose nickname is null sets it to null.
			this.accountManager.userInfo.setNickname(userBaseInfoModel.getNickname());
			// Without an avatar the old logos are kept, but the new nickname is still applied and
			// saved.
			if (userBaseInfoModel.getAvatar() != null) {
				this.accountManager.userInfo.setMobileLargeLogo(userBaseInfoModel.getAvatar().getLarge());
				this.accountManager.userInfo.setMobileMiddleLogo(userBaseInfoModel.getAvatar().getMiddle());
				this.accountManager.userInfo.setMobileSmallLogo(userBaseInfoModel.getAvatar().getSmall());
			}
			// Saved through AccountManager.getInstance(), not the held accountManager; the edits
			// above were made on the held manager's userInfo object.
			AccountManager.getInstance().saveUserInfo(this.accountManager.userInfo);
		}
		AppMethodBeat.o(40507);
	}
}
