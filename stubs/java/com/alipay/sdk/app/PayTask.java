// Stand-in for PayTask of the Alipay SDK (com.alipay.sdk.app), a billing service that is not
// rebuilt: every payment answers unpaid (the user cancelled, status 6001); only test code may
// change the private status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "};result={};memo={用户取消}";
    }

    /** Answers as a device with the wallet app installed. */
    public boolean checkAccountIfExist() {
        return true;
    }
}
