/*
 * Robolectric tests drive the dashboard's news screen end to end and compare what it shows with
 * the JSON that serverState() returns. Each test opens the dashboard for its own user, so the
 * "news" and "subscriptions" entries in that JSON are kept apart by user. The tests cover the
 * unread and saved lists, saving and deleting stories, the subscription toggles, and push
 * messages. The helpers below click through the UI and then poll with waitFor on the static load
 * flags in ObmemexAndroid, because loading runs asynchronously.
 */
package obmemex.androidR.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obmemex.android.R;
import obmemex.androidR.AppTestCase;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.dashboard.DashboardItem;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.notifications.FirebaseMessageHandler;

public class NewsTest extends AppTestCase {

	@Test
	public void newsListsUnreadAndSavedAndSaveOrDeleteMovesAStory() throws Exception {
		DashboardMain dash = openDashboard("reader@example.com");
		ListView list = openNews(dash);
		// The adapter holds the section titles "Unread News" and "Saved News" as rows of their
		// own, so the headers are counted in every position and size used below.
		assertEquals(Arrays.asList("Unread News", "Sleep aid warning", "Hypertension guideline", "Oral suspension recall",
				"Saved News", "Antibiotic shortage"), rows(list));

		// Position 3 counts the header at 0, so it opens "Oral suspension recall", the last unread
		// story.
		AlertDialog story = openStory(list, 3);
		assertEquals("Oral suspension recall", ((TextView) story.findViewById(R.id.subject)).getText().toString());
		// each content link of the story becomes a link
		String body = shadowOf((WebView) story.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data;
		assertTrue(body.contains(">Amoxicillin</a> and <a href=\"pepidurl_/EQU/bmi.htm\">Body Mass Index</a>."));
		// The positive button saves the story, and the expected list shows it added after
		// "Antibiotic shortage" at the end of the saved section.
		story.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<String> saved = Arrays.asList("Unread News", "Sleep aid warning", "Hypertension guideline",
				"Saved News", "Antibiotic shortage", "Oral suspension recall");
		waitFor(() -> !story.isShowing() && rows(list).equals(saved));

		// After the save the order is Unread header 0, Sleep 1, Hypertension 2, Saved header 3, so
		// position 4 is "Antibiotic shortage".
		AlertDialog shortage = openStory(list, 4);
		shortage.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button opens a confirmation as a new alert, so the test waits until the
		// latest alert is no longer the story before it confirms.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shortage);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The six rows lose the deleted story and leave five.
		waitFor(() -> rows(list).size() == 5);
		assertEquals(Arrays.asList("Unread News", "Sleep aid warning", "Hypertension guideline",
				"Saved News", "Oral suspension recall"), rows(list));

		// Clearing the flag makes openNews wait for another load, so the lists compared are the
		// ones loaded after the save and the delete.
		ObmemexAndroid.newsLoaded = false;
		assertEquals(rows(list), rows(openNews(dash)));
		// The server records a status string for each story id under the user's address.
		JSONObject stories = new JSONObject(serverState()).getJSONObject("news").getJSONObject("reader@example.com");
		assertEquals("saved", stories.getString("101"));
		assertEquals("deleted", stories.getString("103"));
	}

	@Test
	public void subscriptionTogglesLoadFromTheServerAndEachChangeIsSent() throws Exception {
		DashboardMain dash = openDashboard("subscriber@example.com");
		List<String> news = rows(openNews(dash));
		ToggleButton[] toggles = openSettings(dash);
		// The flags follow the toggle order in openSettings: drug, medical, product, phys, nurse.
		assertEquals("[true, false, true, true, false]", checked(toggles));
		// Turning on medical (index 1) and nurse (index 4) sets all five flags to true, and each
		// click is polled for until the server shows it.
		toggles[1].performClick();
		toggles[4].performClick();
		waitFor(() -> subscriptions().equals("{\"drug\":true,\"medical\":true,\"product\":true,\"phys\":true,\"nurse\":true}"));
		toggles[0].performClick();
		waitFor(() -> subscriptions().contains("\"drug\":false"));

		// Clearing subsLoaded makes openSettings wait for the flags to load again, so the expected
		// state must come back from the server.
		ObmemexAndroid.subsLoaded = false;
		assertEquals("[false, true, true, true, true]", checked(openSettings(dash)));
		// Loading the settings leaves the news of this run in place.
		assertEquals(news, rows(openNews(dash)));
	}

	@Test
	public void pushMessageOpensThePageThatShowsAndSavesItsStory() throws Exception {
		DashboardMain dash = openDashboard("pushed@example.com");
		openNews(dash);
		FirebaseMessageHandler service = Robolectric.buildService(FirebaseMessageHandler.class).create().get();
		// The new token is kept in Properties under GCM_ID and is sent to the server with Type
		// "6".
		service.onNewToken("token-6");
		assertEquals("token-6", new Properties().get("GCM_ID"));
		assertTrue(serverState().contains("{\"Token\": \"token-6\", \"Type\": \"6\"}"));

		// alertTitle, alertBody and alertID carry the subject, the HTML body and the story id that
		// the page later saves.
		service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("alertTitle", "Sleep aid warning")
				.addData("alertBody", "<p>The label now warns.</p>").addData("alertID", "104").build());
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		// Android 12+ refuses a PendingIntent that is neither mutable nor immutable (target SDK 34).
		assertTrue(shadowOf(notification.contentIntent).isImmutable());
		// The notification's saved intent is used to launch the story page directly.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		NewsStoryNotificationPage page = Robolectric.buildActivity(NewsStoryNotificationPage.class, intent).setup().get();
		assertEquals("Sleep aid warning", ((TextView) page.findViewById(R.id.subject)).getText().toString());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data.contains("The label now warns."));

		page.findViewById(R.id.save_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Saving shows a progress dialog first, and the page finishes only after the save is done.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		waitFor(page::isFinishing);
		assertEquals("saved", new JSONObject(serverState()).getJSONObject("news").getJSONObject("pushed@example.com").getString("104"));
		// the news lists load again with the story saved
		List<String> rows = rows(openNews(dash));
		// A saved story sits after the "Saved News" header.
		assertTrue(rows.indexOf("Sleep aid warning") > rows.indexOf("Saved News"));
	}

	private static DashboardMain openDashboard(String user) throws Exception {
		installSuite("PLED");
		new Properties().set("USER_NAME", user);
		// The static flags would otherwise still hold the previous test's loads and let the waits
		// pass too early.
		ObmemexAndroid.newsLoaded = ObmemexAndroid.subsLoaded = false;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardMain.class);
		return Robolectric.buildActivity(DashboardMain.class, intent.putExtra("code", "PLED").putExtra("name", "PLED suite")).setup().get();
	}

	/** Picks News & Alerts in the drawer and returns its list once loaded. */
	private static ListView openNews(DashboardMain dash) throws Exception {
		ListView drawer = dash.findViewById(R.id.list_slidermenu);
		// The loop does not break, so it clicks each drawer item whose id is 13.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((DashboardItem) drawer.getItemAtPosition(i)).getId() == 13)
				drawer.performItemClick(null, i, i);
		// Both conditions are needed, because the flag can be set before the fragment replaces the
		// previous one in the frame.
		waitFor(() -> ObmemexAndroid.newsLoaded && dash.getFragmentManager().findFragmentById(R.id.frame_container) instanceof NewsFragment);
		return ((ListFragment) dash.getFragmentManager().findFragmentById(R.id.frame_container)).getListView();
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((NewsStory) adapter.getItem(i)).subject);
		return rows;
	}

	private static AlertDialog openStory(ListView list, int position) {
		// A fresh row view is built for the click, since Robolectric lays out no visible rows.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Settings in the news screen's menu: the subscriptions dialog, once its flags are loaded. */
	private static ToggleButton[] openSettings(DashboardMain dash) throws Exception {
		shadowOf(dash).clickMenuItem(R.id.menu_notes);
		waitFor(() -> ObmemexAndroid.subsLoaded);
		Dialog settings = null;
		// The last shown dialog that holds a drug toggle is taken as the settings dialog.
		for (Dialog shown : ShadowDialog.getShownDialogs())
			if (shown.findViewById(R.id.drug_toggle) != null)
				settings = shown;
		ToggleButton[] toggles = new ToggleButton[5];
		int[] ids = {R.id.drug_toggle, R.id.medical_toggle, R.id.product_toggle, R.id.phys_toggle, R.id.nurse_toggle};
		for (int i = 0; i < 5; i++)
			toggles[i] = settings.findViewById(ids[i]);
		return toggles;
	}

	private static String checked(ToggleButton[] toggles) {
		List<Boolean> on = new ArrayList<>();
		for (ToggleButton t : toggles)
			on.add(t.isChecked());
		return on.toString();
	}

	private static String subscriptions() {
		try {
			return new JSONObject(serverState()).getJSONObject("subscriptions").getJSONObject("subscriber@example.com").toString();
		} catch (Exception e) {
			return "";
		}
	}
}
