/*
 * Lazily created singleton that owns a Baidu LocationClient, registers itself as that client's
 * listener and forwards each non-null fix to every OnLocationListener added here. The constructor
 * does not start the client: restart must be called to configure and start it, while stop shuts it
 * down and drops it, and the next restart builds a new one. A null fix is not dispatched; its
 * error string goes to ToastUtil.show instead.
 */
package com.norreza.kubeijie.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.norreza.kubeijie.android.R;
import com.norreza.kubeijie.android.util.LogUtils;
import com.norreza.kubeijie.android.widget.ToastUtil;

import java.util.ArrayList;

public class LocationManager implements BDLocationListener {
	private ArrayList<OnLocationListener> listeners;
	private static com.norreza.kubeijie.android.location.LocationManager instance;
	private LocationClient client;
	private Context context;

	public LocationManager(Context context) {
		listeners = new ArrayList<OnLocationListener>();
		this.context = null;
		this.context = context;
		client = new LocationClient(this.context);
		client.registerLocationListener(this);
	}

	/**
	 * The first Context passed is kept for the life of the singleton; later calls return the same
	 * instance and ignore their argument.
	 */
	public static LocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManager(context);
		}
		return instance;
	}

	private void startClient() {
		// Options are rebuilt on every start, so edits here take effect from the next restart on.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(2000);
		option.setIsNeedAddress(true);
		client.setLocOption(option);
		client.start();
	}

	public void restart() {
		// stop leaves client null, so this rebuilds it and re-registers the listener before
		// starting.
		if (client == null) {
			client = new LocationClient(context);
			client.registerLocationListener(this);
		}

		startClient();
	}

	/**
	 * 把定位结果分发给所有已注册的监听
	 */
	public void dispatchLocation(BDLocation loc) {
		// Listeners must not add or remove themselves while this loop runs, or the ArrayList
		// iterator throws ConcurrentModificationException.
		for (OnLocationListener listener : listeners) {
			listener.onLocationReceived(loc);
		}
	}

	public void addListener(OnLocationListener listener) {
		if (listener == null) {
			return;
		}
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}

	public void stop() {
		if (client!=null){
			 client.stop();
			client=null;
		}

		client = null;
	}

	public void removeListener(OnLocationListener listener) {
		if (listener == null) {
			return;
		}

		if (!listeners.contains(listener)) {
			return;
		}

		listeners.remove(listener);

	}

	@Override
	public void onReceiveLocation(BDLocation loc) {
		String errorTxt = context.getString(R.string.location_error);

		if (loc == null) {
			ToastUtil.show(context, errorTxt);
		} else {
			LogUtils.logError("location.getLocType()" + loc.getLocType());
			dispatchLocation(loc);
		}

	}
}
