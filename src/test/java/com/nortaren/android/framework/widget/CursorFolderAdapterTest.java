/*
 * Tests of CursorFolderAdapter's in-memory folder cache through FolderTest.ItemFolderAdapter, with
 * synchronisation turned off. Folder 0 starts with ids 1, 2 and 3, and folder 9 starts with 11 and
 * 12. The anonymous subclass records every cursor the adapter opens, so a test can check that each
 * one was closed.
 */
package com.nortaren.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** CursorFolderAdapter's own cache, with synchronisation off. */
@RunWith(RobolectricTestRunner.class)
public class CursorFolderAdapterTest {
	private FolderTest.ItemFolderAdapter adapter;
	private Activity activity;
	/**
	 * Filled by the overriding getCursorByFolderId, in the order the cursors were opened.
	 */
	private final List<Cursor> opened = new ArrayList<Cursor>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<Long, List<Long>> children = new HashMap<Long, List<Long>>();
		children.put(0L, new ArrayList<Long>(Arrays.asList(1L, 2L, 3L)));
		children.put(9L, new ArrayList<Long>(Arrays.asList(11L, 12L)));
		adapter = new FolderTest.ItemFolderAdapter(activity, children) {
			@Override
			public Cursor getCursorByFolderId(long folderID) {
				Cursor c = super.getCursorByFolderId(folderID);
				opened.add(c);
				return c;
			}
		};
		// With sync off, edits stay in the adapter's cache, which the assertions read.
		adapter.setSynEnable(false);
	}

	private List<Long> ids(long folder) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < adapter.getCount(folder); i++) {
			ids.add(adapter.getItemId(folder, i));
		}
		return ids;
	}

	private static Cursor row(long id) {
		// Each row cursor is moved onto its only row before it is handed over.
		Cursor c = FolderTest.ItemFolderAdapter.cursor(Arrays.asList(id));
		c.moveToFirst();
		return c;
	}

	@Test
	public void insertKeepsTheListsOrder() {
		// Inserting at index 1 turns [1, 2, 3] into [1, 7, 8, 2, 3].
		adapter.insert(0L, new ArrayList<Object>(Arrays.asList(row(7), row(8))), 1);
		assertEquals(Arrays.asList(1L, 7L, 8L, 2L, 3L), ids(0L));
		// the folder as it was loaded stays as it was
		Map<Long, ArrayList<Map<Long, Object>>> original = new HashMap<Long, ArrayList<Map<Long, Object>>>();
		// getFolderData fills the map with the folder as it was loaded, which still has 3 rows.
		adapter.getFolderData(null, original);
		assertEquals(3, original.get(0L).size());
	}

	@Test
	public void aSubfolderRowsViewClosesTheCursorsItRead() {
		// Building a row view for folder 9 opens cursors, and each of them must end up closed.
		adapter.getView(9L, 0, null, new FrameLayout(activity), new boolean[1]);
		assertFalse(opened.isEmpty());
		for (Cursor c : opened) {
			assertTrue(c.isClosed());
		}
	}

	@Test
	public void aFolderTheSubclassRefusesIsNotAdded() {
		boolean[] ok = { true };
		// The subclass refuses the new folder, so the call returns null, clears the flag and
		// leaves folder 0 unchanged.
		assertNull(adapter.createNewFolder(0L, new long[] { 50L }, new int[] { -1 }, ok, false));
		assertFalse(ok[0]);
		assertEquals(Arrays.asList(1L, 2L, 3L), ids(0L));
	}

	@Test
	public void noNewTopCursorKeepsTheOldOneOpen() {
		Cursor top = FolderTest.ItemFolderAdapter.cursor(Arrays.asList(11L, 12L));
		adapter.changeTopCursor(9L, top);
		// Passing a null cursor leaves the previous top cursor open.
		adapter.changeTopCursor(9L, null);
		assertFalse(top.isClosed());
	}

	@Test
	public void movedItemsLandAtTheStartPosition() {
		// Loads folder 9 into the cache before items are moved into it.
		ids(9L);
		// Positions 0 and 2 of folder 0 hold ids 1 and 3. Placing them at index 1 of [11, 12]
		// gives [11, 1, 3, 12] and leaves [2] behind.
		assertTrue(adapter.moveItemsBetweenFolder(0L, new ArrayList<Integer>(Arrays.asList(0, 2)), 9L, 1, true));
		assertEquals(Arrays.asList(2L), ids(0L));
		assertEquals(Arrays.asList(11L, 1L, 3L, 12L), ids(9L));
	}
}
