/*
 * Robolectric tests of the tab overview that the bottom bar's tab-count button opens. setUp leaves
 * two tabs: the first has loaded a titled page and the second shows the home page, so the grid has
 * three cells with the add tile. open() clicks the count button and drains the looper. overview()
 * then finds the ToGridView as the first child of the top child of the content view, or returns
 * null when the overview is closed. The touch helpers send raw events to the grid and advance the
 * looper clock, so tap, long-press and close animations finish before the assertions.
 */
package com.nortaren.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.android.browser.taboverview.ToGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The tab overview opened from the bottom bar: a 2 x 2 grid of tabs and the add tile. */
@RunWith(RobolectricTestRunner.class)
public class TabOverviewTest {
	private BrowserActivity activity;
	private Controller controller;
	private Tab first, second;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		controller = activity.getController();
		first = controller.getTabControl().getCurrentTab();
		PhoneUi.openHomeItem("http://a.example/");
		shadowOf(first.getWebView()).getWebChromeClient().onReceivedTitle(first.getWebView(), "Page A");
		second = controller.openTabToHomePage();
	}

	private ToGridView open() {
		activity.findViewById(R.id.bottom_bar_overview_count).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return overview();
	}

	private ToGridView overview() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View top = content.getChildAt(content.getChildCount() - 1);
		return top instanceof ViewGroup && ((ViewGroup) top).getChildAt(0) instanceof ToGridView
				? (ToGridView) ((ViewGroup) top).getChildAt(0) : null;
	}

	private void touch(View v, int action, float x, float y, long down) {
		// The shared down time ties DOWN and UP into one gesture, while the event time is always
		// now.
		v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, t);
		touch(v, MotionEvent.ACTION_UP, x, y, t);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	private void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, t);
		// Holding the pointer down for 1 s of looper time is long enough to register as a long
		// press.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		touch(v, MotionEvent.ACTION_UP, x, y, t);
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/** The centre of cell i of the first page. */
	private float[] cell(ToGridView grid, int i) {
		// x is w/4 or 3w/4 from the column (i % 2), and y is h/4 or 3h/4 from the row (i / 2). For
		// example, with w = 400 and h = 600, cell 3 gives (300, 450).
		return new float[] { grid.getWidth() / 4f * (1 + 2 * (i % 2)), grid.getHeight() / 4f * (1 + 2 * (i / 2)) };
	}

	private int tabs() {
		return controller.getTabControl().getTabCount();
	}

	@Test
	public void opensWithACellPerTabAndItsTitle() {
		ToGridView grid = open();
		assertTrue(activity.getActionBar().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar_linear).getVisibility());
		// 3 is the two tabs plus the add tile.
		assertEquals(3, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getTabViewList().get(0);
		assertEquals("Page A", ((TextView) cell.findViewById(R.id.tab_title)).getText().toString());
		assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.tab_image)).getDrawable()).getBitmap());
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.indirector)).getChildCount());
		// Tab screenshots are scaled to the screenshot-width dimension.
		assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.tab_overview_screenshot_width),
				second.getScreenshot().getWidth());
	}

	@Test
	public void aTapSwitchesToThatTab() {
		ToGridView grid = open();
		float[] c = cell(grid, 0);
		// Tapping a tab's cell closes the overview, switches to that tab, hides the action bar and
		// shows the bottom bar again.
		tap(grid, c[0], c[1]);
		assertNull(overview());
		assertEquals(first, controller.getTabControl().getCurrentTab());
		assertFalse(activity.getActionBar().isShowing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_bar_linear).getVisibility());
		assertTrue(activity.findViewById(R.id.bottom_bar_back).isEnabled());
	}

	@Test
	public void theCloseIconClosesOneTab() {
		ToGridView grid = open();
		View close = grid.getAdapter().getTabViewList().get(0).findViewById(R.id.tab_close);
		// The tap point is the close icon's centre, computed from the icon's own bounds.
		tap(grid, close.getLeft() + close.getWidth() / 2f, close.getTop() + close.getHeight() / 2f);
		// Closing the current first tab makes the second one current. The overview stays open with
		// one fewer cell.
		assertEquals(1, tabs());
		assertEquals(second, controller.getTabControl().getCurrentTab());
		assertEquals(grid, overview());
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void closeAllLeavesOneFreshTab() {
		open();
		// With nothing selected, the remove action still leaves a single home-page tab and closes
		// the overview.
		shadowOf(activity).clickMenuItem(R.id.remove_select_tab);
		assertEquals(1, tabs());
		assertTrue(controller.getTabControl().getCurrentTab().getShowHomepage());
		assertNull(overview());
		assertEquals("1", ((TextView) activity.findViewById(R.id.bottom_bar_overview_count)).getText().toString());
	}

	@Test
	public void theAddTileOpensANewTabUpToTheLimit() {
		ToGridView grid = open();
		// With two tabs, cell 2 is the add tile.
		float[] c = cell(grid, 2);
		tap(grid, c[0], c[1]);
		assertNull(overview());
		assertEquals(3, tabs());
		assertEquals(2, controller.getTabControl().getCurrentIndex());
		// The tabs are filled up to 16. The add action then opens nothing more and shows the limit
		// warning.
		while (tabs() < 16) {
			controller.openTabToHomePage();
		}
		open();
		shadowOf(activity).clickMenuItem(R.id.add_new_tab);
		assertEquals(16, tabs());
		assertEquals(activity.getString(R.string.max_tabs_warning), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editModeClosesTheSelectedTabs() {
		// A third tab is opened so that closing the two selected tabs leaves exactly one.
		controller.openTabToHomePage();
		ToGridView grid = open();
		float[] a = cell(grid, 0), b = cell(grid, 1);
		// The long press enters edit mode on cell 0, and the later tap adds cell 1 to the
		// selection.
		longPress(grid, a[0], a[1]);
		tap(grid, b[0], b[1]);
		shadowOf(activity).clickMenuItem(R.id.remove_select_tab);
		// Two seconds of looper time let the removal finish before the tabs are counted.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(1, tabs());
		assertEquals(grid, overview());
	}

	@Test
	public void doneAndBackLeaveTheOverview() {
		open();
		// The done area lives in the action bar's custom view.
		activity.getActionBar().getCustomView().findViewById(R.id.doneArea).performClick();
		assertNull(overview());
		open();
		activity.onBackPressed();
		assertNull(overview());
		assertEquals(2, tabs());
	}
}
