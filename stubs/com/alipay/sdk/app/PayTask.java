/*
 * Stand-in for Alipay's payment task (a billing host: the Alipay app and its servers can't be had;
 * the alipaysdk AAR's own PayTask would call Alipay's servers and can't be instrumented by
 * Robolectric). pay keeps every order it is handed and answers unpaid, as a user who cancelled
 * ("resultStatus={6001}"). Only a test's own call to answerNext may set another answer, for the
 * next payment only.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PayTask {
    private static final List<String> orders = new ArrayList<>();
    private static String nextAnswer;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo, boolean showLoading) {
        synchronized (PayTask.class) {
            orders.add(orderInfo);
            String answer = nextAnswer;
            nextAnswer = null;
            return answer != null ? answer : "resultStatus={6001};memo={user cancelled};result={}";
        }
    }

    /** The orders handed to pay so far, oldest first. */
    public static synchronized List<String> orders() {
        return new ArrayList<>(orders);
    }

    /** For tests: the raw answer of the next pay call. */
    public static synchronized void answerNext(String rawResult) {
        nextAnswer = rawResult;
    }
}
