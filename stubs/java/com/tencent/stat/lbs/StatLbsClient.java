// Stand-in for StatLbsClient of the Tencent MTA analytics SDK's location part (com.tencent.stat.lbs),
// with its renamed members, used only by the in-tree LocationHandler: analytics are not rebuilt, so
// the calls send nothing; its logger (field g) writes to the device log.
package com.tencent.stat.lbs;

import android.util.Log;

public class StatLbsClient {
    static final Logger g = new Logger();

    /** clear */
    void a(StatLbsClearOption option) {
    }

    /** register */
    void a(StatUser user, StatLbsRegisterOption option) {
    }

    /** request */
    void a(StatLbsRequestOption option) {
    }

    void g() {
    }

    void j() {
    }

    static class Logger {
        void d(String message) {
            Log.d("StatLbs", message);
        }

        void w(Throwable throwable) {
            Log.w("StatLbs", throwable);
        }
    }
}
