/*
 * Checks TransPosition on a platform GridView of seven items in three columns. init picks the item
 * under a press, handleMove returns the position the finger is now over, and a new init resets the
 * paused position. Cell centres come from the laid-out children, so the main looper is idled after
 * each change of adapter or layout.
 */
package com.nortaren.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** TransPosition: drag-reorder targets in a grid of seven items, three a row. */
@RunWith(RobolectricTestRunner.class)
public class TransPositionTest {
	private GridView grid;
	private final TransPosition trans = new TransPosition();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new GridView(activity);
		grid.setNumColumns(3);
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c", "d", "e", "f", "g" }));
		activity.setContentView(grid);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int[] center(int i) {
		View v = grid.getChildAt(i);
		// Centre of child i in grid coordinates, using integer division.
		return new int[] { (v.getLeft() + v.getRight()) / 2, (v.getTop() + v.getBottom()) / 2 };
	}

	@Test
	public void dragTargetsFollowTheFingerAndStopAtTheLastItem() {
		int[] from = center(1);
		// Item 1 is in row 0, column 1, and its centre maps to 1.
		assertEquals(1, trans.init(grid, from[0], from[1]));
		int[] to = center(4);
		// Item 4 is in row 1, column 1.
		assertEquals(4, trans.handleMove(to[0], to[1]));
		View last = grid.getChildAt(6);
		// Item 6 is alone on row 2; near its right edge the target stays 6, the last item.
		assertEquals(6, trans.handleMove(last.getRight() - 2, center(6)[1]));
	}

	@Test
	public void aSingleItemIsItsOwnTarget() {
		grid.setAdapter(new ArrayAdapter<String>(grid.getContext(), android.R.layout.simple_list_item_1,
				new String[] { "a" }));
		shadowOf(Looper.getMainLooper()).idle();
		int[] from = center(0);
		// With one item, the press maps to that item.
		assertEquals(0, trans.init(grid, from[0], from[1]));
	}

	@Test
	public void aSecondDragStartsAfresh() {
		int[] from = center(1);
		trans.init(grid, from[0], from[1]);
		int[] to = center(4);
		trans.handleMove(to[0], to[1]);
		// Idles and relayouts so the first drag's animations end before the second drag starts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		grid.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		int[] again = center(0);
		assertEquals(0, trans.init(grid, again[0], again[1]));
		// The new init clears the paused position to -1.
		assertEquals(-1, trans.getPausePosition());
		assertEquals(4, trans.handleMove(to[0], to[1]));
		// Moving from 0 to 4 animates item 1, one of the items between them.
		assertNotNull(grid.getChildAt(1).getAnimation());
	}
}
