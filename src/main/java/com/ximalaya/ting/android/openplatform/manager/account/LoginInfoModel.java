/*
 * Holds the state returned by a login on top of the inherited user info: the session token, where
 * the login came from, captcha and password flags, masked and full phone numbers, and permission
 * flags. Nearly every member is a plain accessor; getFakeToken is the one with logic, choosing
 * between the session token, a cached access token and a network request through
 * CommonRequestM.getAccessToken. The cached access token lives in fakeToken and is assigned only
 * in that request's success callback, so later https calls for the same uid reuse it without
 * another request.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.text.TextUtils;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: LoginInfoModel
 * @Description: 用户登录信息
 */
public class LoginInfoModel extends UserInfoModel {

	private String token;
	private String loginFrom;
	private int loginFromId;
	/**
	 * Access token cached by getFakeToken; stays null until the first successful https fetch.
	 */
	private String fakeToken;
	private List<Object> bindStatus;
	private boolean isFirst;          // 是否首次登录
	private String checkCodeUrl;      // 验证码地址
	private String checkUUID;         // 验证码uuid
	private boolean setPwd;           // 是否设置密码
	private String countryCode;
	private String mobileShow;    // 脱敏手机号
	private String mobileReal;    // 完整手机号
	private long curTimeStamp;
	private boolean loginByPwd;
	private boolean gotoValidateMobile;
	private boolean hasCreateGroupPermission = false;
	private boolean coupons = false;

	public boolean getHasCreateGroupPermission() {
		return hasCreateGroupPermission;
	}

	public void setHasCreateGroupPermission(boolean hasCreateGroupPermission) {
		this.hasCreateGroupPermission = hasCreateGroupPermission;
	}


	public boolean isCoupons() {
		return coupons;
	}

	public void setCoupons(boolean coupons) {
		// Besides storing the flag, writes it to the log as the string "true" or "false".
		AppMethodBeat.i(40815);
		this.coupons = coupons;
		Logger.log((Object) (coupons + ""));
		AppMethodBeat.o(40815);
	}


	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * Returns a token for the given mode and, when a callback is given, also delivers one through
	 * it. Without a callback nothing is requested: https gets the cached fakeToken, which is null
	 * before any fetch, and plain http gets the session token. With a callback, plain http and a
	 * cache hit answer synchronously; a miss starts an asynchronous request and returns "" at
	 * once, so callers must take the real value from the callback.
	 */
	public String getFakeToken(long uid, final IDataCallBack<String> callBack, boolean isHttps) {
		AppMethodBeat.i(40816);
		if (callBack == null) {
			if (isHttps) {
				String string = fakeToken;
				AppMethodBeat.o(40816);
				return string;
			} else {
				String token = getToken();
				AppMethodBeat.o(40816);
				return token;
			}
		}
		if (!isHttps) {
			callBack.onSuccess(getToken());
			String token = getToken();
			AppMethodBeat.o(40816);
			return token;
		}
		// A cache hit needs a non-empty fakeToken and a uid equal to this model's own uid; for
		// example, passing uid 0 while the model holds uid 123 falls through to a new request.
		if (!TextUtils.isEmpty(fakeToken) && uid == getUid()) {
			callBack.onSuccess(fakeToken);
			String string = fakeToken;
			AppMethodBeat.o(40816);
			return string;
		} else {
			Map<String, String> params = new HashMap<>();
			// The request is built from this model's uid and session token, not from the uid
			// argument.
			params.put("uid", "" + getUid());
			params.put("token", getToken());
			CommonRequestM.getAccessToken(params, new IDataCallBack<String>() {
				@Override
				public void onSuccess(final String accessToken) {
					AppMethodBeat.i(40145);
					// The caller is notified before the token is cached, so a getFakeToken call
					// made from inside onSuccess still sees the old value and may start another
					// request.
					callBack.onSuccess(accessToken);
					fakeToken = accessToken;
					AppMethodBeat.o(40145);
				}

				@Override
				public void onError(int code, String message) {
					AppMethodBeat.i(40144);
					// Failures are passed through unchanged and leave any earlier fakeToken in
					// place.
					callBack.onError(code, message);
					AppMethodBeat.o(40144);
				}
			});
			AppMethodBeat.o(40816);
			return "";
		}
	}

	public String getLoginFrom() {
		return loginFrom;
	}

	public void setLoginFrom(String loginFrom) {
		this.loginFrom = loginFrom;
	}

	public int getLoginFromId() {
		return loginFromId;
	}

	public void setLoginFromId(int loginFromId) {
		this.loginFromId = loginFromId;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean first) {
		this.isFirst = first;
	}

	public List<Object> getBindStatus() {
		return bindStatus;
	}

	public void setBindStatus(List<Object> bindStatus) {
		this.bindStatus = bindStatus;
	}

	public String getCheckCodeUrl() {
		return checkCodeUrl;
	}

	public void setCheckCodeUrl(String checkCodeUrl) {
		this.checkCodeUrl = checkCodeUrl;
	}

	public String getCheckUUID() {
		return checkUUID;
	}

	public void setCheckUUID(String checkUUID) {
		this.checkUUID = checkUUID;
	}

	public boolean isSetPwd() {
		return setPwd;
	}

	public void setSetPwd(boolean setPwd) {
		this.setPwd = setPwd;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public long getCurTimeStamp() {
		return curTimeStamp;
	}

	public void setCurTimeStamp(long curTimeStamp) {
		this.curTimeStamp = curTimeStamp;
	}

	public boolean isLoginByPwd() {
		return loginByPwd;
	}

	public void setLoginByPwd(boolean loginByPwd) {
		this.loginByPwd = loginByPwd;
	}

	public boolean isGotoValidateMobile() {
		return gotoValidateMobile;
	}

	public void setGotoValidateMobile(boolean gotoValidateMobile) {
		this.gotoValidateMobile = gotoValidateMobile;
	}

	public String getMobileShow() {
		return mobileShow;
	}

	public void setMobileShow(String mobileShow) {
		this.mobileShow = mobileShow;
	}

	public String getMobileReal() {
		return mobileReal;
	}

	public void setMobileReal(String mobileReal) {
		this.mobileReal = mobileReal;
	}
}
