// Stand-in for the Alipay SDK's PayTask (billing): no Alipay here, so every order is answered
// unpaid (resultStatus 6001, cancelled) unless a test's own call sets another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status the following payments answer with (e.g. "9000", paid). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /** Answers in the SDK's form: resultStatus={…};memo={…};result={…}. */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
