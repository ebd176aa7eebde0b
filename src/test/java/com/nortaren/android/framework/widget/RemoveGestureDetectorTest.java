/*
 * Feeds a RemoveGestureDetector a press, two moves and a lift, and logs its listener calls as
 * strings to check when a remove starts, runs and ends. The press goes through
 * onInterceptTouchEvent and the rest through onTouchEvent. A field decides whether onRemoveStart
 * accepts.
 */
package com.nortaren.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** RemoveGestureDetector: a quick horizontal move starts a remove, and only then. */
@RunWith(RobolectricTestRunner.class)
public class RemoveGestureDetectorTest {
	private final List<String> calls = new ArrayList<String>();
	/**
	 * The answer onRemoveStart gives; true unless a test changes it.
	 */
	private boolean accept = true;
	private final RemoveGestureDetector detector = new RemoveGestureDetector(
			new RemoveGestureDetector.OnRemoveGestureListener() {
				public boolean onRemoveStart(float px, float py) {
					calls.add("start");
					return accept;
				}

				public boolean onRemove(float x) {
					// Logs x as an int, the distance from the press: for example, 50 for the move
					// to 60 after pressing at 10.
					calls.add("remove " + (int) x);
					return true;
				}

				public boolean onRemoveEnd(float x) {
					calls.add("end " + (int) x);
					return true;
				}
			});

	private void swipe(long holdMillis) {
		long t = SystemClock.uptimeMillis();
		// The press is at x 10. The moves at x 20 and 60 and the lift at 90 share one event time,
		// so with no hold they follow the press at once.
		detector.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		if (holdMillis > 0) {
			ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
		}
		long now = SystemClock.uptimeMillis();
		detector.onTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, 20, 52, 0));
		detector.onTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_MOVE, 60, 52, 0));
		detector.onTouchEvent(MotionEvent.obtain(t, now, MotionEvent.ACTION_UP, 90, 52, 0));
	}

	@Test
	public void aQuickHorizontalMoveRemoves() {
		swipe(0);
		// The first move starts the remove, the second reports 60 - 10 = 50, and the lift ends at
		// 90 - 10 = 80. The detector is idle afterwards.
		assertEquals(Arrays.asList("start", "remove 50", "end 80"), calls);
		assertFalse(detector.getStatus());
	}

	@Test
	public void aHoldBeforeMovingIsNoRemove() {
		swipe(100);
		// A 100 ms hold before moving keeps any remove from starting.
		assertEquals(Arrays.asList(), calls);
	}

	@Test
	public void aRefusedStartIsNotDriven() {
		accept = false;
		swipe(0);
		// When refused, start is asked again on each move, and neither remove nor end follows.
		assertEquals(Arrays.asList("start", "start"), calls);
	}
}
