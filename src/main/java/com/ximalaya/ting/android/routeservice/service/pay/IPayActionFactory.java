/*
 * Factory contract for per-channel payment actions. Each call gives a PayService typed to the
 * channel's request type T, tied to the given Activity.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

import android.app.Activity;

/**
 * Makes the pay action of one channel, bound to the activity that pays; T is that channel's
 * request type.
 */
public interface IPayActionFactory<T> {
    PayService<T> createPayAction(Activity activity);
}
