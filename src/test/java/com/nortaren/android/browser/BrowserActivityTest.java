/*
 * Robolectric tests of BrowserActivity's start state and bottom bar. Pages are opened through
 * PhoneUi.openHomeItem, and the web view's shadow is given history entries so back and forward
 * have somewhere to go. Button clicks go through click, which idles the main looper so posted work
 * runs before the assertions. Checks read the current Tab, the web view's URL, the tab count label
 * and which buttons are enabled.
 */
package com.nortaren.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The browser's start and the bottom bar's buttons, through BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	private BrowserActivity activity;
	private Controller controller;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		controller = activity.getController();
	}

	private void click(int id) {
		// The click must report that it was handled, so a button with no listener fails here
		// rather than at a later assertion.
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Tab current() {
		return controller.getTabControl().getCurrentTab();
	}

	private WebView web() {
		return controller.getCurrentTopWebView();
	}

	private String count() {
		return ((TextView) activity.findViewById(R.id.bottom_bar_overview_count))
				.getText().toString();
	}

	/** Opens a site from the home page; the engine commits it to history. */
	private void visit(String url) {
		PhoneUi.openHomeItem(url);
		// Pushing the URL into the shadow's history gives back and forward an entry for this page.
		shadowOf(web()).pushEntryToHistory(url);
	}

	private boolean pageShown() {
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.main_content);
		// The page counts as shown only when the main content holds exactly one child, the current
		// web view.
		return content.getChildCount() == 1 && content.getChildAt(0) == web();
	}

	@Test
	public void startsWithOneTabOnTheHomePage() {
		assertEquals(1, controller.getTabControl().getTabCount());
		assertTrue(current().getShowHomepage());
		assertEquals("1", count());
		// With one tab and no history, close and back are both disabled.
		assertFalse(activity.findViewById(R.id.bottom_bar_close).isEnabled());
		assertFalse(activity.findViewById(R.id.bottom_bar_back).isEnabled());
	}

	@Test
	public void backGoesBackThenToTheHomePage() {
		visit("http://a.example/");
		visit("http://b.example/");
		assertTrue(pageShown());
		click(R.id.bottom_bar_back);
		assertEquals("http://a.example/", web().getUrl());
		click(R.id.bottom_bar_back);
		// The second back leaves the first page for the home page, after which back has nothing
		// left and is disabled.
		assertTrue(current().getShowHomepage());
		assertFalse(activity.findViewById(R.id.bottom_bar_back).isEnabled());
	}

	@Test
	public void forwardGoesForwardOrReturnsFromTheHomePage() {
		visit("http://a.example/");
		visit("http://b.example/");
		click(R.id.bottom_bar_back);
		click(R.id.bottom_bar_forward);
		assertEquals("http://b.example/", web().getUrl());
		click(R.id.bottom_bar_home);
		assertTrue(current().getShowHomepage());
		// Forward from the home page returns to the page it covered, without moving through
		// history.
		click(R.id.bottom_bar_forward);
		assertFalse(current().getShowHomepage());
		assertTrue(pageShown());
	}

	@Test
	public void homeShowsTheHomePageAndDisablesPageButtons() {
		PhoneUi.openHomeItem("http://a.example/");
		assertTrue(activity.findViewById(R.id.menu_share).isEnabled());
		click(R.id.bottom_bar_home);
		assertTrue(current().getShowHomepage());
		// Share needs a page, so it is disabled on the home page; home disables itself there too.
		assertFalse(activity.findViewById(R.id.menu_share).isEnabled());
		assertFalse(activity.findViewById(R.id.bottom_bar_home).isEnabled());
	}

	@Test
	public void refreshStopsALoadOrReloads() {
		PhoneUi.openHomeItem("http://a.example/");
		shadowOf(web()).getWebViewClient().onPageStarted(web(), "http://a.example/", null);
		assertTrue(current().inPageLoad());
		click(R.id.menu_refresh);
		// A refresh during a load (inPageLoad true) does not call reload; only after
		// onPageFinished does it reload.
		assertEquals(0, shadowOf(web()).getReloadInvocations());
		shadowOf(web()).getWebViewClient().onPageFinished(web(), "http://a.example/");
		click(R.id.menu_refresh);
		assertEquals(1, shadowOf(web()).getReloadInvocations());
	}

	@Test
	public void exitAsksFirst() {
		click(R.id.menu_exit);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.exit_cancel).performClick();
		// Cancel only dismisses the dialog; finishing needs the OK button.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		click(R.id.menu_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.exit_OK).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void newTabUpToTheLimit() {
		click(R.id.bottom_bar_add);
		assertEquals("2", count());
		assertTrue(current().getShowHomepage());
		assertTrue(activity.findViewById(R.id.bottom_bar_close).isEnabled());
		// Fourteen more clicks on top of the two tabs already open make 16, the limit: add is
		// disabled and opening another tab returns null.
		for (int i = 2; i < 16; i++) {
			click(R.id.bottom_bar_add);
		}
		assertEquals("16", count());
		assertFalse(activity.findViewById(R.id.bottom_bar_add).isEnabled());
		assertEquals(null, controller.openTabToHomePage());
	}

	@Test
	public void closeTabSelectsANeighbour() {
		PhoneUi.openHomeItem("http://a.example/");
		Tab first = current();
		click(R.id.bottom_bar_add);
		click(R.id.bottom_bar_close);
		assertEquals("1", count());
		// Closing the new tab selects the earlier one again, whose page is then shown with back
		// enabled.
		assertEquals(first, current());
		assertFalse(activity.findViewById(R.id.bottom_bar_close).isEnabled());
		assertTrue(activity.findViewById(R.id.bottom_bar_back).isEnabled());
		assertTrue(pageShown());
	}

	@Test
	public void barPagesSwitchByArrowsAndSwipe() {
		View hsv = activity.findViewById(R.id.hsv);
		click(R.id.bottom_bar_instructor_right);
		assertTrue(hsv.getScrollX() > 0);
		click(R.id.bottom_bar_instructor_left);
		assertEquals(0, hsv.getScrollX());
		long t = SystemClock.uptimeMillis();
		// The drag moves from x=200 to x=100 in 10 px steps 10 ms apart, lifting at 100 ms; after
		// one second of looper time the bar has snapped one screen width to the right.
		hsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
		for (int x = 190; x >= 100; x -= 10) {
			hsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 - x, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		hsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 10, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, hsv.getScrollX());
	}

	@Test
	public void menuPanelOpensExpandsAndCloses() {
		View menu = activity.findViewById(R.id.menu_linear);
		View up = activity.findViewById(R.id.menu_linearup);
		click(R.id.bottom_bar_menu1);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// menu_arrow expands the upper part and linear_arrow collapses it; hiding the menu with
		// menu2 also hides an expanded upper part.
		click(R.id.menu_arrow);
		assertEquals(View.VISIBLE, up.getVisibility());
		click(R.id.linear_arrow);
		assertEquals(View.GONE, up.getVisibility());
		click(R.id.menu_arrow);
		click(R.id.bottom_bar_menu2);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.GONE, up.getVisibility());
	}

	@Test
	public void titleBarPopupsHideAfterABarClick() {
		TitleBar titleBar = (TitleBar) activity.findViewById(R.id.titlebar_linear);
		// Both popups are forced visible so the test can show that any bar click hides them.
		titleBar.getEngineView().setVisibility(View.VISIBLE);
		titleBar.getPopupShow().setVisibility(View.VISIBLE);
		click(R.id.bottom_bar_menu1);
		assertEquals(View.GONE, titleBar.getEngineView().getVisibility());
		assertEquals(View.GONE, titleBar.getPopupShow().getVisibility());
		assertNotNull(activity.getActionBar());
		assertFalse(activity.getActionBar().isShowing());
	}
}
