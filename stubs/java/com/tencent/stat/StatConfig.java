// Stand-in for StatConfig of the Tencent MTA analytics SDK (com.tencent.stat): analytics are not
// rebuilt; the settings are accepted and change nothing.
package com.tencent.stat;

public class StatConfig {

    public static void setDebugEnable(boolean enable) {
    }
}
