/*
 * Process-wide registry that holds OnRefreshListener objects, without duplicates or null, and
 * calls each one's onRefresh in insertion order when notifyRefresh runs.
 */
package com.norreza.kubeijie.android.listener;

import java.util.ArrayList;

public class ListenerManager {
	private ArrayList<OnRefreshListener> listeners;
	private static ListenerManager instance;

	public ListenerManager() {
		listeners = new ArrayList<OnRefreshListener>();
	}

	public static ListenerManager getInstance() {
		if (instance == null) {
			instance = new ListenerManager();
		}
		return instance;
	}

	public void addListener(OnRefreshListener listener) {
		if (listener == null) {
			return;
		}
		if (listeners.contains(listener)) {
			return;
		}
		listeners.add(listener);
	}
	
	public void notifyRefresh() {
		// Listeners must not add or remove themselves inside onRefresh, since the ArrayList
		// iterator would then throw ConcurrentModificationException.
		for (OnRefreshListener listener : listeners) {
			listener.onRefresh();
		}
	}

	public void removeListener(OnRefreshListener listener) {
		if (listener == null) {
			return;
		}
		if (!listeners.contains(listener)) {
			return;
		}
		listeners.remove(listener);
	}
}
