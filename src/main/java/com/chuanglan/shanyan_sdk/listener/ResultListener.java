/*
 * Has no methods, so an implementation need define nothing.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface ResultListener {

}
