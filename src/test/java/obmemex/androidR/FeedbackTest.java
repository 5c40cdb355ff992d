/*
 * Drives the dashboard's feedback form and CME screen against the test server, then checks what
 * reached it through serverState(). submitFeedback opens the form from the drawer, fills its text
 * field and presses OK. The tests then wait for the result alert and look for a JSON fragment in
 * the server state. ObmemexAndroid statics outlive a single test, so each test sets the ones its
 * path depends on. The nanoTime suffixes tie each match to this run.
 */
package obmemex.androidR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import obmemex.android.R;
import obmemex.androidR.cme.DataUsage;
import obmemex.androidR.cme.TableUsage;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.usercomments.TableComments;
import obmemex.androidR.usercomments.UserComment;

/** Feedback, CME and usage. */
public class FeedbackTest extends AppTestCase {
	/**
	 * Drawer item ids passed to openDrawerItem: 8 opens the CME screen and 15 the feedback form.
	 */
	private static final int DASH_CME = 8, DASH_COM = 15;

	private static void submitFeedback(DashboardMain dash, String text) throws Exception {
		openDrawerItem(dash, DASH_COM);
		// The form is read as the latest alert dialog, so this must run right after the drawer
		// tap, before any other dialog appears.
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.com_feedback)).setText(text);
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void feedbackIsSentUnderGeneralAfterAToolWithoutAKey() throws Exception {
		// A last-used tool is set; the expected JSON shows that it brings no item, as
		// application_type is General with empty item_ids and item_names.
		ObmemexAndroid.commentLastUsed = "Indications";
		DashboardMain dash = NotesTest.startDashboard("feedback@example.com");
		String text = "Great app " + System.nanoTime();
		submitFeedback(dash, text);
		NotesTest.waitForAlert("Feedback submitted successfully.");
		assertTrue(serverState().contains("\"suite_name\": \"PLED\", \"suite_version\": \"2026.1\", \"application_type\": \"General\", "
				+ "\"item_ids\": \"\", \"item_names\": \"\", \"user_comments\": \"" + text + "\""));
	}

	@Test
	public void refusedFeedbackIsStoredAndResentWhenTheAppOpensAgain() throws Exception {
		// Both statics are reset, since an earlier test may have left them changed; the later
		// dashboard start expects to ask about unsubmitted feedback.
		ObmemexAndroid.commentLastUsed = "";
		ObmemexAndroid.feedbackAsked = false;
		DashboardMain dash = NotesTest.startDashboard("refused@example.com");
		// The unreachable notifier is set only after startDashboard, so start-up runs as usual and
		// only the submission below fails.
		ObmemexAndroid.NOTIFIER = "http://127.0.0.1:1/NotifierApp"; // nothing answers there
		String text = "Please add more images " + System.nanoTime();
		submitFeedback(dash, text);
		NotesTest.waitForAlert("Feedback submission failed. App will attempt to submit feedback the next time it is opened.");
		// The refused text is kept as exactly one row in the comments table, ready to resend.
		List<UserComment> stored = new TableComments().getCommentsList();
		assertEquals(1, stored.size());
		assertEquals(text, stored.get(0).comment);

		// Reopening the dashboard stands for the next app start. Its latest dialog must be the
		// resend prompt, and OK sends the text and empties the table.
		NotesTest.openDashboard();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unsubmitted Feedback", String.valueOf(shadowOf(ask).getTitle()));
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		NotesTest.waitForAlert("Feedback submitted successfully.");
		assertTrue(serverState().contains("\"user_comments\": \"" + text + "\""));
		assertEquals(0, new TableComments().getCommentsList().size());
	}

	@Test
	public void pagesReadWithUsageOnAreLoggedAndSentByTheCMEScreen() throws Exception {
		ObmemexAndroid.usageIsGoingBack = false;
		// USAGE_SYNC must be on before the pages are read, or no usage rows are logged.
		new Properties().set("USAGE_SYNC", "true");
		String user = "cme+" + System.nanoTime() + "@example.com"; // a "+" must reach the server as it is
		DashboardMain dash = NotesTest.startDashboard(user);
		TableContent content = new TableContent("PLED");
		// Two pages are selected but one usage row is expected, stored as /hygiene.htm with a
		// leading slash; /index.htm leaves no row.
		content.selectContent("PLED", "/index.htm");
		content.selectContent("PLED", "hygiene.htm");
		List<DataUsage> usage = new TableUsage().getUsageList();
		assertEquals(1, usage.size());
		assertEquals("/hygiene.htm", usage.get(0).strUrl);

		// The CME screen's root view is its WebView. Opening it sends the logged usage, and the
		// wait ends when the login page is the last URL loaded.
		WebView site = (WebView) openDrawerItem(dash, DASH_CME).getView();
		waitFor(() -> (SERVER + "/login.aspx").equals(shadowOf(site).getLastLoadedUrl()));
		assertTrue(serverState().contains("{\"user_email\": \"" + user
				+ "\", \"product_code\": \"PLED\", \"keyword\": \"\", \"url\": \"/hygiene.htm\""));
		// The usage rows are gone once the server has them.
		assertEquals(0, new TableUsage().getUsageList().size());
	}
}
