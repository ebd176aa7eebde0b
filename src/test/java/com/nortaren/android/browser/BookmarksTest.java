/*
 * Robolectric tests of bookmarks and history as the browser's picker shows them. Each test starts
 * a BrowserActivity, loads pages through visit, and reads the picker dialog's expandable list,
 * whose group 1 holds bookmarks and group 2 history. pickerList builds a group's child ListView
 * and lays it out so its rows can be read. Saved items are checked through the picker, through a
 * quick access entry added from it, and through the content providers directly.
 */
package com.nortaren.android.browser;

import static com.nortaren.android.browser.HomePageTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortaren.android.browser.homepages.HomePageProvider;
import com.nortaren.android.browser.provider.Browser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bookmarks, history and the picker that shows them. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {
	private BrowserActivity activity;
	private Controller controller;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		controller = activity.getController();
		settle();
	}

	/** Opens a site; the engine loads it with its title. */
	private void visit(String url, String title) {
		// The load callbacks fire on the current web view before the new URL is opened; the title
		// is then delivered through the chrome client so the stored entry has it.
		shadowOf(controller.getCurrentTopWebView()).performSuccessfulPageLoadClientCallbacks();
		PhoneUi.openHomeItem(url);
		settle();
		shadowOf(controller.getCurrentTopWebView()).getWebChromeClient()
				.onReceivedTitle(controller.getCurrentTopWebView(), title);
	}

	/** The rows of one picker group: 0 recommended, 1 bookmarks, 2 history. */
	private ListView pickerList(ExpandableListView picker, int group) {
		// Each group has a single child, a ListView. It is measured and laid out at 320 px wide
		// because rows exist as children only after layout.
		ListView list = (ListView) picker.getExpandableListAdapter().getChildView(group, 0, true,
				null, picker);
		list.measure(0, 0);
		list.layout(0, 0, 320, list.getMeasuredHeight());
		return list;
	}

	private ExpandableListView openPicker() {
		activity.findViewById(R.id.bottom_bar_bookmark).performClick();
		settle();
		return (ExpandableListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.urltitle)).getText().toString();
	}

	@Test
	public void aBookmarkedPageIsInThePicker() {
		visit("http://a.example/", "Page A");
		activity.findViewById(R.id.bookmark).performClick();
		// Pressing the bookmark button confirms with a toast before the picker is opened.
		assertEquals(activity.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
		ListView bookmarks = pickerList(openPicker(), 1);
		assertEquals(1, bookmarks.getCount());
		assertEquals("Page A", row(bookmarks, 0));
		// the row uri that insert hands back deletes that row alone
		ContentValues other = new ContentValues();
		other.put("title", "Page B");
		Uri row = activity.getContentResolver().insert(
				Browser.BOOKMARKS_URI, other);
		assertEquals(1, activity.getContentResolver().delete(row, null, null));
		// A count of 1 again shows that the delete removed only Page B and left the bookmark for
		// Page A.
		assertEquals(1, pickerList(openPicker(), 1).getCount());
	}

	@Test
	public void visitedPagesAreInTheHistoryNewestFirst() {
		visit("http://a.example/", "Page A");
		visit("http://b.example/", "Page B");
		ListView history = pickerList(openPicker(), 2);
		assertEquals(2, history.getCount());
		// Row 0 holds the later visit, so history is listed newest first.
		assertEquals("http://b.example/", ((TextView) history.getChildAt(0)
				.findViewById(R.id.urltext)).getText().toString());
	}

	@Test
	public void aPickedRowOpensItsPage() {
		visit("http://a.example/", "Page A");
		activity.findViewById(R.id.bookmark).performClick();
		// Going home first makes the test show that picking the row leaves the home page and loads
		// the bookmark.
		activity.findViewById(R.id.bottom_bar_home).performClick();
		ListView bookmarks = pickerList(openPicker(), 1);
		bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
		settle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(controller.getTabControl().getCurrentTab().getShowHomepage());
		assertEquals("http://a.example/", controller.getCurrentTopWebView().getUrl());
	}

	@Test
	public void aPickedRowBecomesAQuickAccessSiteWithTheBookmarksIcon() {
		visit("http://a.example/", "Page A");
		// The 16x16 favicon is set before bookmarking, so the bookmark carries an icon that the
		// quick access entry can take.
		shadowOf(controller.getCurrentTopWebView()).setFavicon(
				Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
		activity.findViewById(R.id.bookmark).performClick();
		activity.findViewById(R.id.bottom_bar_home).performClick();
		HomePageAddItem add = Robolectric.buildActivity(HomePageAddItem.class).setup().get();
		ExpandableListView picker = (ExpandableListView) add.findViewById(R.id.expandList);
		ListView bookmarks = pickerList(picker, 1);
		bookmarks.performItemClick(bookmarks.getChildAt(0), 0, 0);
		settle();
		// Picking the row fills the new entry's title from the bookmark.
		assertEquals("Page A", ((EditText) add.findViewById(R.id.add_item_title)).getText().toString());
		add.findViewById(R.id.save_btn).performClick();
		settle();
		// The saved homepage row for that URL must hold a touch_icon blob, taken from the
		// bookmark's icon.
		Cursor c = activity.getContentResolver().query(HomePageProvider.CONTENT_ALL_HOMEPAGES_URI,
				new String[] { "touch_icon" }, "url = 'http://a.example/'", null, null);
		c.moveToFirst();
		assertNotNull(c.getBlob(0));
		c.close();
	}

	@Test
	public void aPrivateTabLeavesNoHistory() {
		// After the privacy button the visit goes to a private tab, so the history group stays
		// empty.
		activity.findViewById(R.id.menu_privacy).performClick();
		visit("http://secret.example/", "Secret");
		assertEquals(0, pickerList(openPicker(), 2).getCount());
	}
}
