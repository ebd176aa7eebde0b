/*
 * Robolectric tests of the guide pages and the feedback survey, each started from the intent of a
 * settings-page preference. The mail tests point the JavaMail SMTP host and port properties at a
 * local port. If GreenMail listens there the message is captured and checked; if nothing listens
 * the send fails. Results come back as toasts posted to the main looper, which awaitToast waits
 * for, while the survey's checks and the network dialog are read directly.
 */
package com.nortaren.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import javax.mail.internet.MimeMessage;

/** The help pages and the feedback survey, opened from the settings page. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {
	private GreenMail mailServer;

	@After
	public void tearDown() {
		// Only the test that starts a server sets mailServer; the SMTP properties are cleared
		// after every test so none carries over into the next.
		if (mailServer != null) {
			mailServer.stop();
		}
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
	}

	private Intent fromSettings(String key) {
		BrowserPreferencesPage page = Robolectric.buildActivity(BrowserPreferencesPage.class)
				.setup().get();
		// The key names the preference whose intent starts the activity under test.
		return page.findPreference(key).getIntent();
	}

	private static int freePort() throws Exception {
		// Binding to port 0 lets the system pick a free port, and closing the socket frees it
		// again, so either GreenMail can bind it or nothing listens there.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private void pointMailAt(int port) {
		// These are the standard JavaMail SMTP host and port properties.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(port));
	}

	private FeedbackActivity openSurvey() {
		return Robolectric.buildActivity(FeedbackActivity.class, fromSettings("feedback"))
				.setup().get();
	}

	private void answerAllBut(FeedbackActivity survey, int skippedGroup) {
		// Each group's button in picks is set at the same index in groups.
		int[] picks = { R.id.r0102, R.id.r0201, R.id.r0303, R.id.r0401 };
		int[] groups = { R.id.RadioGroup1, R.id.RadioGroup2, R.id.RadioGroup3, R.id.RadioGroup4 };
		for (int i = 0; i < picks.length; i++) {
			// Resource ids are never 0, so passing 0 answers every group, while passing a group id
			// leaves that one question unanswered.
			if (groups[i] != skippedGroup) {
				((RadioButton) survey.findViewById(picks[i])).setChecked(true);
			}
		}
		((EditText) survey.findViewById(R.id.email)).setText("me@example.com");
	}

	/** Waits for the mail thread's answer on the main looper. */
	private static void awaitToast(String text) throws Exception {
		// Up to 100 polls of 50 ms, about five seconds, each idling the main looper so a toast
		// posted from the mail thread can appear.
		for (int i = 0; i < 100 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGuidePagesForwardBackAndClose() {
		Explain explain = Robolectric.buildActivity(Explain.class, fromSettings("guide")).setup().get();
		Gallery gallery = (Gallery) explain.findViewById(R.id.battergridView);
		// The guide has two pages; forward and back move the selection between them, and exit
		// finishes the activity.
		assertEquals(2, gallery.getCount());
		explain.findViewById(R.id.forward).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gallery.getSelectedItemPosition());
		explain.findViewById(R.id.back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, gallery.getSelectedItemPosition());
		explain.findViewById(R.id.exit).performClick();
		assertTrue(explain.isFinishing());
	}

	@Test
	public void theAnswersAreMailed() throws Exception {
		int port = freePort();
		mailServer = new GreenMail(new ServerSetup(port, "localhost", ServerSetup.PROTOCOL_SMTP));
		mailServer.start();
		pointMailAt(port);
		FeedbackActivity survey = openSurvey();
		answerAllBut(survey, 0);
		survey.findViewById(R.id.btn_ok).performClick();
		assertTrue(survey.isFinishing());
		// Submitting finishes the survey at once, while the mail arrives later, so the test waits
		// up to ten seconds for one message.
		assertTrue(mailServer.waitForIncomingEmail(10000, 1));
		MimeMessage mail = mailServer.getReceivedMessages()[0];
		assertEquals(survey.getString(R.string.str_feedback_text_1), mail.getSubject());
		assertEquals(survey.getString(R.string.about_email_address_private_market),
				mail.getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mail);
		// The body has one "id,value" line per answer plus the email field and the device info.
		assertTrue(body, body.contains("r0102,Every week"));
		assertTrue(body, body.contains("email,me@example.com"));
		assertTrue(body, body.contains(Utils.getDeviceInfo().split("\n")[0]));
		awaitToast(survey.getString(R.string.str_feedback_success));
	}

	@Test
	public void anUnansweredQuestionTurnsRedAndNothingIsSent() throws Exception {
		// The port is set but no server is started; the check fails before anything is sent.
		pointMailAt(freePort());
		FeedbackActivity survey = openSurvey();
		answerAllBut(survey, R.id.RadioGroup2);
		survey.findViewById(R.id.btn_ok).performClick();
		RadioGroup unanswered = (RadioGroup) survey.findViewById(R.id.RadioGroup2);
		// The unanswered group is painted red and a dialog asks for all answers, while the survey
		// stays open.
		assertEquals(Color.RED, ((ColorDrawable) unanswered.getBackground()).getColor());
		assertEquals(survey.getString(R.string.str_feedback_fullup),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(!survey.isFinishing());
	}

	@Test
	public void withNoServerTheFailureShows() throws Exception {
		// Nothing listens on the free port, so the send fails and the failure toast appears.
		pointMailAt(freePort());
		FeedbackActivity survey = openSurvey();
		answerAllBut(survey, 0);
		survey.findViewById(R.id.btn_ok).performClick();
		awaitToast(survey.getString(R.string.str_feedback_fail));
	}

	@Test
	public void withNoNetworkTheSurveyOffersTheSettings() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening the survey shows the network dialog, whose positive
		// button opens the wireless settings.
		shadowOf(cm).setActiveNetworkInfo(null);
		FeedbackActivity survey = openSurvey();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(survey.getString(R.string.str_network_setting_title),
				shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS,
				shadowOf(survey).getNextStartedActivity().getAction());
	}
}
