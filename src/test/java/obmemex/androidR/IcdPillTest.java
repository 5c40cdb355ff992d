/*
 * Exercises the ICD lookup and pill identifier tools through their views. The ICD test opens
 * drawer item 9 and picks search suggestions. It reads the HTML the WebView got through
 * loadDataWithBaseURL, and passes links back through its WebViewClient to see which the tool
 * handles. The pill tests set spinners and the imprint field, then wait for the results button to
 * show the new match count. Last, they open the results dialog and fetch the page it loaded from
 * the test server.
 */
package obmemex.androidR;

import static obmemex.androidR.AllergyIvIndicationsTest.openDashboard;
import static obmemex.androidR.AllergyIvIndicationsTest.openTool;
import static obmemex.androidR.AllergyIvIndicationsTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.util.Scanner;

import obmemex.android.R;
import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.dashboard.DashboardItem;

public class IcdPillTest extends AppTestCase {

	@Test
	public void icdCodeOrWordsShowCodePageWhoseLinksNavigateInsideTheTool() throws Exception {
		Activity dash = openDashboard();
		ListView drawer = dash.findViewById(R.id.list_slidermenu);
		// The drawer is scanned for the item whose id is 9, and the click passes the row view the
		// adapter builds for it.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
			if (((DashboardItem) drawer.getAdapter().getItem(i)).getId() == 9) // DASH_ICD
				drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
		waitFor(() -> true);
		WebView web = dash.findViewById(R.id.icdWebView);

		// The E11 code page is the starting point. It lists notes, exclusion links with the icd10_
		// prefix, and its child codes as links.
		pick(dash, R.id.search_icd, "E11", "Type 2 diabetes mellitus");
		String page = page(web);
		assertTrue(page.contains(">E11</div>") && page.contains("Not Billable") && page.contains("href=\"icd10_/dm2.htm\""));
		assertTrue(page.contains("<li><span class=\"noteItem\">insulin resistant diabetes</span></li>"));
		assertTrue(page.contains("gestational diabetes (<strong><a href=\"icd10_O24.4.htm\""));
		assertTrue(page.contains("insulin use (<strong><a href=\"icd10_Z79.4.htm\""));
		// first-level children sit in the list itself, their children one level below
		assertTrue(page.contains("<ul class=\"noteItemChildren\"><li class=\"liChild\"><a href=\"icd10_E11.6.htm\""));
		// E11.65 sits one level down in a ulSubChild list under E11.6, and E11.9 follows as a
		// first-level sibling.
		assertTrue(page.contains("<ul class=\"ulSubChild\"><li class=\"liChild\"><a href=\"icd10_E11.65.htm\" "
				+ "class=\"icd10CodeChildLbl\">E11.65 - Type 2 diabetes mellitus with hyperglycemia</a></li></ul>"
				+ "<li class=\"liChild\"><a href=\"icd10_E11.9.htm\""));

		// A word search lands on the E11.65 page, whose breadcrumb links to the parents E11 and
		// E11.6 use the icd_ prefix.
		pick(dash, R.id.search_icd, "hyperglycemia", "Type 2 diabetes mellitus with hyperglycemia");
		page = page(web);
		assertTrue(page.contains("<a href=\"icd_E11.htm\" class=\"icd10CodeParentLbl\">E11 </a></strong>"
				+ "<strong><a href=\"icd_E11.6.htm\" class=\"icd10CodeParentLbl\"> > E11.6</a>"));
		assertTrue(page.contains("<tr><td width=30%><div id=\"divBillable\""));
		assertTrue(page.contains("poorly controlled diabetes") && page.contains("Hyperglycemia is coded here."));
		assertTrue(!page.contains("View Monograph"));

		// the page's base is file:///android_asset, so the WebView hands over file:///<href>
		assertTrue(link(web, "file:///icd_E11.6.htm"));
		// A handled icd_ link reloads the tool with that code's page, here E11.6.
		assertTrue(page(web).contains(">E11.6</div>") && page(web).contains("Not Billable"));
		// An icd10_ link with a path opens content instead: the Content fragment gets /dm2.htm,
		// the part after the prefix.
		assertTrue(link(web, "file:///icd10_/dm2.htm"));
		Fragment content = dash.getFragmentManager().findFragmentByTag("Content");
		assertTrue(content instanceof ContentViewerFragment);
		assertEquals("/dm2.htm", content.getArguments().getString("strIndexLink"));
	}

	@Test
	public void pillIdentifierCountsMatchesAndOpensTheResultsPage() throws Exception {
		Activity dash = openTool("Pill");
		Button results = dash.findViewById(R.id.pill_id_results_button);
		select(dash, R.id.shape_spinner, "Capsule");
		select(dash, R.id.color1_spinner, "Pink");
		// Capsule and Pink together narrow the matches to two, and the label says 'results' for
		// two and 'result' for one.
		waitFor(() -> results.getText().toString().equals("View 2 results"));
		results.performClick();
		waitFor(() -> true);
		String page = resultsPage();
		assertTrue(page.contains("2 results") && page.contains("Amoxil") && page.contains("Lopressor"));

		// Adding the imprint GEIGY leaves one of those two.
		type(dash, "GEIGY");
		waitFor(() -> results.getText().toString().equals("View 1 result"));
	}

	@Test
	public void imprintCountsWithTheSelectedScoreIncludingNoScore() throws Exception {
		Activity dash = openTool("Pill");
		Button results = dash.findViewById(R.id.pill_id_results_button);
		// Imprint 1 alone matches two pills.
		type(dash, "1");
		waitFor(() -> results.getText().toString().equals("View 2 results"));
		// each step changes the count, so no wait passes on the text of the step before
		select(dash, R.id.score_spinner, "2");
		waitFor(() -> results.getText().toString().equals("View 1 result"));
		type(dash, "");
		waitFor(() -> results.getText().toString().equals("View 2 results"));
		// None is a score value of its own: five pills match it with an empty imprint, and one
		// with imprint 1.
		select(dash, R.id.score_spinner, "None");
		waitFor(() -> results.getText().toString().equals("View 5 results"));
		type(dash, "1");
		waitFor(() -> results.getText().toString().equals("View 1 result"));
		results.performClick();
		waitFor(() -> true);
		String page = resultsPage();
		// '1 result<' requires markup straight after the singular, so a page saying '1 results'
		// would not match.
		assertTrue(page.contains("1 result<") && page.contains("Plavix"));
	}

	private static void type(Activity dash, String imprint) {
		((EditText) dash.findViewById(R.id.imprint_edit)).setText(imprint);
	}

	/**
	 * Finds the item whose label equals the text, selects it and waits. An AssertionError ends the
	 * test when no item matches.
	 */
	private static void select(Activity dash, int spinner, String item) throws Exception {
		Spinner s = dash.findViewById(spinner);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (s.getAdapter().getItem(i).equals(item)) {
				s.setSelection(i);
				waitFor(() -> true);
				return;
			}
		throw new AssertionError("no item " + item);
	}

	/** The page the results viewer loaded, fetched from the server it names. */
	private static String resultsPage() throws Exception {
		// The results viewer is the latest alert dialog; its WebView has the id content.
		WebView web = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL also serves as the assertion message, so a failure shows what was loaded
		// instead.
		assertTrue(url, url.startsWith(SERVER + "/PillIdentifier/PillIdentifier.aspx?"));
		try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
			// The \A delimiter makes the Scanner return the whole response as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	private static String page(WebView web) {
		// The HTML passed to the last loadDataWithBaseURL call, not a URL load.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	/** A link in the page, as the WebView hands it to the tool; true when the tool handles it. */
	private static boolean link(WebView web, String url) throws Exception {
		// Called directly, as a tapped link would be; the wait after it lets the tool show the
		// page it switched to.
		boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		waitFor(() -> true);
		return handled;
	}
}
