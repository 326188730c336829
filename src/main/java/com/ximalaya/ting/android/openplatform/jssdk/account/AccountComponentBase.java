/*
 * Empty base class that account JS actions extend from PageJsAction.
 */
package com.ximalaya.ting.android.openplatform.jssdk.account;

import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;

public class AccountComponentBase extends PageJsAction {
}
