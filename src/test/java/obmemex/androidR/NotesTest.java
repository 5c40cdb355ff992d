/*
 * Tests notes on the dashboard: personal notes written from a page, syncing them to and from the
 * cloud, and downloading institutional notes. startDashboard, openDashboard and waitForAlert are
 * also used by FeedbackTest. The dialog helpers act on the latest alert dialog, so each must
 * follow right after the action that opens it. Notes are checked both through the list fragment
 * and directly in TableNotes or the NOTES table.
 */
package obmemex.androidR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obmemex.android.R;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.notes.DatabaseNotes;
import obmemex.androidR.notes.Note;
import obmemex.androidR.notes.TableNotes;

/** Personal notes, cloud sync and institutional notes. */
public class NotesTest extends AppTestCase {
	/**
	 * Drawer ids: 11 opens the notes list, 14 the help screen.
	 */
	private static final int DASH_NOTES = 11, DASH_HELP = 14;

	/**
	 * The suite and the credentials must be in place before the dashboard is built.
	 */
	static DashboardMain startDashboard(String user) throws Exception {
		installSuite("PLED");
		new Properties().set("USER_NAME", user);
		new Properties().set("USER_PASSWORD", "secret");
		return openDashboard();
	}

	static DashboardMain openDashboard() {
		ObmemexAndroid.currentProductCode = "PLED"; // as LoadDelegate sets it before the dashboard
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardMain.class)
				.putExtra("code", "PLED").putExtra("name", "PLED suite");
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(DashboardMain.class, intent).setup().get();
	}

	/** Taps the drawer item with the given DASH_ id and returns the screen it shows. */
	static AlertDialog waitForAlert(String message) throws Exception {
		// The message must equal the text exactly. String.valueOf turns a null message into the
		// text null, so it fails the match instead of throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void clickRow(ListFragment list, int position) {
		ListView lv = list.getListView();
		// The list is measured and laid out by hand so it has row children; without a layout,
		// getChildAt would give the click a null view.
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 2000);
		lv.performItemClick(lv.getChildAt(position), position, position);
	}

	private static String rowText(ListFragment list, int position) {
		ListAdapter adapter = list.getListAdapter();
		// View type 1 is a separator row showing textSeparator; every other row shows text1.
		return ((TextView) adapter.getView(position, null, list.getListView()).findViewById(
				adapter.getItemViewType(position) == 1 ? R.id.textSeparator : R.id.text1)).getText().toString();
	}

	/**
	 * Fills details and card name in the latest dialog and presses OK. The dialog is returned so
	 * the caller can check it closed.
	 */
	private static AlertDialog editNote(String details, String card) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.text_details)).setText(details);
		((EditText) dialog.findViewById(R.id.text_cardname)).setText(card);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void noteIsWrittenOnThePageListedEditedAndDeleted() throws Exception {
		DashboardMain dash = startDashboard("notes@example.com");
		// Help opens first so a content screen is showing; currentUrl and currentTitle then name
		// the page the note belongs to.
		openDrawerItem(dash, DASH_HELP);
		ObmemexAndroid.currentUrl = "hygiene.htm#top";
		ObmemexAndroid.currentTitle = "Hand Hygiene";
		shadowOf(dash).clickMenuItem(R.id.menu_notes);
		assertEquals("Hand Hygiene", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_titlenote)).getText().toString());
		assertTrue(!editNote("Rub for 20 seconds", "Hygiene card").isShowing());

		ListFragment notes = (ListFragment) openDrawerItem(dash, DASH_NOTES);
		assertEquals(1, notes.getListAdapter().getCount());
		assertEquals("Hand Hygiene", rowText(notes, 0));
		// The stored URL loses the #top anchor and gains a leading slash, so the lookup is by
		// /hygiene.htm.
		Note note = new TableNotes().selectNote("PLED", "/hygiene.htm");
		assertEquals("/hygiene.htm", note.url);
		assertEquals("Rub for 20 seconds", note.body);
		assertEquals("Hygiene card", note.name);

		clickRow(notes, 0);
		editNote("Rub for 30 seconds", "Hands");
		note = new TableNotes().selectNote("PLED", "/hygiene.htm");
		assertEquals("Rub for 30 seconds", note.body);
		assertEquals("Hands", note.name);

		clickRow(notes, 0);
		// On the edit dialog the negative button deletes, after a confirmation.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete this note?", String.valueOf(shadowOf(confirm).getMessage()));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertNull(new TableNotes().selectNote("PLED", "/hygiene.htm"));
		// The list already shown reflects the delete without being reopened.
		assertEquals(0, notes.getListAdapter().getCount());
	}

	@Test
	public void notesGoUpToTheCloudAndComeBackDown() throws Exception {
		// The nanoTime suffix makes titles unique in the server state, which keeps entries from
		// earlier runs.
		String user = "sync" + System.nanoTime() + "@example.com";
		// The silent upload after the 3-day re-registration
		new Properties().set("LAST_LOGIN_DATE", "01/01/2020");
		// This note goes in by SQL before the dashboard exists, so only the start-up upload can
		// bring its title to the server.
		DatabaseNotes.getDB().execSQL("insert into NOTES (PRODUCT_CODE, URL, TITLE, BODY, DATE, NAME) values ('PLED', '/index.htm', 'Contents " + user + "', 'b', '03/01/2026', 'Contents')");
		DashboardMain dash = startDashboard(user);
		waitFor(() -> stubHas("Contents " + user));

		// This note is added after start; '+' and '&' in its body must survive the round trip.
		new TableNotes().insertOrReplace(new Note("PLED", "/hygiene.htm", "Wash " + user, "Check K+ & Mg", "03/02/2026", "Hand Hygiene"));
		openDrawerItem(dash, DASH_NOTES);
		shadowOf(dash).clickMenuItem(R.id.menu_notes);
		waitFor(() -> true);
		// On the notes screen the notes menu puts a settings fragment in the frame container, and
		// it holds the sync buttons.
		Fragment settings = dash.getFragmentManager().findFragmentById(R.id.frame_container);
		settings.getView().findViewById(R.id.btn_sync_cloud).performClick();
		waitForAlert("Your notes have been synced to the Acme Cloud successfully.");
		assertTrue(stubHas("Wash " + user));

		// Emptying the table first proves that what follows came down from the cloud.
		DatabaseNotes.getDB().execSQL("delete from NOTES");
		settings.getView().findViewById(R.id.btn_sync_device).performClick();
		waitForAlert("Your notes have been synced from the Acme Cloud successfully.");
		Note note = new TableNotes().selectNote("PLED", "/hygiene.htm");
		assertEquals("Wash " + user, note.title);
		assertEquals("Check K+ & Mg", note.body);
		assertEquals("Hand Hygiene", note.name);
		// Both notes come back: the one uploaded at start and the one synced by button.
		assertEquals(2, new TableNotes().getNotesList().size());
	}

	/**
	 * An error while reading the server state counts as not found, so a waitFor poll keeps trying
	 * instead of failing.
	 */
	private static boolean stubHas(String text) {
		try {
			return serverState().contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void institutionalNotesAreDownloadedStoredAndListed() throws Exception {
		DashboardMain dash = startDashboard("inst@example.com");
		openDrawerItem(dash, DASH_NOTES);
		shadowOf(dash).clickMenuItem(R.id.menu_notes);
		waitFor(() -> true);
		// The first tap opens the institutional notes form, which replaces the fragment, so its
		// view is looked up again below; the form's own download button reuses this id.
		dash.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.btn_inst_notes_dl).performClick();
		waitFor(() -> true);
		android.view.View inst = dash.getFragmentManager().findFragmentById(R.id.frame_container).getView();
		((EditText) inst.findViewById(R.id.tbox_inst_notes_user)).setText("nurse1");
		((EditText) inst.findViewById(R.id.tbox_inst_notes_pass)).setText("wrong");
		((EditText) inst.findViewById(R.id.tbox_inst)).setText("General Hospital");
		inst.findViewById(R.id.btn_inst_notes_dl).performClick();
		// The wrong password is refused before anything is stored.
		waitForAlert("Invalid username or password, please double check and try again.");

		((EditText) inst.findViewById(R.id.tbox_inst_notes_pass)).setText("ward7");
		inst.findViewById(R.id.btn_inst_notes_dl).performClick();
		waitForAlert("Successfully retrieved institutional notes.");
		// The label uses the MM-dd-yyyy pattern in the default locale, so today is formatted the
		// same way.
		String today = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(new Date());
		assertEquals("Last Updated: " + today, ((TextView) inst.findViewById(R.id.tViewLastUpdate)).getText().toString());

		// Without a connection only the alert shows: no download starts
		ConnectivityManager cm = (ConnectivityManager) dash.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// A null active network reads as offline; the earlier info is kept so it can be put back.
		shadowOf(cm).setActiveNetworkInfo(null);
		inst.findViewById(R.id.btn_inst_notes_dl).performClick();
		assertEquals("Unable to connect to the internet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The latest dialog of any kind is this alert, so no progress dialog opened and no
		// download began.
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), ShadowDialog.getLatestDialog());
		shadowOf(cm).setActiveNetworkInfo(online);

		// The next download asks only for notes newer than the last one
		inst.findViewById(R.id.btn_inst_notes_dl).performClick();
		waitForAlert("No new Institutional notes were found.");

		ListFragment notes = (ListFragment) openDrawerItem(dash, DASH_NOTES);
		// Three rows: a Personal Notes separator first, with the institutional note Ward policy at
		// position 2.
		assertEquals(3, notes.getListAdapter().getCount());
		assertEquals("Personal Notes", rowText(notes, 0));
		assertEquals("Ward policy", rowText(notes, 2));
		// The institutional note opens in the same details field the personal note dialog uses.
		clickRow(notes, 2);
		assertEquals("Use the alcohol rub at every bed.", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.text_details)).getText().toString());
	}
}
