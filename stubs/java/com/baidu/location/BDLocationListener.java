// Stand-in for BDLocationListener of the Baidu location SDK (com.baidu.location), a device service
// that is not rebuilt: told of each location fix.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
