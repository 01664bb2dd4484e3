/*
 * Callback through which LocationManager hands each non-null location fix to subscribers.
 */
package com.norreza.kubeijie.android.location;

import com.baidu.location.BDLocation;

public interface OnLocationListener {
	/**
	 * 接收并处理定位信息
	 */
	void onLocationReceived(BDLocation location);
}
