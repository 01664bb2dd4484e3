/*
 * Runs Alipay SDK calls on worker threads and brings their results back through a Handler to a
 * PayCallback. A worker posts a Message whose what field is 1 for a payment result string or 2 for
 * an account-check boolean, and handleMessage maps it to the callback. The Handler binds to the
 * looper of the thread that creates the PayHelper, so callbacks run there, and that thread needs a
 * Looper.
 */
package com.norreza.kubeijie.android.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

public class PayHelper {

    private PayCallback callback;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.resultStatus;
                    // Status "9000" reports success and "8000" reports cancel. Any other status,
                    // including null, reports failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        if (callback != null) {
                            callback.onPaySuccess();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            if (callback != null) {
                                callback.onPayCancel();
                            }
                        } else {
                            // 其他值回调为支付失败
                            if (callback != null) {
                                callback.onPayFail();
                            }
                        }
                    }

                    break;
                }
                case 2: {
                    if (callback != null) {
                        callback.onAccountChecked((Boolean) msg.obj);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public PayHelper(PayCallback callback) {
        this.callback = callback;
    }


    /**
     * PayTask runs on its own thread so the looper thread isn't blocked. The boolean result is
     * boxed into msg.obj and unboxed by the handler.
     */
    public void checkAccount(final Activity activity) {
        Thread checkThread = new Thread(new Runnable() {

            public void run() {

                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);

                // 调用查询接口，获取查询结果
                boolean isExist = alipay.checkAccountIfExist();

                Message msg = handler.obtainMessage();
                msg.what = 2;
                msg.obj = isExist;
                handler.sendMessage(msg);
            }
        });

        checkThread.start();
    }

    /**
     * payMess is passed unchanged to PayTask.pay, and the raw result string goes to the handler as
     * what 1.
     */
    public void pay2(final Activity activity, final String payMess) {
        Thread payThread = new Thread(new Runnable() {

            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);

                // 调用支付接口，获取支付结果
                String result = alipay.pay(payMess);

                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });

        payThread.start();

    }

    public interface PayCallback {
        void onPaySuccess();

        void onPayFail();

        void onPayCancel();

        void onAccountChecked(boolean isAccountExisted);

    }
}
