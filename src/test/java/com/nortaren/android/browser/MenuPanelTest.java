/*
 * Robolectric tests of the menu panel and bottom bar actions as seen through BrowserActivity.
 * setUp loads a page into the current tab and delivers its title by hand through the shadow chrome
 * client, so share and settings have a URL and a title to use. click() performs a click and drains
 * the main looper, so the click's posted work has run before any assertion. ArchivingWebView
 * replaces WebView.saveWebArchive only in savePageWritesAWebArchive. It keeps the arguments so the
 * test can report success or failure through the callback.
 */
package com.nortaren.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The menu panel's actions, through BrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class MenuPanelTest {

	/** The engine's side of saveWebArchive: it hands back the callback it is given. */
	@Implements(WebView.class)
	public static class ArchivingWebView extends ShadowWebView {
		/**
		 * Static, so the values outlive the shadow instance and the test can read them after the
		 * click.
		 */
		static String basename;
		static ValueCallback<String> callback;

		@Implementation
		protected void saveWebArchive(String base, boolean autoname, ValueCallback<String> cb) {
			basename = base;
			callback = cb;
		}
	}

	private BrowserActivity activity;
	private Controller controller;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		controller = activity.getController();
		PhoneUi.openHomeItem("http://a.example/");
		// Robolectric fires no chrome-client events on its own, so the title is sent by hand.
		shadowOf(controller.getCurrentTopWebView()).getWebChromeClient()
				.onReceivedTitle(controller.getCurrentTopWebView(), "Page A");
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the tasks the click posted, so their effects can be seen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void shareSendsTheUrlAndTitle() {
		click(R.id.menu_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.choosertitle_sharevia),
				chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the actual SEND intent, which carries the URL as text and the title as
		// subject.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("http://a.example/", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Page A", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aPrivateTabKeepsNothing() {
		// The privacy action opens a second tab, so the tab count reads "2".
		click(R.id.menu_privacy);
		Tab tab = controller.getTabControl().getCurrentTab();
		assertTrue(tab.isPrivateBrowsingEnabled());
		assertEquals("2", ((TextView) activity.findViewById(R.id.bottom_bar_overview_count)).getText().toString());
		assertFalse(tab.getWebView().getSettings().getSaveFormData());
		// The WebView is kept before closing, so its shadow can still be checked after the tab
		// closes.
		WebView web = tab.getWebView();
		click(R.id.bottom_bar_close);
		// Closing a private tab clears its cache, form data and history.
		assertTrue(shadowOf(web).wasClearCacheCalled());
		assertTrue(shadowOf(web).wasClearFormDataCalled());
		assertTrue(shadowOf(web).wasClearHistoryCalled());
	}

	@Test
	public void findInPageIsClosedByBack() {
		click(R.id.menu_findinpage);
		// The first back only closes find-in-page; the second finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadsOpensTheDownloadsAppOrSaysItIsMissing() {
		click(R.id.menu_download);
		assertEquals("android.intent.action.VIEW_DOWNLOADS",
				shadowOf(activity).getNextStartedActivity().getAction());
		// With checkActivities on, starting an activity that nothing resolves throws. That makes
		// the second click take the missing-app path and show the toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(R.id.menu_download);
		assertEquals("Please make sure you have installed the Download App",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsSetAndClearTheHomePage() {
		click(R.id.menu_setting);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Settings are started for a result with request code 3.
		assertEquals(3, started.requestCode);
		BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class,
				started.intent).setup().get();
		int[] listAt = new int[2];
		page.getListView().getLocationInWindow(listAt);
		assertTrue(listAt[1] >= page.getActionBar().getHeight());
		// "use_current" is triggered directly, then RESULT_OK is delivered. After that, a new tab
		// opens to the current page's URL instead of the home page.
		page.findPreference("use_current").getOnPreferenceClickListener()
				.onPreferenceClick(page.findPreference("use_current"));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		click(R.id.bottom_bar_add);
		assertEquals("http://a.example/", controller.getCurrentTopWebView().getUrl());
		assertFalse(controller.getTabControl().getCurrentTab().getShowHomepage());
		((EditTextPreference) page.findPreference(BrowserSettings.PREF_HOMEPAGE)).setText("");
		click(R.id.bottom_bar_add);
		assertTrue(controller.getTabControl().getCurrentTab().getShowHomepage());
	}

	@Test
	@Config(shadows = ArchivingWebView.class)
	public void savePageWritesAWebArchive() {
		click(R.id.menu_save);
		// With no activity resolving VIEW_DOWNLOADS, saving shows an error dialog. Registering a
		// resolver for that intent lets the second save go through.
		assertEquals("Download error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		Intent downloads = new Intent("android.intent.action.VIEW_DOWNLOADS");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "downloads";
		app.activityInfo.name = "Downloads";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(downloads, app);
		click(R.id.menu_save);
		// The archive's base name lies under the public Downloads directory.
		assertTrue(ArchivingWebView.basename.startsWith(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()));
		// A non-null path from the engine gives the "saved" toast, and null gives the "failed"
		// toast.
		ArchivingWebView.callback.onReceiveValue(ArchivingWebView.basename + "a.mht");
		assertEquals(activity.getString(R.string.webarchive_saved), ShadowToast.getTextOfLatestToast());
		ArchivingWebView.callback.onReceiveValue(null);
		assertEquals(activity.getString(R.string.webarchive_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenHidesTheBarsUntilBack() {
		click(R.id.menu_fullscreen);
		assertEquals(View.GONE, visibility(R.id.fixed_titlebar_container));
		assertEquals(View.GONE, visibility(R.id.bottom_bar_linear));
		// Full screen also sets FLAG_FULLSCREEN on the window. Back clears full screen and brings
		// both bars back without finishing the activity.
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		assertEquals(View.VISIBLE, visibility(R.id.fixed_titlebar_container));
		assertEquals(View.VISIBLE, visibility(R.id.bottom_bar_linear));
		assertFalse(BrowserSettings.getInstance().useQuickControls());
	}

	@Test
	public void aboutShowsTheVersion() {
		click(R.id.menu_about);
		TextView version = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_version);
		assertEquals("1.0", version.getText().toString());
	}

	@Test
	public void closingOntoTheHomePageShowsTheTitleBar() {
		// Two add clicks make three tabs. Closing the current one, which loaded a site, switches
		// to a home-page tab, and its title bar reappears with an animation.
		click(R.id.bottom_bar_add);
		click(R.id.bottom_bar_add);
		PhoneUi.openHomeItem("http://b.example/");
		activity.findViewById(R.id.bottom_bar_close).performClick();
		assertTrue(controller.getTabControl().getCurrentTab().getShowHomepage());
		View title = activity.findViewById(R.id.fixed_titlebar_container);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertNotNull(title.getAnimation());
	}

	@Test
	public void theMenuPanelHidesWhenItLosesFocus() {
		// Opening the menu gives it focus, and moving focus to another view hides it.
		click(R.id.bottom_bar_menu1);
		View menu = activity.findViewById(R.id.menu_linear);
		assertTrue(menu.hasFocus());
		activity.findViewById(R.id.bookmark).requestFocus();
		assertEquals(View.GONE, menu.getVisibility());
	}
}
