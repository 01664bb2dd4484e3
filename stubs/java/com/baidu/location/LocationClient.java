// Stand-in for LocationClient of the Baidu location SDK (com.baidu.location), a device service that
// is not rebuilt: once started, it reports a fix to its listeners on the main thread (again every
// scan span, until stopped). The place comes from a setting, the Java system properties
// baidu.location.province / baidu.location.city / baidu.location.district (defaults below).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            boolean address = option.needAddress;
            BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation,
                    address ? System.getProperty("baidu.location.province", "广东省") : null,
                    address ? System.getProperty("baidu.location.city", "深圳市") : null,
                    address ? System.getProperty("baidu.location.district", "南山区") : null);
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
