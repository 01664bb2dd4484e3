/*
 * Asks the server for its time as soon as it is constructed and reports the result once through
 * TimeCallback.
 */
package com.norreza.kubeijie.android.util;

import android.content.Context;

import org.json.JSONObject;

import com.norreza.kubeijie.android.net.RequestManager;
import com.norreza.kubeijie.android.net.RequestTask;

public class TimeFetcher implements RequestManager.RequestCallback {
	
	private TimeCallback callback;
	
	private RequestManager requester;
	
	public TimeFetcher(Context context, TimeCallback callback) {
		this.callback = callback;
		requester = new RequestManager(context);
		requester.setGlobalCallback(this);
		requester.get("m.php?do=gettime");
	}

	@Override
	public void k() {
	}

	@Override
	public void onResponse(RequestTask task) {
		// Without a callback the response is dropped.
		if (callback != null) {
			// Success needs both the task status and the JSON status field to equal 1, with msg
			// parsed as a long. Any other case, including bad JSON, ends in onTimeFailed.
			if (task.getStatus() == 1) {
				String content = task.getDecodedData();
				try {
					JSONObject jobj = new JSONObject(content);
					if (jobj.getInt("status") == 1) {
						long time = jobj.getLong("msg");
						callback.onTimeReceived(time);
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			callback.onTimeFailed();
		}
	}
	
	public interface TimeCallback {
		
		public void onTimeReceived(long time);
		
		public void onTimeFailed();
	}
}
