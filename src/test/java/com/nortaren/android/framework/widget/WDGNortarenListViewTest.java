/*
 * Tests WDGNortarenListView over a 20-row ArrayAdapter. Rows come wrapped in item views with a
 * shadow, a quick horizontal swipe collapses a row, and a two-finger pinch collapses the rows
 * between the fingers. Collapsed rows are read back through getPinchPoint, a list of maps whose
 * firstPinchPoint and secondPinchPoint values are row numbers held as strings; setPinchPoint
 * presets that list. One-finger events come from GridViewExTest.touch and two-finger events from
 * two, and the main looper is idled so animations end before the assertions.
 */
package com.nortaren.android.framework.widget;

import static com.nortaren.android.framework.widget.GridViewExTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** WDGNortarenListView: wrapped rows, slide-to-remove and pinch. */
@RunWith(RobolectricTestRunner.class)
public class WDGNortarenListViewTest {
	private WDGNortarenListView list;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new WDGNortarenListView(activity);
		activity.setContentView(list);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			items.add("item " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, items));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Two fingers down at y1 and y2, moved to y1 + d and y2 - d, lifted. */
	static MotionEvent two(long down, long at, int action, float x, float y1, float y2) {
		// Pointer ids 0 and 1 share x; pointer 0 is at y1 and pointer 1 is at y2.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x;
			coords[i].y = i == 0 ? y1 : y2;
		}
		// Two pointers with no meta or button state, precision 1, and device, edge flags, source
		// and flags all 0.
		return MotionEvent.obtain(down, at, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private void swipe(int row, long holdMillis) {
		View child = list.getChildAt(row);
		// Vertical centre of the row.
		float y = child.getTop() + child.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, 5, y, t, t);
		if (holdMillis > 0) {
			ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
		}
		// Sixteen moves of 20 px go from x 15 to 315. With no hold, their times stay at the press
		// time, so the swipe is fast.
		for (int x = 15; x <= 315; x += 20) {
			touch(list, MotionEvent.ACTION_MOVE, x, y, t, SystemClock.uptimeMillis());
		}
		touch(list, MotionEvent.ACTION_UP, 315, y, t, SystemClock.uptimeMillis());
		// Two seconds let the remove animation finish.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void rowsAreWrappedWithAShadowOnTop() {
		View row = list.getChildAt(0);
		assertTrue(row instanceof NortarenAdapter.NortarenItemView);
		// getRealChildAt gives the adapter's own TextView inside the wrapper.
		assertEquals("item 0", ((TextView) list.getRealChildAt(0)).getText().toString());
		NortarenAdapter.NortarenItemView item = (NortarenAdapter.NortarenItemView) row;
		// The shadow is the wrapper's last child, so it draws over the row.
		assertEquals(item.getShadow(), item.getChildAt(item.getChildCount() - 1));
	}

	@Test
	public void aQuickSwipeRemovesTheRowAndTheListStillDraws() {
		list.setSlideRemoveEnable(true);
		int height = list.getChildAt(2).getHeight();
		swipe(2, 0);
		// The swiped row is collapsed to a height of 1 px and recorded as a range starting at row
		// 2.
		assertEquals(1, list.getChildAt(2).getLayoutParams().height);
		assertEquals("2", list.getPinchPoint().get(0).get("firstPinchPoint"));
		assertTrue(height > 1);
		// Drawing must still work with the collapsed row in place.
		list.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void aSwipeAfterAHoldRemovesNothing() {
		list.setSlideRemoveEnable(true);
		swipe(2, 100);
		// After a 100 ms hold the row is neither scrolled nor collapsed.
		assertEquals(0, list.getChildAt(2).getScrollX());
		assertTrue(list.getChildAt(2).getHeight() > 1);
	}

	/** Two fingers put down at y1 and y2; the lower one moves 2 * reach toward the upper (away if negative). */
	private void pinch(float y1, float y2, int reach) {
		long t = SystemClock.uptimeMillis();
		// Finger 0 goes down at y1, then finger 1 joins at y2 as pointer index 1.
		touch(list, MotionEvent.ACTION_DOWN, 100, y1, t, t);
		list.dispatchTouchEvent(two(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y1, y2));
		// Steps of 20 run up to |reach|, 60 ms apart. Only finger 1 moves, by 2 * s, so reach
		// should be a multiple of 20: for example, reach 180 takes y2 from 400 to 400 - 360 = 40.
		for (int d = 20; d <= Math.abs(reach); d += 20) {
			float s = Math.signum(reach) * d;
			ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
			list.dispatchTouchEvent(two(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y1, y2 - 2 * s));
		}
		// held past the long press time, so the lift is no tap
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		long up = SystemClock.uptimeMillis();
		// Finger 1 lifts at its end point, then finger 0 lifts at the same time.
		list.dispatchTouchEvent(two(t, up, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, y1, y2 - 2 * reach));
		touch(list, MotionEvent.ACTION_UP, 100, y1, t, up);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void aPinchCollapsesTheRowsBetweenTheFingers() {
		// fingers moved apart, then a slight pinch: each starts afresh and collapses nothing
		pinch(100, 360, -120);
		// The first pinch moves finger 1 apart, from 360 to 600; the second moves it only from 420
		// to 380. Neither leaves a range.
		pinch(150, 420, 20);
		assertEquals(0, list.getPinchPoint().size());
		// Finger 1 goes from 400 to 40, near finger 0 at 20, and rows 0 to 8 collapse into one
		// range.
		pinch(20, 400, 180);
		ArrayList<HashMap<String, Object>> points = list.getPinchPoint();
		assertEquals(1, points.size());
		assertEquals("0", points.get(0).get("firstPinchPoint"));
		assertEquals("8", points.get(0).get("secondPinchPoint"));
		list.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
	}

	private static HashMap<String, Object> range(int first, int second) {
		// Row numbers are stored as strings, matching how getPinchPoint reports them.
		HashMap<String, Object> range = new HashMap<String, Object>();
		range.put("firstPinchPoint", String.valueOf(first));
		range.put("secondPinchPoint", String.valueOf(second));
		return range;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRowShadowIsDrawnInsideItsRectangle() {
		ShadowView shadow = new ShadowView(list.getContext());
		// The shadow is drawn only in the lower half of a 40 by 40 bitmap, from y 20 to y 40.
		shadow.setDrawingRect(new Rect(0, 20, 40, 40));
		shadow.setState(ShadowView.DOWN);
		Bitmap drawn = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		shadow.draw(new Canvas(drawn));
		// The area above the rectangle stays transparent; near the bottom, inside it, the pixels
		// have some alpha.
		assertEquals(0, Color.alpha(drawn.getPixel(20, 10)));
		assertTrue(Color.alpha(drawn.getPixel(20, 38)) > 0);
	}

	@Test
	public void aPinchOverACollapsedRangeMergesWithIt() {
		ArrayList<HashMap<String, Object>> ranges = new ArrayList<HashMap<String, Object>>();
		// Ranges 5 to 9 and 12 to 14 start out collapsed.
		ranges.add(range(5, 9));
		ranges.add(range(12, 14));
		list.setPinchPoint(ranges);
		// Finger 1 moves from 390 to 150.
		pinch(110, 390, 120);
		// The new range overlaps 5 to 9 and merges into 2 to 9, listed after the untouched 12 to
		// 14.
		assertEquals(Arrays.asList(range(12, 14), range(2, 9)), list.getPinchPoint());
	}
}
