/*
 * Tests a paged GridViewEx fed by a 20-item ArrayAdapter at 3 by 3, so each page shows 9 positions
 * and page two starts at position 9. setUp records clicked positions and ids, and long-pressed
 * positions, in lists the tests read. The static touch, tap and longPress helpers send synthetic
 * MotionEvents and advance the main looper so delayed callbacks run; FolderTest reuses them. Other
 * tests build page units, a page view, a drag controller and a set animation on their own.
 */
package com.nortaren.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** GridViewEx: the paged grid, its clicks, edit mode and page flips. */
@RunWith(RobolectricTestRunner.class)
public class GridViewExTest {
	private Activity activity;
	private GridViewEx grid;
	/**
	 * Positions reported by clicks, in order; ids keeps the matching ids.
	 */
	private final List<Integer> clicks = new ArrayList<Integer>();
	/**
	 * Positions reported by long presses, in order.
	 */
	private final List<Integer> presses = new ArrayList<Integer>();
	private final List<Long> ids = new ArrayList<Long>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new GridViewEx(activity);
		activity.setContentView(grid);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 20; i++) {
			items.add("item " + i);
		}
		// ArrayAdapter ids equal positions, which the id assertions rely on.
		grid.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, items), 3, 3, 0, 0);
		grid.setOnItemClickListener(new GridViewEx.OnItemClickListener() {
			public boolean onItemClick(View v, int position, long id, boolean isFolder,
					MotionEvent e, InteractiveInfoAgent agent) {
				clicks.add(position);
				ids.add(id);
				// Returning true reports the click as handled.
				return true;
			}
		});
		grid.setOnItemLongPressListener(new GridViewEx.OnItemLongPressListener() {
			public boolean onItemLongPress(View v, int position, long id, boolean isFolder,
					MotionEvent e, InteractiveInfoAgent agent) {
				presses.add(position);
				// Returns false, yet the tests still expect edit mode after a long press.
				return false;
			}
		});
		// Lets the first layout run so the cells exist before any touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x, float y, long down, long at) {
		// Every event of one gesture must share its down time, while the event time orders the
		// gesture; meta state is 0.
		v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
		// Lifting 50 ms after the press keeps this a tap, and the 400 ms idle lets a delayed click
		// and its animation run.
		touch(v, MotionEvent.ACTION_UP, x, y, t, t + 50);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	static void longPress(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
		// One second of looper time passes with the finger down, past the long-press delay, before
		// the lift.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		touch(v, MotionEvent.ACTION_UP, x, y, t, SystemClock.uptimeMillis());
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	@Test
	public void pagedGridClicksFlipsAndLongPresses() {
		// On page one, (50, 50) is row 0, column 0, which is position 0. (150, 200) is row 1,
		// column 1, which is position 3 + 1 = 4.
		tap(grid, 50, 50);
		tap(grid, 150, 200);
		assertEquals(Arrays.asList(0, 4), clicks);
		assertEquals(Arrays.asList(0L, 4L), ids);
		// Starts an automatic flip to the next page. Five seconds let it finish, and the same
		// top-left tap then gives position 9, the first of page two.
		assertTrue(grid.getFlipPageManager().startAutoFlipPage(FlipPageManager.FLIP_TO_NEXT, 1));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		tap(grid, 50, 50);
		assertEquals(Integer.valueOf(9), clicks.get(2));
		// Column 2 of page two is 9 + 2 = 11. The long press leaves the grid in edit state with
		// operation state 0.
		longPress(grid, 250, 50);
		assertEquals(Arrays.asList(11), presses);
		assertEquals(GridViewEx.STATE_EDIT, grid.getCurrentState());
		assertEquals(0, grid.getCurrentOpState());
	}

	@Test
	public void autoFlipsBackTellTheirPagesAndStopAtTheFirst() {
		final List<Integer> pages = new ArrayList<Integer>();
		grid.setOnFlipPageListener(new FlipPageManager.OnFlipPageListener() {
			public void onFlipPage(int fromUnit, int toUnit, int fromPage, int toPage) {
				pages.add(fromPage);
				pages.add(toPage);
			}
		});
		FlipPageManager flips = grid.getFlipPageManager();
		// A flip back from the first page is still accepted, but the grid stays on page one, as
		// the tap giving position 0 shows.
		assertTrue(flips.startAutoFlipPage(FlipPageManager.FLIP_TO_PRE, 1));
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		tap(grid, 50, 50);
		assertEquals(Arrays.asList(0), clicks);
		flips.startAutoFlipPage(FlipPageManager.FLIP_TO_NEXT, 1);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		flips.startAutoFlipPage(FlipPageManager.FLIP_TO_PRE, 1);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// The last listener call reports the flip back from page 1 to page 0.
		assertEquals(Arrays.asList(1, 0), pages.subList(pages.size() - 2, pages.size()));
		// The current unit is a FolderDisplayFullScreen, and shiftNextToCurrent must succeed on
		// it.
		assertTrue(((FolderDisplayFullScreen) flips.getCurrentPageUnit()).shiftNextToCurrent());
	}

	/** Page units added, made current and removed keep the current unit where it is. */
	@Test
	public void pageUnitsKeepTheCurrentOne() {
		// A new full-screen display's own manager starts with one unit, first.
		FlipPageManager flips = new FolderDisplayFullScreen(activity).getFlipPageManager();
		FlipPageUnit first = flips.getCurrentPageUnit();
		FlipPageUnit second = new FolderDisplayFullScreen(activity);
		FlipPageUnit third = new FolderDisplayFullScreen(activity);
		flips.addPageUnit(second);
		flips.setCurrentPageUnit(second);
		flips.addPageUnit(third);
		// Adding third after second was made current leaves second current.
		assertEquals(second, flips.getCurrentPageUnit());
		assertTrue(flips.removePageUnit(second));
		// Removing the current unit makes its follower, third, current. The removed unit has no
		// position, and first stays at 0.
		assertEquals(third, flips.getCurrentPageUnit());
		assertEquals(-1, flips.getPageUnitPosition(second));
		assertEquals(0, flips.getPageUnitPosition(first));
	}

	/** A page of views without layout params, or none, or wider than the page. */
	@Test
	public void aPageLaysOutViewsWithoutParamsOrTooWide() {
		PageViewUnitCommon common = new PageViewUnitCommon();
		PageView page = new PageView(activity, common);
		page.setFolderContent(new FolderContentFromAdapter(activity, grid.mContentlayer.getAdapter(), 0, 0) {
			@Override
			public View getViewAt(int position, ViewGroup parent, boolean[] reused) {
				// Position 0 gets params 500 px wide, more than the 320 px page; position 1 gives
				// no view; the other positions have no params.
				TextView wide = new TextView(activity);
				if (position == 0) {
					wide.setLayoutParams(new ViewGroup.LayoutParams(500, 50));
				}
				return position == 1 ? null : wide;
			}
		}, true);
		// Called twice with the same size, so the second call meets values the first already set.
		page.determinNumRowColum(320, 480);
		page.determinNumRowColum(320, 480);
		// The counts are then fixed at one row of three, so positions 0 to 2 are laid out.
		common.mNumRow = 1;
		common.mNumColumn = 3;
		page.setStartPosition(0);
		page.layout(0, 0, 320, 480);
		// Three slots with one null view leave two children.
		assertEquals(2, page.getChildCount());
	}

	@Test
	public void aGridBelowOtherViewsKeepsItsEditBarHeight() {
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		// A 50 px view sits above the grid. The grid is removed from its old parent first, since a
		// view can have only one parent.
		column.addView(new View(activity), LinearLayout.LayoutParams.MATCH_PARENT, 50);
		((ViewGroup) grid.getParent()).removeView(grid);
		column.addView(grid, LinearLayout.LayoutParams.MATCH_PARENT, 400);
		activity.setContentView(column);
		shadowOf(Looper.getMainLooper()).idle();
		// After layout the edit bar is exactly mEditBarHeight tall.
		assertEquals(grid.mEditBarHeight, grid.mEditBar.getHeight());
	}

	@Test
	public void aFolderAdapterAfterAPlainOneIsServedAsSuch() {
		// Wraps the grid's current plain adapter; setting the wrapper must make it the grid's
		// folder adapter as well.
		NoFolderAdapter folders = new NoFolderAdapter(grid.getAdapter());
		grid.setAdapter(folders, 3, 3, 0, 0);
		assertEquals(folders, grid.getFolderAdapter());
	}

	@Test
	public void theSelectedViewsAndTheirPositionsAreHandedOver() {
		DragController drag = new DragController(new AdapterViewRecyleBin(activity), grid);
		View a = new View(activity), b = new View(activity);
		// The views carry FolderLayoutParams, and their position values, 3 and 7, come back in
		// list order.
		a.setLayoutParams(new FolderLayoutParams(10, 10, 0, 3, 3L));
		b.setLayoutParams(new FolderLayoutParams(10, 10, 0, 7, 7L));
		drag.setViewList(Arrays.asList(a, b));
		List<View> views = new ArrayList<View>();
		List<Integer> positions = new ArrayList<Integer>();
		// Fills both lists; the no-argument form returns the same views.
		drag.getSelectedViewList(views, positions);
		assertEquals(Arrays.asList(a, b), views);
		assertEquals(Arrays.asList(3, 7), positions);
		assertEquals(Arrays.asList(a, b), drag.getSelectedViewList());
		// a wrapper inflated from xml shows its selection and check marks too
		CheckedViewGroup wrapper = new CheckedViewGroup(activity, null);
		// Showing the selection and setting the checked state yields two children in the wrapper.
		wrapper.setSelectVisibility(View.VISIBLE);
		wrapper.setCheckState(true);
		assertEquals(2, wrapper.getChildCount());
	}

	@Test
	public void aDisperseWithoutAGatherTellsItsEnd() {
		final boolean[] ended = new boolean[1];
		SetAnimation anim = new SetAnimation();
		anim.setAniEndListener(new SetAnimation.AniEndListener() {
			public void onAnimationEnd() {
				ended[0] = true;
			}
		});
		// Disperses the content layer's first child from point (50, 50); two seconds of looper
		// time let the animation end.
		anim.startDisperseAnimation(Arrays.asList(grid.mContentlayer.getChildAt(0)), 50, 50);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(ended[0]);
	}

	/** A flip needs 60% of its 600 px full length: a wider screen. */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void userSwipeFlipsToTheNextPage() {
		long t = SystemClock.uptimeMillis();
		// Starts at x 470. Ten moves of 45 px, 20 ms apart, end at x 20, so the finger travels 450
		// px, more than the 360 px that 60% of 600 gives.
		touch(grid, MotionEvent.ACTION_DOWN, 470, 200, t, t);
		for (int i = 1; i <= 10; i++) {
			touch(grid, MotionEvent.ACTION_MOVE, 470 - 45 * i, 200, t, t + 20 * i);
		}
		touch(grid, MotionEvent.ACTION_UP, 20, 200, t, t + 220);
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		// After the flip, the top-left tap gives position 9.
		tap(grid, 50, 50);
		assertEquals(Arrays.asList(9), clicks);
	}

	@Test
	public void editModeSelectsSeveralAndDeletesThem() {
		// The long press selects position 0 and enters edit mode; the taps then toggle selection,
		// adding positions 4 and 8.
		longPress(grid, 50, 50);
		tap(grid, 150, 200);
		tap(grid, 250, 350);
		List<View> views = new ArrayList<View>();
		List<Integer> positions = new ArrayList<Integer>();
		InteractiveInfoAgent agent = grid.getInteractiveAgent();
		// Each call refills the lists, so a later read gives only the current selection.
		agent.getSelectedViewInfo(views, positions);
		assertEquals(Arrays.asList(0, 4, 8), positions);
		// Tapping position 4 again deselects it, leaving 0 and 8.
		tap(grid, 150, 200);
		agent.getSelectedViewInfo(views, positions);
		assertEquals(Arrays.asList(0, 8), positions);
		final boolean[] ended = new boolean[1];
		// Deletes with animation. After two seconds the end callback has run, the first deleted
		// view is hidden and nothing stays selected.
		agent.doDeleteSelectedCmdInBar(true, new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				ended[0] = true;
			}
		});
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(ended[0]);
		assertEquals(View.INVISIBLE, views.get(0).getVisibility());
		agent.getSelectedViewInfo(views, positions);
		assertTrue(positions.isEmpty());
		// Leaving edit mode succeeds and returns the grid to its normal state.
		assertTrue(grid.exitEditMode());
		assertEquals(GridViewEx.STATE_NORAML, grid.getCurrentState());
	}

	@Test
	public void aVerticalSweepInEditModeSelectsTheItemsItCrosses() {
		// The long press on column 2 selects position 2 first.
		longPress(grid, 250, 50);
		long t = SystemClock.uptimeMillis();
		touch(grid, MotionEvent.ACTION_DOWN, 50, 50, t, t);
		// The finger moves down column 0 in 20 px steps from y 70 to y 370, each event at time t +
		// y.
		for (int y = 70; y <= 370; y += 20) {
			touch(grid, MotionEvent.ACTION_MOVE, 50, y, t, t + y);
		}
		touch(grid, MotionEvent.ACTION_UP, 50, 370, t, t + 400);
		List<View> views = new ArrayList<View>();
		List<Integer> positions = new ArrayList<Integer>();
		grid.getInteractiveAgent().getSelectedViewInfo(views, positions);
		// The order follows selection: the long-pressed 2 first, then 0, 3 and 6, the cells the
		// sweep crossed in column 0.
		assertEquals(Arrays.asList(2, 0, 3, 6), positions);
	}
}
