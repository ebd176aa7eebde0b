/*
 * Robolectric tests that drive the quick-access home page of BrowserActivity. The tests cover
 * opening a site from a tile, adding a site through HomePageAddItem, deleting and dragging tiles
 * in edit mode, the swiped-to categories page, and the 60-site cap. Each test gets a freshly
 * set-up activity. The helpers find the tile grid as the first child of scroll_layout, address
 * tiles by adapter position, and read the stored rows back through HomePageProvider. Loading and
 * refreshing run asynchronously, so settle() follows every step that changes the page.
 */
package com.nortaren.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortaren.android.browser.homepages.HomePageProvider;
import com.nortaren.android.browser.homepages.QuickAccessPageAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The quick-access home page of a new tab. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
	private BrowserActivity activity;
	private Controller controller;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		controller = activity.getController();
		// The grid's first load has to finish before any test can count or click its tiles.
		settle();
	}

	/** Lets the home page's background work and its refreshes finish. */
	static void settle() {
		// Twenty rounds, each advancing the main looper clock by 100 ms and then sleeping 10 ms of
		// real time. That gives about 2 s of simulated time and about 200 ms for background
		// threads to post their results. The count is fixed and does not wait on any condition.
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			try {
				// Idling the looper only runs main-thread tasks, so the real sleep is what gives
				// worker threads time to run.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// settle() declares no checked exception, so an interrupt is turned into a test
				// failure.
				throw new AssertionError(e);
			}
		}
	}

	private GridView grid() {
		// The second child of scroll_layout is the categories list, which
		// theCategoriesPageOpensASite reads.
		return (GridView) ((ViewGroup) activity.findViewById(R.id.scroll_layout)).getChildAt(0);
	}

	private View tile(int position) {
		// getChildAt takes an index among the visible children, so the first visible position is
		// subtracted. For example, position 5 with position 2 as the first visible gives child 3.
		// A position that is off screen returns null.
		return grid().getChildAt(position - grid().getFirstVisiblePosition());
	}

	private void clickTile(int position) {
		grid().performItemClick(tile(position), position, position);
		settle();
	}

	private List<String> titles() {
		List<String> titles = new ArrayList<String>();
		// The order of the returned titles is compared directly in several tests, so these tests
		// rely on the provider's row order.
		Cursor c = activity.getContentResolver().query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI,
				new String[] { "title" }, "quick_access = 0", null, null);
		while (c.moveToNext()) {
			titles.add(c.getString(0));
		}
		c.close();
		return titles;
	}

	private void longPress(View v) {
		// Reverses tile(): the child index plus the first visible position gives the adapter
		// position.
		int position = grid().indexOfChild(v) + grid().getFirstVisiblePosition();
		// The listener is invoked directly instead of timing a real long press.
		grid().getOnItemLongClickListener().onItemLongClick(grid(), v, position, position);
		settle();
	}

	@Test
	public void aTileOpensItsSite() {
		assertTrue(controller.getTabControl().getCurrentTab().getShowHomepage());
		// While the home page shows, the title bar sits inside homepageLayout as its first child.
		// Opening a site moves it to fixed_titlebar_container, and the home button moves it back.
		assertEquals(R.id.titlebar_linear, ((ViewGroup) activity.findViewById(R.id.homepageLayout)).getChildAt(0).getId());
		// the loaded cursor is closed; the icon is read from the rows anew
		QuickAccessPageAdapter adapter = (QuickAccessPageAdapter) grid().getAdapter();
		assertEquals(null, adapter.getFavicon(1));
		assertFalse(adapter.getIsBookmark(1));
		clickTile(0);
		assertEquals("http://www.google.com/", controller.getCurrentTopWebView().getUrl());
		assertFalse(controller.getTabControl().getCurrentTab().getShowHomepage());
		assertEquals(activity.findViewById(R.id.titlebar_linear).getParent(),
				activity.findViewById(R.id.fixed_titlebar_container));
		activity.findViewById(R.id.bottom_bar_home).performClick();
		assertEquals(R.id.titlebar_linear, ((ViewGroup) activity.findViewById(R.id.homepageLayout)).getChildAt(0).getId());
	}

	private HomePageAddItem openAddItem() {
		// The last tile is the add tile. Clicking it starts HomePageAddItem, and the captured
		// intent builds that activity with the same extras.
		clickTile(grid().getCount() - 1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(HomePageAddItem.class, started).setup().get();
	}

	private void fill(HomePageAddItem add, String title, String url) {
		((EditText) add.findViewById(R.id.add_item_title)).setText(title);
		((EditText) add.findViewById(R.id.url)).setText(url);
		add.findViewById(R.id.save_btn).performClick();
		settle();
	}

	@Test
	public void aSiteIsAddedWithAFixedUrl() {
		HomePageAddItem add = openAddItem();
		// The URL is entered without a scheme.
		fill(add, "Example", "www.example.com");
		assertTrue(add.isFinishing());
		assertEquals(activity.getString(R.string.quick_access_add_success), ShadowToast.getTextOfLatestToast());
		// 8 is the 6 default sites, plus the new one, plus the add tile.
		assertEquals(8, grid().getCount());
		Cursor c = activity.getContentResolver().query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI,
				new String[] { "url" }, "title = 'Example'", null, null);
		assertTrue(c.moveToFirst());
		assertEquals("http://www.example.com/", c.getString(0));
		c.close();
	}

	@Test
	public void anEmptyFieldOrABadUrlIsRefused() {
		HomePageAddItem add = openAddItem();
		fill(add, "", "www.example.com");
		assertEquals(activity.getString(R.string.quick_access_needs_title), ShadowToast.getTextOfLatestToast());
		// A URL with an ftp scheme is refused, as is the empty title before it.
		fill(add, "Files", "ftp://example.com/");
		assertEquals(activity.getString(R.string.quick_access_cannot_save_url), ShadowToast.getTextOfLatestToast());
		// Neither attempt stored a row, so the 6 default sites remain.
		assertEquals(6, titles().size());
	}

	@Test
	public void editModeDeletesAndSavesOrCancels() {
		// A long press shows each tile's delete icon and the edit bottom bar.
		longPress(tile(0));
		assertEquals(View.VISIBLE, tile(0).findViewById(R.id.delete_icon).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());
		tile(0).findViewById(R.id.delete_icon).performClick();
		settle();
		activity.findViewById(R.id.cancel).performClick();
		settle();
		// Cancel throws away the pending delete, so 6 sites plus the add tile remain.
		assertEquals(7, grid().getCount());
		deleteTheFirstTileAndSave();
		assertEquals(Arrays.asList("Wikipedia", "YouTube", "BBC", "Amazon", "Yahoo"), titles());
		assertEquals(6, grid().getCount());
	}

	/**
	 * Also used after the drag test, whose save gives the rows new ids.
	 */
	private void deleteTheFirstTileAndSave() {
		longPress(tile(0));
		tile(0).findViewById(R.id.delete_icon).performClick();
		settle();
		activity.findViewById(R.id.OK).performClick();
		settle();
	}

	@Test
	public void backLeavesEditModeFirst() {
		longPress(tile(0));
		activity.onBackPressed();
		// Back leaves edit mode without finishing the activity.
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.bottomBar).getVisibility());
	}

	@Test
	public void aDraggedTileIsReorderedAndSaved() {
		longPress(tile(0));
		View first = tile(0);
		int[] from = new int[2], to = new int[2];
		first.getLocationInWindow(from);
		tile(2).getLocationInWindow(to);
		View layer = activity.findViewById(R.id.drag_layer);
		long t = SystemClock.uptimeMillis();
		float x = from[0] + first.getWidth() / 2f, y = from[1] + first.getHeight() / 2f;
		// The pointer goes down on the drag layer at tile 0's centre before the long click starts
		// the drag. The drag then follows later moves from that point.
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		grid().getOnItemLongClickListener().onItemLongClick(grid(), first, 0, 0);
		// Ten moves step x linearly from tile 0's centre to tile 2's centre, with y fixed. For
		// example, i = 5 is halfway. settle() between moves lets the reordering run.
		for (int i = 1; i <= 10; i++) {
			layer.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE,
					x + (to[0] - from[0]) * i / 10f, y, 0));
			settle();
		}
		layer.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP,
				x + to[0] - from[0], y, 0));
		settle();
		activity.findViewById(R.id.OK).performClick();
		settle();
		// The first site lands in the third slot, and the two after it shift left.
		assertEquals(Arrays.asList("Wikipedia", "YouTube", "Google", "BBC", "Amazon", "Yahoo"), titles());
		// the saved rows have new ids; a later delete still finds its row
		deleteTheFirstTileAndSave();
		assertEquals(Arrays.asList("YouTube", "Google", "BBC", "Amazon", "Yahoo"), titles());
	}

	@Test
	public void theCategoriesPageOpensASite() {
		View pages = activity.findViewById(R.id.scroll_layout);
		long t = SystemClock.uptimeMillis();
		// The swipe goes down at x = 300, then makes 10 moves of 28 px each to x = 20, a 280 px
		// leftward drag in 220 ms that turns to the second page.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 300 - 28 * i, 100, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 20, 100, 0));
		settle();
		ViewGroup dots = (ViewGroup) activity.findViewById(R.id.pageMarkLayout);
		// The page marker's second dot now shows the "on" drawable.
		assertEquals(R.drawable.ic_homepage_radio_on, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		ExpandableListView categories = (ExpandableListView) ((ViewGroup) pages).getChildAt(1);
		assertEquals(6, categories.getExpandableListAdapter().getGroupCount());
		categories.expandGroup(1);
		settle();
		// getChildView builds the second category's grid directly. measure(0, 0) uses UNSPECIFIED
		// for both sides, and layout gives the grid a size before its items are clicked.
		GridView news = (GridView) categories.getExpandableListAdapter().getChildView(1, 0, true, null, categories);
		news.measure(0, 0);
		news.layout(0, 0, 320, 400);
		assertEquals(5, news.getCount());
		news.performItemClick(null, 3, 3);
		assertEquals("http://www.bbc.co.uk/news/", controller.getCurrentTopWebView().getUrl());
		// a category's grid leaves no observer behind; the quick access page keeps its one
		assertEquals(1, shadowOf(activity.getContentResolver())
				.getContentObservers(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI).size());
	}

	@Test
	public void theSixtiethSiteIsTheLast() {
		// Tops the stored list up to 60 sites, whatever the starting count.
		for (int i = titles().size(); i < 60; i++) {
			ContentValues v = new ContentValues();
			v.put("title", "site " + i);
			v.put("url", "http://site" + i + ".example/");
			v.put("quick_access", 0);
			activity.getContentResolver().insert(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI, v);
		}
		settle();
		// 61 is the 60 sites plus the add tile at position 60.
		assertEquals(61, grid().getCount());
		// At the cap, clicking the add tile shows a hint and starts no activity.
		grid().performItemClick(null, 60, 60);
		assertEquals(activity.getString(R.string.quick_access_max_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
