/*
 * Builds a WDGElasticView holding one prime TextView, with a listener that serves three satellite
 * views and three transparency values and logs start, end and click calls. Each touch is
 * dispatched to the prime view and followed by 50 ms of looper time. A drag is checked through the
 * last window added to the window manager, which holds the satellites.
 */
package com.nortaren.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** WDGElasticView: dragging the prime view stretches its satellites, which spring back. */
@RunWith(RobolectricTestRunner.class)
public class WDGElasticViewTest {
	/**
	 * Listener callbacks in the order they came: start, ends or click.
	 */
	private final List<String> calls = new ArrayList<String>();
	private TextView prime;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		WDGElasticView elastic = new WDGElasticView(activity);
		prime = new TextView(activity);
		prime.setText("prime");
		elastic.addView(prime);
		activity.setContentView(elastic);
		elastic.setElasticListViewListener(new ElasticDataholder.ElasticListViewListener() {
			public int getElasticCount() {
				// Three satellites; the transparency array has one entry for each.
				return 3;
			}

			public View getElasticView(int position) {
				TextView v = new TextView(activity);
				v.setText("satellite " + position);
				return v;
			}

			public View getUpElasticView(int position) {
				return getElasticView(position);
			}

			public View getDownElasticView(int position) {
				return getElasticView(position);
			}

			public float[] getElasticTransparency() {
				return new float[] { 1f, 0.8f, 0.6f };
			}

			public void elasticStart() {
				calls.add("start");
			}

			public void elasticEnds() {
				calls.add("ends");
			}

			public void elasticClick() {
				calls.add("click");
			}
		});
		elastic.setPrimeView(prime);
		// Runs the first layout so the prime view has its bounds.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Each event's down time equals its own event time.
		prime.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	@Test
	public void aDragStretchesTheSatellitesToTheFingerAndReleasesThem() {
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		// Ten moves of 20 px take the finger from y 5 to y 200.
		for (int y = 20; y <= 200; y += 20) {
			touch(MotionEvent.ACTION_MOVE, 5, y);
		}
		// Dragging starts once, nothing ends while the finger is down, and the prime view is
		// hidden.
		assertEquals(Arrays.asList("start"), calls);
		assertEquals(View.INVISIBLE, prime.getVisibility());
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(
				activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The newest window is the overlay holding the three satellites.
		ViewGroup overlay = (ViewGroup) windows.get(windows.size() - 1);
		assertEquals(3, overlay.getChildCount());
		View last = overlay.getChildAt(2);
		// The last satellite is centred on the finger's y of 200, within 1 px.
		assertEquals(200, (last.getTop() + last.getBottom()) / 2, 1);
		touch(MotionEvent.ACTION_UP, 5, 200);
		// On release the last satellite animates, and its centre matches the middle one's within 1
		// px.
		assertNotNull(last.getAnimation());
		View middle = overlay.getChildAt(1);
		assertEquals((middle.getTop() + middle.getBottom()) / 2, (last.getTop() + last.getBottom()) / 2, 1);
	}

	@Test
	public void aViewWithoutDrawingCacheGivesNoBitmap() {
		// A fresh view with no drawing cache gives null rather than a bitmap.
		assertEquals(null, new WDGElasticView(activity).view2Bitmap(new View(activity)));
	}

	@Test
	public void aTapIsAClick() {
		touch(MotionEvent.ACTION_DOWN, 5, 5);
		touch(MotionEvent.ACTION_UP, 5, 5);
		// A press and lift at the same point count as a click and leave the prime view visible.
		assertEquals(Arrays.asList("click"), calls);
		assertEquals(View.VISIBLE, prime.getVisibility());
	}
}
