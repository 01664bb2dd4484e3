/*
 * Wraps CountDownTimer so ticks and the finish go to a TickListener given at construction; a null
 * listener makes both callbacks do nothing.
 */
package com.norreza.kubeijie.android.util;

import android.os.CountDownTimer;

public class CountdownTimerWithListener extends CountDownTimer {

	private TickListener listener;

	private CountdownTimerWithListener(long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public CountdownTimerWithListener(long millisInFuture,
			long countDownInterval, TickListener listener) {
		// One extra second is added, so a 60000 ms countdown runs for 61000 ms.
		this(millisInFuture + 1000, countDownInterval);
		this.listener = listener;
	}

	@Override
	public void onFinish() {
		if (listener != null) {
			listener.onFinish2();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (listener != null) {
			listener.onTick2(millisUntilFinished);
		}
	}

	public interface TickListener {
		void onTick2(long millisUntilFinished);

		void onFinish2();
	}
}
