package com.nortaren.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;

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

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Map<Long, List<Long>> children = new HashMap<Long, List<Long>>();
		children.put(0L, new ArrayList<Long>(Arrays.asList(1L, 2L, 3L)));
		children.put(9L, new ArrayList<Long>(Arrays.asList(11L, 12L)));
		adapter = new FolderTest.ItemFolderAdapter(activity, children);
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
		Cursor c = FolderTest.ItemFolderAdapter.cursor(Arrays.asList(id));
		c.moveToFirst();
		return c;
	}

	@Test
	public void insertKeepsTheListsOrder() {
		adapter.insert(0L, new ArrayList<Object>(Arrays.asList(row(7), row(8))), 1);
		assertEquals(Arrays.asList(1L, 7L, 8L, 2L, 3L), ids(0L));
	}

	@Test
	public void movedItemsLandAtTheStartPosition() {
		ids(9L);
		assertTrue(adapter.moveItemsBetweenFolder(0L, new ArrayList<Integer>(Arrays.asList(0, 2)), 9L, 1, true));
		assertEquals(Arrays.asList(2L), ids(0L));
		assertEquals(Arrays.asList(11L, 1L, 3L, 12L), ids(9L));
	}
}
