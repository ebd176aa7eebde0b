/*
 * Drives a GridViewEx whose folder adapter keeps items and folders in a map, then checks renaming,
 * opening, closing and nesting folders, and moving a selection into a folder by touch or by direct
 * calls. The adapter's map is the only store, and each test reads it back to see where ids ended
 * up. setUp fills it with root folder 0 holding ids 1 to 6, where id 4 is itself a folder holding
 * 11 and 12. The touch helpers come from GridViewExTest, and the main looper is idled after
 * touches and calls so delayed clicks, layout and animations run before the assertions.
 */
package com.nortaren.android.framework.widget;

import static com.nortaren.android.framework.widget.GridViewExTest.longPress;
import static com.nortaren.android.framework.widget.GridViewExTest.tap;
import static com.nortaren.android.framework.widget.GridViewExTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Folders in a GridViewEx fed by a CursorFolderAdapter. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

	/** Items and folders kept in memory, served as cursors, as a host does. */
	static class ItemFolderAdapter extends CursorFolderAdapter {
		/**
		 * Maps each folder id to its child ids in display order. An id counts as a folder exactly
		 * when it is a key here, so adding an entry turns an item into a folder. Moves change
		 * these lists in place.
		 */
		final Map<Long, List<Long>> children;
		/**
		 * Folder names received through updateFolderName, keyed by folder id, for the tests to
		 * read back.
		 */
		final Map<Long, String> names = new HashMap<Long, String>();

		ItemFolderAdapter(Context context, Map<Long, List<Long>> children) {
			// The root list under key 0 becomes the starting cursor, so the map must already hold
			// it before construction.
			super(context, cursor(children.get(0L)));
			this.children = children;
		}

		/**
		 * Builds a one-column cursor of ids in list order; an empty list gives a cursor with no
		 * rows.
		 */
		static Cursor cursor(List<Long> ids) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id" });
			for (long id : ids) {
				c.addRow(new Object[] { id });
			}
			return c;
		}

		@Override
		public Cursor getCursorByFolderId(long folderID) {
			return cursor(children.get(folderID));
		}

		@Override
		public long getRootFolderId() {
			return 0;
		}

		@Override
		public void updateData(long folderID) {
			// Rebuilds base cursor 0 from the root list, whatever folder id is passed.
			changeBaseCursor(0, getCursorByFolderId(0));
		}

		@Override
		public Object getDataFromCursor(Cursor cursor) {
			// Data objects are the Long ids from column 0; these are what isFolder and newView
			// receive.
			return cursor.getLong(0);
		}

		@Override
		public Cursor getCursorFromData(Object obj) {
			return cursor(Arrays.asList((Long) obj));
		}

		@Override
		public boolean isFolder(Object objCache) {
			return children.containsKey(objCache);
		}

		@Override
		public boolean isFolder(long folderID, int position) {
			// Looks up the id at that position in the folder's list. For example, folder 0 at
			// position 3 gives id 4, which is a key, so the result is true.
			return children.containsKey(children.get(folderID).get(position));
		}

		@Override
		public boolean createNewFolder(long folderID, long[] outFolderId) {
			// Folder creation is refused, so the only folders are those put in the map.
			return false;
		}

		@Override
		public boolean moveItemsBetweenFolder(long oldFolderId,
				List<Integer> positions, long targetFolderId, int startPosition) {
			// Ids are gathered before any removal, so the positions still index the unchanged
			// list, and removeAll then works by value. For example, positions [0] in root [1..6]
			// with target 4 at start 0 leave root [2..6] and folder 4 [1, 11, 12].
			List<Long> from = children.get(oldFolderId);
			List<Long> moved = new ArrayList<Long>();
			for (int p : positions) {
				moved.add(from.get(p));
			}
			from.removeAll(moved);
			children.get(targetFolderId).addAll(startPosition, moved);
			// The old folder id is passed, but updateData rebuilds the root whatever the id.
			updateData(oldFolderId);
			return true;
		}

		@Override
		public View newView(Context context, Object object, ViewGroup parent) {
			// The object is either a cursor row or a Long id; both reduce to the id, so a folder
			// gets a Folder view and an item gets a TextView.
			return isFolder(object instanceof Cursor ? (Object) ((Cursor) object)
					.getLong(0) : object) ? new Folder(context) : new TextView(context);
		}

		@Override
		public void bindView(View view, Context context, Object object) {
			// Only item views get text, such as "item 3"; Folder views are left as created.
			if (view instanceof TextView) {
				((TextView) view).setText("item " + (object instanceof Cursor
						? ((Cursor) object).getLong(0) : object));
			}
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// The cursor overloads forward to the Object versions, so both paths build and bind
			// the same views.
			bindView(view, context, (Object) cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return newView(context, (Object) cursor, parent);
		}

		@Override
		public void updateFolderName(long folderID, String folderName) {
			// Records the name so tests can check what the rename dialog passed.
			names.put(folderID, folderName);
		}
	}

	private Activity activity;
	private GridViewEx grid;
	private ItemFolderAdapter adapter;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		grid = new GridViewEx(activity);
		activity.setContentView(grid);
		Map<Long, List<Long>> children = new HashMap<Long, List<Long>>();
		// Root 0 holds 1 to 6, and id 4 is also a key, so it shows as a folder holding 11 and 12.
		// The lists are ArrayLists because moves change them in place.
		children.put(0L, new ArrayList<Long>(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L)));
		children.put(4L, new ArrayList<Long>(Arrays.asList(11L, 12L)));
		adapter = new ItemFolderAdapter(activity, children);
		// Gives folder 4 the name its label shows before any rename.
		adapter.setFolderName(4L, "Box");
		grid.setAdapter((FolderAdapter) adapter, 3, 3, 0, 0);
		// Runs pending layout so the views exist before any touch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapOpensTheFolderAndTheLabelRenamesIt() {
		// The first shown folder label belongs to folder 4, the only folder in the root.
		FolderName label = find(grid, FolderName.class);
		int[] at = new int[2];
		int[] gridAt = new int[2];
		label.getLocationInWindow(at);
		grid.getLocationInWindow(gridAt);
		// Converts the label's window position into grid coordinates and taps one pixel inside its
		// top-left corner, which brings up the rename dialog.
		tap(grid, at[0] - gridAt[0] + 1, at[1] - gridAt[1] + 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Work");
		// Confirming the dialog with the typed text must reach updateFolderName for folder 4.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Work", adapter.names.get(4L));
		// A tap on the folder's cell opens it. Two seconds of looper time let the opening finish,
		// after which the open group shows the folder's two children, 11 and 12.
		tap(grid, 50, 170);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShowGroup open = find(grid, ShowGroup.class);
		assertEquals(View.VISIBLE, open.getVisibility());
		assertEquals(2, open.getChildCount());
	}

	/** The first shown view of the type. */
	private static <T extends View> T find(View v, Class<T> type) {
		// Searches depth first, parent before children. A view matches only if isShown, which also
		// needs every ancestor visible, so views inside hidden groups never match. Returns null
		// when nothing matches.
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void theSelectionMovedIntoAFolderTellsItsListener() {
		// The long press on the top-left cell enters edit mode with position 0, id 1, selected.
		longPress(grid, 50, 50);
		final boolean[] ended = new boolean[1];
		// The move must finish and call onAnimationEnd before returning, because ended is checked
		// without idling the looper.
		assertTrue(grid.getInteractiveAgent().moveItemsBetweenFolder(true, new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {
			}

			public void onAnimationRepeat(Animation a) {
			}

			public void onAnimationEnd(Animation a) {
				ended[0] = true;
			}
		}, find(grid, Folder.class)));
		assertTrue(ended[0]);
		// Id 1 now sits in folder 4's list in the adapter map.
		assertTrue(adapter.children.get(4L).contains(1L));
	}

	@Test
	public void anEmptyFolderOpensAndCloses() {
		// Empties folder 4 in place, so the folder opens with no children.
		adapter.children.get(4L).clear();
		tap(grid, 50, 170);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		ShowGroup open = find(grid, ShowGroup.class);
		assertEquals(0, open.getChildCount());
		((FolderGroup) grid.mContentlayer.mDisplayManager.getFrontDisplay()).close();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The group captured while open must be hidden once the closing animation has run.
		assertEquals(View.INVISIBLE, open.getVisibility());
	}

	@Test
	public void closingTheFourthNestedFolderKeepsTheRootDisplay() {
		// Makes 11, 21 and 31 folders too, giving a chain four levels below the root: 4, 11, 21,
		// 31.
		adapter.children.put(11L, new ArrayList<Long>(Arrays.asList(21L)));
		adapter.children.put(21L, new ArrayList<Long>(Arrays.asList(31L)));
		adapter.children.put(31L, new ArrayList<Long>(Arrays.asList(41L)));
		ContentDisplayLayer layer = grid.mContentlayer;
		long[] path = { 0L, 4L, 11L, 21L, 31L };
		// Each level is opened from the display now in front, parent id first, then child id.
		for (int i = 1; i < path.length; i++) {
			layer.openFolder(path[i - 1], path[i], 0, layer.mDisplayManager.getFrontDisplay(), grid);
		}
		shadowOf(Looper.getMainLooper()).idle();
		FolderContentDisplay innermost = layer.mDisplayManager.getFrontDisplay();
		// Closing only the innermost display must leave an inner level in front rather than fall
		// back to the root display, and both indices stay above zero.
		layer.closeDisplayer(innermost, innermost);
		assertTrue(layer.mDisplayManager.frontIndex > 0);
		assertTrue(layer.mDisplayManager.backIndex > 0);
		assertTrue(layer.mRootFolderDisplay != layer.mDisplayManager.getFrontDisplay());
	}

	@Test
	public void aLayerInflatedFromXmlTakesAnAdapterAndLaysOut() {
		// A null AttributeSet goes through the constructor used for layout inflation; the adapter
		// is set afterwards.
		ContentDisplayLayer layer = new ContentDisplayLayer(activity, (AttributeSet) null);
		layer.setAdapter(adapter);
		layer.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		layer.layout(0, 0, 320, 480);
		// After an exact 320 by 480 measure and layout, the root display's folder view fills the
		// full width.
		assertEquals(320, layer.mRootFolderDisplay.getDisplayFolderView().getWidth());
	}

	@Test
	public void folderViewsMeasureToTheirSizeAndShowAddedItems() {
		Folder folder = new Folder(activity);
		// Under AT_MOST limits the folder takes the whole 200 by 300. Equality with the AndState
		// values also shows that no too-small state bit is set.
		folder.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		assertEquals(200, folder.getMeasuredWidthAndState());
		assertEquals(300, folder.getMeasuredHeightAndState());
		FolderItem item = new FolderItem(activity);
		item.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
		item.setLocalViewList(new ArrayList<View>(Arrays.asList(new TextView(activity))));
		// addLocalViewList appends to the list set before, so the item holds both views.
		item.addLocalViewList(new ArrayList<View>(Arrays.asList(new TextView(activity))));
		assertEquals(2, item.getChildCount());
	}

	@Test
	public void theSelectionDraggedOntoAFolderMovesIntoIt() {
		// The long press selects position 0, id 1, and turns on edit mode.
		longPress(grid, 50, 50);
		long t = SystemClock.uptimeMillis();
		// A new press on the selected item, held for one second, switches the operation state to
		// dragging.
		touch(grid, MotionEvent.ACTION_DOWN, 50, 50, t, t);
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(GridViewEx.OP_STATE_DRAG, grid.getCurrentOpState());
		// Ten moves of 18 px, 20 ms apart, carry the finger from y 50 to y 230 over the folder's
		// cell; the lift comes 100 ms after the last move.
		for (int i = 1; i <= 10; i++) {
			touch(grid, MotionEvent.ACTION_MOVE, 50, 50 + 18 * i, t, t + 1000 + 20 * i);
		}
		touch(grid, MotionEvent.ACTION_UP, 50, 230, t, t + 1300);
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Dropping on the folder puts id 1 at the head of folder 4 and removes it from the root.
		assertEquals(Arrays.asList(1L, 11L, 12L), adapter.children.get(4L));
		assertEquals(Arrays.asList(2L, 3L, 4L, 5L, 6L), adapter.children.get(0L));
	}
}
