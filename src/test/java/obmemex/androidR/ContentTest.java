/*
 * Checks search, the content viewer, its links and quicklinks, history and help against the PLED
 * suite that AppTestCase installs from the stub server. Each test calls start() first, because
 * every helper reads the dash activity it sets. Tests act as a user would: they tap Home tiles,
 * index rows, drawer rows and menu items, and hand link URLs to the WebView's client. They then
 * check the action bar title, the HTML loaded into the viewer, dialogs and the static fields of
 * ObmemexAndroid. Between one step and the next, waitFor runs the main looper so that posted and
 * background work has finished.
 */
package obmemex.androidR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import obmemex.android.R;
import obmemex.androidR.content.DatabaseContent;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.conversion.USToSIIndexFragment;
import obmemex.androidR.home.HomeFragment;
import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.content.HistoryFragment;
import obmemex.androidR.content.ImageViewerPage;
import obmemex.androidR.content.IndexEntry;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.dig.DIGFragment;
import obmemex.androidR.help.HelpFragment;
import obmemex.androidR.medcalcs.HTMLMedicalFragment;

/** Search, the content viewer and its links, quicklinks, history, help. */
public class ContentTest extends AppTestCase {
	/**
	 * The activity under test, set by start() and null until it runs.
	 */
	private DashboardMain dash;

	/**
	 * AppTestCase's clearAppData does not reset these statics, so a value set by one test, such as
	 * autoOpenDash = true, would otherwise carry into the next.
	 */
	@Before
	public void resetStatics() {
		ObmemexAndroid.autoOpenDash = false;
		ObmemexAndroid.loadDIGDrug = "";
		ObmemexAndroid.currentURLICD10Codes = null;
	}

	/**
	 * Opens DashboardMain directly with the suite's code and name extras instead of going through
	 * LoadDelegate as launchSuite does. It then waits, because the first screen may not be in the
	 * frame yet when setup() returns.
	 */
	private void start() throws Exception {
		installSuite("PLED");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DashboardMain.class)
				.putExtra("code", "PLED").putExtra("name", "PLED suite");
		dash = Robolectric.buildActivity(DashboardMain.class, i).setup().get();
		waitFor(() -> shown() != null);
	}

	/**
	 * The fragment now in the content frame, or null before any screen is attached.
	 */
	private Fragment shown() {
		return dash.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	/** The Home tile with that name. */
	private void tapTile(String name) throws Exception {
		// Clicks every tile whose name matches, with no break. If none matches, nothing is clicked
		// and the caller's later waitFor times out. The final waitFor(() -> true) only idles the
		// looper once so that the click's work runs.
		GridView grid = (GridView) shown().getView().findViewById(R.id.gridview);
		for (int p = 0; p < grid.getAdapter().getCount(); p++)
			if (name.equals(((obmemex.androidR.home.HomeTile) grid.getAdapter().getItem(p)).name))
				grid.performItemClick(null, p, p);
		waitFor(() -> true);
	}

	private void openContent() throws Exception {
		tapTile("Content");
		waitFor(() -> shown() instanceof ContentViewerFragment);
	}

	private WebView web() {
		return (WebView) shown().getView().findViewById(R.id.content);
	}

	/**
	 * Only loadDataWithBaseURL calls show here. Screens that use loadUrl, such as help and the
	 * image viewer, are read through getLastLoadedUrl instead.
	 */
	private String page() {
		return shadowOf(web()).getLastLoadDataWithBaseURL().data;
	}

	private String title() {
		return dash.getActionBar().getTitle().toString();
	}

	/** A tap on a link of the page, as the WebView hands it to its client. */
	private void tapLink(String url) throws Exception {
		assertTrue(shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "file://" + url));
		waitFor(() -> true);
	}

	private void openIndexEntry(String title) throws Exception {
		ListView index = (ListView) shown().getView().findViewById(R.id.index_list);
		// Each row is built fresh through the adapter's getView so its R.id.outer text can be
		// read. Every row with that title is clicked, and a missing title passes silently.
		for (int p = 0; p < index.getAdapter().getCount(); p++) {
			View row = index.getAdapter().getView(p, null, index);
			if (title.equals(((TextView) row.findViewById(R.id.outer)).getText().toString()))
				index.performItemClick(row, p, p);
		}
		waitFor(() -> true);
	}

	/** The drawer row (a quicklink while a page is shown) with that text. */
	private void tapDrawer(String text) throws Exception {
		ListView list = (ListView) dash.findViewById(R.id.list_slidermenu);
		// The search runs from the bottom, so when two rows share a text, the lower one is tapped.
		// Only that one is tapped, and a missing text throws.
		for (int p = list.getAdapter().getCount() - 1; p >= 0; p--)
			if (text.equals(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.title)).getText().toString())) {
				list.performItemClick(null, p, p);
				waitFor(() -> true);
				return;
			}
		throw new AssertionError("no drawer row " + text);
	}

	private List<String> drawerRows() {
		ListView list = (ListView) dash.findViewById(R.id.list_slidermenu);
		List<String> rows = new ArrayList<>();
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			rows.add(((TextView) list.getAdapter().getView(p, null, list).findViewById(R.id.title)).getText().toString());
		return rows;
	}

	private List<String> suggestions(ContentSearchAdapter adapter, String term) throws Exception {
		boolean[] done = {false};
		// Filtering publishes its results on the main looper, and the listener sets the flag when
		// they arrive. Each entry is the title, a space and the link, e.g. "Amoxicillin
		// /DRG/amoxicillin.htm".
		adapter.getFilter().filter(term, count -> done[0] = true);
		waitFor(() -> done[0]);
		List<String> titles = new ArrayList<>();
		for (int p = 0; p < adapter.getCount(); p++)
			titles.add(adapter.getItem(p).title + " " + adapter.getItem(p).url);
		return titles;
	}

	/** Whether the drawer slides open once the viewer's delayed open has run; then it is shut again. */
	private boolean drawerOpens(DrawerLayout drawer) {
		// Runs tasks posted for up to one second ahead, which covers the viewer's delayed open.
		// computeScroll then moves the drawer to where its slide has reached, so that
		// isDrawerVisible sees it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawer.computeScroll();
		boolean open = drawer.isDrawerVisible(Gravity.START);
		// The drawer is closed without animation so the next check starts from a shut drawer.
		drawer.closeDrawer(Gravity.START, false);
		return open;
	}

	private String popupHtml() {
		// Throws if no dialog has been shown or the latest one has no R.id.content WebView.
		Dialog d = ShadowDialog.getLatestDialog();
		return shadowOf((WebView) d.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void homeSearchFindsATitleAndOpensIt() throws Exception {
		start();
		AutoCompleteTextView box = (AutoCompleteTextView) shown().getView().findViewById(R.id.search_home);
		ContentSearchAdapter adapter = (ContentSearchAdapter) box.getAdapter();
		assertEquals("[Amoxicillin /DRG/amoxicillin.htm]", suggestions(adapter, "amox").toString());
		// The listener is called with a ListView over the box's own adapter, so position 0 is the
		// Amoxicillin suggestion found above.
		ListView dropDown = new ListView(dash);
		dropDown.setAdapter(adapter);
		box.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
		waitFor(() -> shown() instanceof ContentViewerFragment);
		assertEquals("Amoxicillin", title());
		assertTrue(page().contains("Dosing calculator"));
		assertEquals("/DRG/amoxicillin.htm", ObmemexAndroid.currentUrl);

		// with AUTO_OPEN, a page with quicklinks in a viewer from Home opens the drawer; Back to it does not
		ObmemexAndroid.autoOpenDash = true;
		DrawerLayout drawer = dash.findViewById(R.id.drawer_layout);
		tapLink("/content/content.aspx?url=DIS/asthma.htm");
		assertTrue(drawerOpens(drawer));
		// The SI units link leaves the viewer for the US-to-SI tool, so the following Back returns
		// to the Asthma page rather than opening it anew.
		tapLink("/siunits.htm");
		waitFor(() -> shown() instanceof USToSIIndexFragment);
		dash.onBackPressed();
		waitFor(() -> shown() instanceof ContentViewerFragment);
		assertEquals("Asthma", title());
		assertFalse(drawerOpens(drawer));
	}

	@Test
	public void searchReadsEachQueryRightAndMatchesEveryWord() throws Exception {
		start();
		ContentSearchAdapter adapter = new ContentSearchAdapter(dash);
		// fuzzy: both words of a two-word search must be in the title
		assertEquals("[Acute Asthma Exacerbation /DIS/asthma_acute.htm]", suggestions(adapter, "acute asthma").toString());
		// plain index search (no fuzzy index): title and link from their own columns, apostrophes kept
		ObmemexAndroid.fuzzySearchEnabled = false;
		assertEquals("[Crohn's Disease /DIS/crohns.htm]", suggestions(adapter, "Crohn's").toString());
		// calculators, whatever the case typed
		try (FileWriter json = new FileWriter(ObmemexAndroid.MEDCALC_DOWNLOAD_FILE_JSON)) {
			json.write("{\"calculators\": {\"calculator\": [{\"@id\": \"peakflow\", \"title\": \"Peak Flow Predictor\"}]}}");
		}
		// The new adapter, set to option 1, searches the calculators written above. Its rows carry
		// the calculator's id where page rows carry a URL.
		adapter = new ContentSearchAdapter(dash);
		adapter.option = 1;
		assertEquals("[Peak Flow Predictor peakflow]", suggestions(adapter, "Peak").toString());
	}

	@Test
	public void indexOpensAPageWhoseLinkOpensAnotherAndBackReturns() throws Exception {
		start();
		openContent();
		ListView index = (ListView) shown().getView().findViewById(R.id.index_list);
		assertEquals(View.VISIBLE, index.getVisibility());
		assertEquals(View.GONE, web().getVisibility());
		// The index shows every PRODUCT_INDEX row, so a row dropped or duplicated by the adapter
		// changes this count.
		try (Cursor all = DatabaseContent.getDB().rawQuery("SELECT count(*) FROM PRODUCT_INDEX", null)) {
			all.moveToFirst();
			assertEquals(all.getInt(0), index.getAdapter().getCount());
		}
		assertEquals("Contents", title());

		openIndexEntry("Asthma");
		assertEquals("Asthma", title());
		assertEquals(View.VISIBLE, web().getVisibility());
		assertTrue(page().contains("css_medium.css"));
		assertTrue(page().contains("<span class=\"action\">(Go to Dictionary)</span>"));

		tapLink("/content/content.aspx?url=DRG/amoxicillin.htm");
		assertEquals("Amoxicillin", title());
		// the cost item of a drug card gets the Medicare coverage link
		assertTrue(page().contains("Medicare Part D: <a href=\"Medicare.OBMEMEX.PleaseDoNotReadThisText\">Coverage</a>"));
		tapLink("/Medicare.OBMEMEX.PleaseDoNotReadThisText");
		assertTrue(popupHtml().contains("Amoxicillin 500 mg capsule: covered, tier 1"));

		// Back walks the viewer's own history: first to Asthma, then to the Contents index, which
		// shows its list again.
		dash.onBackPressed();
		assertEquals("Asthma", title());
		assertTrue(page().contains("Chronic airway inflammation"));
		dash.onBackPressed();
		assertEquals("Contents", title());
		assertEquals(View.VISIBLE, index.getVisibility());
	}

	@Test
	public void missingPageStaysOutOfBackHistoryAndFavorites() throws Exception {
		start();
		openContent();
		openIndexEntry("Asthma");
		// The invalid page is shown but never pushed to the back history, so Back from it returns
		// to Asthma.
		tapLink("/content/content.aspx?url=DIS/missing.htm");
		assertEquals("Invalid Page", title());
		dash.onBackPressed();
		assertEquals("Asthma", title());

		tapLink("/content/content.aspx?url=DIS/missing.htm");
		shadowOf(dash).clickMenuItem(R.id.menu_favorites);
		assertEquals("This page cannot be added to Favorites.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tapLink("/content/content.aspx?url=DRG/amoxicillin.htm");
		// History is newest first and lacks the missing page, even though it was opened twice.
		assertEquals("[Amoxicillin, Asthma, Contents]", historyRows().toString());
		// Back from Amoxicillin skips the missing page that came between.
		dash.onBackPressed();
		assertEquals("Asthma", title());
	}

	@Test
	public void quicklinkJumpsToItsSection() throws Exception {
		start();
		openContent();
		openIndexEntry("Asthma");
		assertTrue(drawerRows().containsAll(List.of("Asthma", "Treatment", "References", "ICD-10 Codes")));
		// The page's ICD-10 codes are kept in a static field while the page is shown.
		assertEquals("[J45.909]", java.util.Arrays.toString(ObmemexAndroid.currentURLICD10Codes));
		tapDrawer("Treatment");
		// A quicklink scrolls by loading a JavaScript jump to its anchor, so the title and page
		// stay the same.
		assertEquals("javascript:location.href=\"#treat\"", shadowOf(web()).getLastLoadedUrl());
		assertEquals("Asthma", title());
	}

	@Test
	public void patientEducationListsTheArticlesOfThePage() throws Exception {
		// PTPL is licensed before start() so the Asthma page's drawer offers the Bedside Education
		// row.
		licenseProduct("PTPL", "Patient education", "12/31/2099");
		start();
		openContent();
		openIndexEntry("Asthma");
		tapDrawer("Bedside Education Quick Ref");
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Using your inhaler", shadowOf(list).getItems()[0].toString());
		// Item 1 is the second article. The waitFor holds until a new dialog has taken the list's
		// place.
		shadowOf(list).clickOnItem(1);
		waitFor(() -> ShadowDialog.getLatestDialog() != list);
		assertTrue(popupHtml().contains("Green zone: take your daily medicine."));
	}

	@Test
	public void dictionaryLinkShowsTheEntry() throws Exception {
		start();
		openContent();
		openIndexEntry("Asthma");
		tapLink("/content/content.aspx?url=DIC/bronchospasm.htm&prodcode=DICP");
		assertEquals("Bronchospasm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(popupHtml().contains("sudden narrowing of the airways"));
		// The dictionary entry opens in a popup, and the viewer stays on Asthma.
		assertEquals("Asthma", title());

		// two dictionary icons on one line: each becomes its label, the text between them stays
		TableContent table = new TableContent();
		String body = "<p>Sinus tachycardia <a href=\"/content/content.aspx?url=DIC/tachycardia.htm&prodcode=DICP\"><img src=\"images/dict.gif\"></a>"
				+ "; not a tachyarrhythmia <a href=\"/content/content.aspx?url=DIC/svt.htm&prodcode=DICP\"><img src=\"images/dict.gif\"></a>.</p>";
		// The body is stored zipped and encoded, as CONTENT rows hold it, so selectContent must
		// decode it before each icon is replaced.
		DatabaseContent.getDB().execSQL("INSERT INTO CONTENT (PRODUCT_CODE, URL, TITLE, BODY_HTML) VALUES ('PLED', '/DIS/svt.htm', 'SVT', ?)",
				new Object[] {table.zipAndEncodeStringToBytes(body)});
		assertEquals(body.replace("<img src=\"images/dict.gif\">", "<span class=\"action\">(Go to Dictionary)</span>"),
				table.selectContent("PLED", "/DIS/svt.htm").strBodyHtml);
	}

	/** The rows of the History screen, opened from the viewer's menu. */
	private List<String> historyRows() throws Exception {
		// Opens History from the menu and pops it again afterwards, so callers carry on in the
		// viewer.
		shadowOf(dash).clickMenuItem(R.id.menu_history);
		waitFor(() -> shown() instanceof HistoryFragment);
		ListView list = ((HistoryFragment) shown()).getListView();
		List<String> rows = new ArrayList<>();
		for (int p = 0; p < list.getAdapter().getCount(); p++)
			rows.add(list.getAdapter().getItem(p).toString());
		dash.getFragmentManager().popBackStackImmediate();
		waitFor(() -> shown() instanceof ContentViewerFragment);
		return rows;
	}

	@Test
	public void historyListsPagesSeenInEveryViewerAndOpensOne() throws Exception {
		start();
		openContent();
		openIndexEntry("Asthma");
		shadowOf(dash).clickMenuItem(R.id.menu_home);
		waitFor(() -> shown() instanceof HomeFragment);
		openContent();
		tapLink("/content/content.aspx?url=DRG/amoxicillin.htm");
		// Asthma was seen in a viewer closed by Home, and Contents and Amoxicillin in a second
		// one, yet all three appear in one list, newest first.
		assertEquals("[Amoxicillin, Contents, Asthma]", historyRows().toString());

		shadowOf(dash).clickMenuItem(R.id.menu_history);
		waitFor(() -> shown() instanceof HistoryFragment);
		ListView list = ((HistoryFragment) shown()).getListView();
		// Row 2 is Asthma, and its icon opens the page.
		list.getAdapter().getView(2, null, list).findViewById(R.id.imageView1).performClick();
		waitFor(() -> shown() instanceof ContentViewerFragment);
		assertEquals("Asthma", title());
		// Reopening Asthma moves it to the top without adding a second row.
		assertEquals("[Asthma, Amoxicillin, Contents]", historyRows().toString());
	}

	@Test
	public void helpShowsTheHelpPage() throws Exception {
		start();
		tapTile("Help");
		waitFor(() -> shown() instanceof HelpFragment);
		// Help is loaded with loadUrl from the app's assets, not from the content database.
		assertEquals("file:///android_asset/default.htm", shadowOf(web()).getLastLoadedUrl());
		String help;
		try (InputStream in = dash.getAssets().open("default.htm"); Scanner s = new Scanner(in, "UTF-8")) {
			help = s.useDelimiter("\\A").next();
		}
		assertTrue(help.contains("<h1>Help</h1>"));
		// AssetManager.open throws for an absent asset, so each open here fails the test if that
		// stylesheet is missing.
		for (String css : new String[] {"css_small.css", "css_medium.css", "css_large.css", "css_small_ecg.css", "css_medium_ecg.css", "css_large_ecg.css"})
			dash.getAssets().open(css).close();
	}

	@Test
	public void illustrationOpensInTheImageViewer() throws Exception {
		start();
		openContent();
		openIndexEntry("Asthma");
		tapLink("/ills/airway.png");
		waitFor(() -> shown() instanceof ImageViewerPage);
		// The image is loaded from the illustration folder in the app data directory.
		assertEquals("file://" + new File("data/data/obmemex.android/ills/airway.png").getAbsolutePath(),
				shadowOf(web()).getLastLoadedUrl());
		// not a page of the viewer's history
		assertEquals(2, ObmemexAndroid.fragCVF.getHistory().getBackCount());
	}

	@Test
	public void pageLinksOpenTheirTools() throws Exception {
		start();
		openContent();
		openIndexEntry("Asthma");
		// a table of the page in the zoomable popup
		tapLink("/content/table.aspx?id=1");
		// The table popup uses loadData, not loadDataWithBaseURL, so it is read through
		// getLastLoadData.
		assertTrue(shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getLastLoadData().data.contains("80-100%"));
		// the expand view: the page's sections, whose anchors lead back into the page
		tapLink("/content/content.aspx?url=DIS/asthma_x.htm");
		assertEquals("Asthma: Diagnosis", title());
		// The expand view shows each section's text but drops the section title paragraphs.
		assertTrue(page().contains("Allergens, exercise, cold air.") && !page().contains("<p>Asthma: Triggers</p>"));
		// A $$$ link names a section anchor. It reopens the page itself with that anchor, which is
		// recorded in the history's top entry.
		tapLink("/$$$treat");
		assertEquals("Asthma", title());
		assertEquals("/DIS/asthma.htm#treat", ObmemexAndroid.fragCVF.getHistory().peek().strUrl);
		// a web address goes to the browser
		assertTrue(page().contains("<a href='https://www.example.org/asthma-guide'>"));
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://www.example.org/asthma-guide");
		// The web address leaves the app as an intent whose data is the URL.
		assertEquals("https://www.example.org/asthma-guide", shadowOf(dash).getNextStartedActivity().getDataString());
		// a calculator
		tapLink("/content/calculator.aspx?id=peakflow");
		waitFor(() -> shown() instanceof HTMLMedicalFragment);
		// The calculator's id from the link reaches the calculator screen as its strCalculatorId
		// argument.
		assertEquals("peakflow", shown().getArguments().getString("strCalculatorId"));
		// back to the viewer: the platform's Back pops the stack (Robolectric's Activity.onBackPressed only finishes)
		dash.getFragmentManager().popBackStackImmediate();
		waitFor(() -> shown() instanceof ContentViewerFragment);
		// the SI units table (a lab page's link) opens the US-to-SI tool
		tapLink("/android_asset/siunits.htm");
		waitFor(() -> shown() instanceof USToSIIndexFragment);
		dash.getFragmentManager().popBackStackImmediate();
		waitFor(() -> shown() instanceof ContentViewerFragment);

		tapLink("/content/content.aspx?url=DRG/amoxicillin.htm");
		// the dosing calculator with the card's arguments
		tapLink("/content/dosage.aspx?strCard=10&strCode=PLED&strInputType=1&dosageType=1&entries=true");
		// The dosing dialog shows the drug of the card the link was on.
		assertEquals("Amoxicillin", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_drug_name)).getText().toString());
		// the interaction checker with the card's drug
		tapLink("/content/dig.aspx?drug=Amoxicillin");
		waitFor(() -> shown() instanceof DIGFragment);
		// loadDIGDrug is empty again once the interaction screen is shown, though the link named a
		// drug.
		assertEquals("", ObmemexAndroid.loadDIGDrug);
	}
}
