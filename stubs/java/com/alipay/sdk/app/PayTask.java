// Stand-in for the Alipay SDK (com.alipay.sdk:alipaysdk-android, not served by any registry here):
// only the members this app calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Payment is billing: this stand-in never takes a payment. {@link #pay} answers as the SDK does on a
 * device without Alipay, with the user-cancelled result (status 6001) in Alipay's synchronous result
 * format. Only test code may make a payment answer paid, through {@link #setNextResultForTests}.
 */
public class PayTask {

    /** The user-cancelled answer. */
    private static final String RESULT_USER_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static final AtomicReference<String> nextResult = new AtomicReference<>();

    public PayTask(Activity activity) {
    }

    /**
     * Answers the payment of {@code orderInfo}. Without a test result waiting it is always the
     * user-cancelled answer, so nothing is ever paid. Blocks nothing; the app calls it on a worker
     * thread as the SDK requires.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String result = nextResult.getAndSet(null);
        return result != null ? result : RESULT_USER_CANCELLED;
    }

    /**
     * TEST HOOK, for test code only; the app never calls it. The next {@link #pay} call (only that
     * one) answers {@code result}, e.g. a paid answer
     * {@code resultStatus={9000};memo={};result={...}}; null drops a waiting result.
     */
    public static void setNextResultForTests(String result) {
        nextResult.set(result);
    }
}
