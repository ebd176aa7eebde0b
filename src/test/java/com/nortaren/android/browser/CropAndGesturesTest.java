/*
 * Robolectric tests of the crop view and the touch gestures on a page. setUp visits two pages, so
 * back and forward each have a target, and keeps the web view that receives the events. fingers
 * builds a multi-pointer MotionEvent and dispatches it straight to that view, and swipe and hold
 * build gestures from it. Results are read from the web view's URL, the views added for the crop
 * or overview, and the bottom bar's visibility.
 */
package com.nortaren.android.browser;

import static com.nortaren.android.browser.HomePageTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.nortaren.android.browser.taboverview.ToGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The crop view and the gestures on a page, made as a user's fingers make them. */
@RunWith(RobolectricTestRunner.class)
public class CropAndGesturesTest {
	private BrowserActivity activity;
	private Controller controller;
	private WebView web;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		controller = activity.getController();
		settle();
		visit("http://a.example/");
		visit("http://b.example/");
		web = controller.getCurrentTopWebView();
		settle();
	}

	private void visit(String url) {
		PhoneUi.openHomeItem(url);
		shadowOf(controller.getCurrentTopWebView()).pushEntryToHistory(url);
	}

	/** One event of fingers at the given points; the pointer index goes with the action. */
	private void fingers(int action, int index, long down, long at, float[]... points) {
		// Pointer ids follow the order of the points, 0 to n-1, and every pointer is a finger.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// The pointer index is packed into the action. Example: ACTION_POINTER_DOWN (5) for index
		// 2 becomes 5 | 2 << 8 = 0x205. Precision 1 and zeroed meta, button, device, edge, source
		// and flags keep the event plain.
		web.dispatchTouchEvent(MotionEvent.obtain(down, at,
				action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), points.length,
				props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Three fingers put down at y, moved by (dx, dy) in ten steps, lifted. */
	private void swipe(float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		// The three fingers sit 40 px apart in a row, for example at x=20, 60 and 100 for
		// swipe(20, 200, ...).
		float[][] p = { { x, y }, { x + 40, y }, { x + 80, y } };
		fingers(MotionEvent.ACTION_DOWN, 0, t, t, p[0]);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, t, t, p[0], p[1]);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 2, t, t, p);
		for (int i = 1; i <= 10; i++) {
			float[][] q = new float[3][];
			for (int f = 0; f < 3; f++) {
				// Step i moves each finger by i tenths of the offset, so step 10 ends exactly at
				// (x + dx, y + dy).
				q[f] = new float[] { p[f][0] + dx * i / 10, p[f][1] + dy * i / 10 };
			}
			fingers(MotionEvent.ACTION_MOVE, 0, t, t + 10 * i, q);
			if (i == 10) {
				// At the end only the third finger is lifted, as a POINTER_UP, at 110 ms.
				fingers(MotionEvent.ACTION_POINTER_UP, 2, t, t + 110, q);
			}
		}
		settle();
	}

	@Test
	public void cropFromTheMenuAndSave() {
		activity.findViewById(R.id.menu_crop).performClick();
		settle();
		ImageView cropped = (ImageView) activity.findViewById(R.id.cropped_image);
		assertNotNull(cropped);
		// While cropping, the bottom bar is hidden and the cropped image view is in the layout.
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_linear).getVisibility());
		activity.findViewById(R.id.crop_save).performClick();
		assertEquals(activity.getString(R.string.crop_save_image_success), ShadowToast.getTextOfLatestToast());
		String[] saved = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).list();
		// Saving writes one PNG into the public Pictures directory; cancel removes the crop view
		// and brings the bar back.
		assertEquals(1, saved.length);
		assertTrue(saved[0].endsWith(".png"));
		activity.findViewById(R.id.cancel).performClick();
		assertEquals(null, activity.findViewById(R.id.cropped_image));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_linear).getVisibility());
	}

	@Test
	public void shareTheCrop() throws Exception {
		activity.findViewById(R.id.menu_crop).performClick();
		settle();
		activity.findViewById(R.id.crop_share).performClick();
		// Sharing starts a chooser that wraps an ACTION_SEND carrying the PNG as a stream.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
		// The shared image is as wide as the main content, so the menu crop covers its full width.
		assertEquals(activity.findViewById(R.id.main_content).getWidth(), shared.getWidth());
		// Back closes the crop view without finishing the activity.
		activity.onBackPressed();
		assertEquals(null, activity.findViewById(R.id.cropped_image));
		assertFalse(activity.isFinishing());
	}

	/** Two fingers put down at a and b, moved to the moved points if given, and held: the crop shown. */
	private Bitmap hold(float[] a, float[] b, float[]... moved) throws Exception {
		long t = SystemClock.uptimeMillis();
		fingers(MotionEvent.ACTION_DOWN, 0, t, t, a);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, t, t, a, b);
		if (moved.length > 0) {
			fingers(MotionEvent.ACTION_MOVE, 0, t, t + 50, moved);
		}
		// The fingers stay down for 600 ms of real time before the looper settles, so the hold is
		// complete before the crop view is read.
		Thread.sleep(600);
		settle();
		ImageView cropped = (ImageView) activity.findViewById(R.id.cropped_image);
		return ((BitmapDrawable) cropped.getDrawable()).getBitmap();
	}

	@Test
	public void aTwoFingerHoldCropsToItsRectangle() throws Exception {
		Bitmap crop = hold(new float[] { 100, 100 }, new float[] { 200, 250 });
		// Fingers at (100,100) and (200,250) span 100 by 150 px, which is the size of the crop.
		assertEquals(100, crop.getWidth());
		assertEquals(150, crop.getHeight());
	}

	@Test
	public void aHoldOfFingersInALineCropsDespiteAJitter() throws Exception {
		Bitmap crop = hold(new float[] { 100, 100 }, new float[] { 200, 102 },
				new float[] { 101, 103 }, new float[] { 201, 104 });
		// The fingers move to (101,103) and (201,104), only 1 px apart in height, yet the crop is
		// 100 wide and 40 high.
		assertEquals(100, crop.getWidth());
		assertEquals(40, crop.getHeight());
	}

	@Test
	public void aThreeFingerSwipeGoesBackAndForward() {
		// A rightward three-finger swipe of 200 px goes back to the first page; a leftward one
		// goes forward again.
		swipe(20, 200, 200, 0);
		assertEquals("http://a.example/", web.getUrl());
		swipe(20, 200, -200, 0);
		assertEquals("http://b.example/", web.getUrl());
	}

	@Test
	public void anEdgeSlipGoesBack() {
		long t = SystemClock.uptimeMillis();
		// One finger starts 10 px from the left edge and slides right 30 px every 10 ms to x=160
		// before lifting, which goes back.
		fingers(MotionEvent.ACTION_DOWN, 0, t, t, new float[] { 10, 200 });
		for (int i = 1; i <= 5; i++) {
			fingers(MotionEvent.ACTION_MOVE, 0, t, t + 10 * i, new float[] { 10 + 30 * i, 200 });
		}
		fingers(MotionEvent.ACTION_UP, 0, t, t + 60, new float[] { 160, 200 });
		assertEquals("http://a.example/", web.getUrl());
	}

	@Test
	public void aVerticalSwipeEntersAndLeavesFullScreen() {
		// An upward swipe turns on full screen, hiding the bar and turning on quick controls; a
		// downward swipe undoes both.
		swipe(60, 400, 0, -200);
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_linear).getVisibility());
		assertTrue(BrowserSettings.getInstance().useQuickControls());
		swipe(60, 100, 0, 200);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_linear).getVisibility());
		assertFalse(BrowserSettings.getInstance().useQuickControls());
	}

	@Test
	public void aThreeFingerPinchOpensTheOverview() {
		long t = SystemClock.uptimeMillis();
		// The three fingers start far apart and close to within about 40 px in a single move, a
		// pinch.
		float[][] wide = { { 20, 50 }, { 300, 50 }, { 160, 400 } };
		float[][] near = { { 140, 200 }, { 180, 200 }, { 160, 240 } };
		fingers(MotionEvent.ACTION_DOWN, 0, t, t, wide[0]);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 1, t, t, wide[0], wide[1]);
		fingers(MotionEvent.ACTION_POINTER_DOWN, 2, t, t, wide);
		fingers(MotionEvent.ACTION_MOVE, 0, t, t + 100, near);
		fingers(MotionEvent.ACTION_POINTER_UP, 2, t, t + 120, near);
		settle();
		// The overview is found as the first child of the second view in the content frame.
		View top = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
		assertTrue(((ViewGroup) top).getChildAt(0) instanceof ToGridView);
	}
}
