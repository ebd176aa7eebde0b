/*
 * Posts itself on a Handler; setAlarm drops any pending run first, so only the latest deadline
 * fires.
 */
package com.nortaren.android.browser.homepages;

import android.os.Handler;

/**
 * A one-shot timer on the UI thread; setting it again reschedules it.
 */
public class Alarm implements Runnable {

	public interface OnAlarmListener {
		void onAlarm(Alarm alarm);
	}

	/**
	 * Bound to the looper of the thread that builds the alarm, where run is called.
	 */
	private final Handler mHandler = new Handler();
	private OnAlarmListener mAlarmListener;

	public void setOnAlarmListener(OnAlarmListener listener) {
		mAlarmListener = listener;
	}

	public void setAlarm(long millisecondsInFuture) {
		mHandler.removeCallbacks(this);
		mHandler.postDelayed(this, millisecondsInFuture);
	}

	public void cancelAlarm() {
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (mAlarmListener != null) {
			mAlarmListener.onAlarm(this);
		}
	}
}
