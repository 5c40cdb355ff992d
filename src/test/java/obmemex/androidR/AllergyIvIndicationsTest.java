/*
 * Robolectric tests that drive the Allergy, IV and Indications tools through their screens, and
 * that check IV compatibility codes directly from GetIVInfo. Each screen test opens the PLED
 * suite's dashboard and taps a Home tile. It then types into search fields and taps list rows as a
 * user would. Finally it checks what is shown: alert groups, dialog messages, dialog text fields,
 * solution cards, or the HTML last loaded into a WebView. Most helpers are static and
 * package-private.
 */
package obmemex.androidR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import obmemex.android.R;
import obmemex.androidR.home.HomeTile;
import obmemex.androidR.iv.GetIVInfo;
import obmemex.androidR.iv.IVDrug;

public class AllergyIvIndicationsTest extends AppTestCase {

	@Test
	public void allergyCheckGivesClassAndDrugAlertsOrNone() throws Exception {
		// Two allergies go into the history field: the drug Amoxicillin and the class Penicillins.
		// Taking Penicillin G then matches both, giving one alert group for each.
		Activity dash = openTool("Allergy");
		pick(dash, R.id.search_history, "amox", "Amoxicillin");
		pick(dash, R.id.search_history, "penicillins", "Penicillins");
		pick(dash, R.id.search_take, "penicillin g", "Penicillin G");
		ExpandableListView results = dash.findViewById(R.id.list_results);
		String penicillins = "A patient allergic to one penicillin should be considered allergic to all penicillins.";
		assertEquals(Arrays.asList("Amoxicillin (Penicillins): " + penicillins, "Penicillins: " + penicillins),
				alerts(results));

		// With Cephalexin as the taken drug, only Amoxicillin gets a cross-sensitivity alert; the
		// Penicillins class entry gives none.
		pick(dash, R.id.search_take, "ceph", "Cephalexin");
		assertEquals(Arrays.asList("Amoxicillin (Penicillins): Cross-sensitivity between penicillins and "
				+ "cephalosporins occurs in up to 10% of patients."), alerts(results));

		// A drug with no match leaves the list empty and shows a dialog instead.
		pick(dash, R.id.search_take, "meto", "Metoprolol");
		assertEquals(0, alerts(results).size());
		assertEquals("No allergic interactions found.", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void ivCompatibilityOfTwoDrugsWithSolutionsAndRefusedSelfPairDrug() throws Exception {
		Activity dash = openTool("IV");
		ListView drugs = dash.findViewById(android.R.id.list);
		// Amoxicillin is refused with a dialog and is not added to the selected list.
		tap(drugs, "Amoxicillin");
		assertEquals("Amoxicillin: No intravenous form is available.", message(ShadowAlertDialog.getLatestAlertDialog()));
		ListView selected = dash.findViewById(R.id.selected_drugs);
		assertEquals(0, selected.getAdapter().getCount());

		tap(drugs, "Metoprolol");
		tap(drugs, "Penicillin G");
		assertEquals(2, selected.getAdapter().getCount());
		// With two drugs selected, the button opens a dialog showing both names, the additive,
		// syringe and Y-site codes, and the comment.
		dash.findViewById(R.id.interactions_button).performClick();
		waitFor(() -> true);
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Metoprolol|Penicillin G|Compatible|Incompatible|Unknown|"
				+ "Precipitate forms in the syringe within 15 minutes.",
				String.join("|", text(result, R.id.iv_drug1), text(result, R.id.iv_drug2), text(result, R.id.iv_additive),
						text(result, R.id.iv_syringe), text(result, R.id.iv_ysite), text(result, R.id.iv_comments)));
		// There is one solution card per selected drug; a column with no compatible-list text
		// shows as [].
		ViewGroup cards = result.findViewById(R.id.iv_sol_layout);
		assertEquals(2, cards.getChildCount());
		assertEquals("Metoprolol [Dextrose 5% in water] [Lactated Ringer's] [Sodium bicarbonate 5%]", card(cards.getChildAt(0)));
		assertEquals("Penicillin G [Sodium chloride 0.9%] [] []", card(cards.getChildAt(1)));
	}

	@Test
	public void ivCodeGivesCompatibleIncompatibleOrUnknownPerColumn() throws Exception {
		installSuite("PLED");
		IVDrug clari = new IVDrug(6, "Clarithromycin"), meto = new IVDrug(9, "Metoprolol"),
				penG = new IVDrug(11, "Penicillin G"), ceph = new IVDrug(12, "Cephalexin");
		// The order of a pair doesn't change its codes; other pairs give the three columns in
		// other combinations.
		assertEquals("Compatible Incompatible Unknown", codes(meto, penG));
		assertEquals("Compatible Incompatible Unknown", codes(penG, meto));
		assertEquals("Unknown Compatible Incompatible", codes(clari, meto));
		assertEquals("Incompatible Unknown Compatible", codes(penG, clari));
		// Metoprolol with Cephalexin has no entry, so no data is reported.
		GetIVInfo none = new GetIVInfo(new ArrayList<>(Arrays.asList(meto, ceph)));
		assertEquals(false, none.getHasData());
	}

	@Test
	public void indicationsWelcomeThenDrugIndicationAndBothWithLinksThatReselect() throws Exception {
		Activity dash = openTool("Indications");
		WebView web = dash.findViewById(R.id.indications_view);
		// Before anything is picked, the page shows the welcome text.
		assertTrue(page(web).contains("Welcome to the Indications tool."));

		// A drug on its own lists its indications as links and its contraindications as plain
		// text.
		pick(dash, R.id.indiACTV, "warf", "Warfarin");
		assertEquals("Indications for drug: [Atrial Fibrillation] Contraindications for drug: Active Bleeding Pregnancy",
				words(page(web)));
		// Adding an indication the drug lacks gives the Not Indicated page.
		pick(dash, R.id.indiACTV, "hyper", "Hypertension");
		assertTrue(words(page(web)).startsWith("Not Indicated [Warfarin] is not indicated for [Hypertension]."));

		ListView selection = dash.findViewById(android.R.id.list);
		// After row 0 is tapped, the page lists the drugs for the indication, each as a link.
		selection.performItemClick(selection.getAdapter().getView(0, null, selection), 0, 0);
		assertEquals("Drugs for indication: [Metoprolol]", words(page(web)));

		// Following the Metoprolol link gives its Indicated page. Row 1 then lists all of
		// Metoprolol's indications, and tapping row 0 returns to the welcome page.
		follow(web, "Metoprolol");
		assertTrue(words(page(web)).startsWith("Indicated [Metoprolol] is indicated for [Hypertension]."));
		selection.performItemClick(selection.getAdapter().getView(1, null, selection), 1, 1);
		assertEquals("Indications for drug: [Atrial Fibrillation] [Hypertension]", words(page(web)));
		selection.performItemClick(selection.getAdapter().getView(0, null, selection), 0, 0);
		assertTrue(page(web).contains("Welcome to the Indications tool."));
	}

	/**
	 * Joins the additive, syringe and Y-site texts with spaces, for example "Compatible
	 * Incompatible Unknown".
	 */
	private static String codes(IVDrug a, IVDrug b) {
		GetIVInfo info = new GetIVInfo(new ArrayList<>(Arrays.asList(a, b)));
		return info.getAdditiveText() + " " + info.getSyringeText() + " " + info.getYSiteText();
	}

	/** Each alert group as shown, "label: message". */
	private static ArrayList<String> alerts(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		ArrayList<String> shown = new ArrayList<>();
		for (int i = 0; i < a.getGroupCount(); i++) {
			// Only the first child of each group is read.
			View group = a.getGroupView(i, false, null, list);
			View child = a.getChildView(i, 0, true, null, list);
			shown.add(((TextView) group.findViewById(R.id.allergy_result)).getText() + ": "
					+ ((TextView) child.findViewById(R.id.freetext)).getText());
		}
		return shown;
	}

	/** A solution card: drug name, then the compatible, variable and incompatible lists. */
	private static String card(View card) {
		StringBuilder s = new StringBuilder(((TextView) card.findViewById(R.id.drugName)).getText());
		// Each column adds the text of its iv_compat_list TextViews inside brackets and skips
		// other views, so an empty column gives [].
		for (int id : new int[] { R.id.compatible_layout, R.id.variable_layout, R.id.incompatible_layout }) {
			ViewGroup list = card.findViewById(id);
			s.append(" [");
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i) instanceof TextView && list.getChildAt(i).getId() == R.id.iv_compat_list)
					s.append(((TextView) list.getChildAt(i)).getText());
			s.append(']');
		}
		return s.toString();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Taps the list row showing the name. */
	static void tap(ListView list, String name) throws Exception {
		// Rows are matched by the adapter item's toString, which for a Drug is its name; the first
		// match is tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(name)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				waitFor(() -> true);
				return;
			}
		// If no row has that text, the test fails.
		throw new AssertionError("no row " + name);
	}

	static String page(WebView web) {
		// The HTML comes from the last loadData call on the WebView.
		return shadowOf(web).getLastLoadData().data;
	}

	/** Page text with the tags dropped, links shown as [text], without the disclaimer. */
	static String words(String html) {
		// The head and the disclaimer span are removed first. Then anchors become brackets and
		// other tags become spaces. For example, "<p>For: <a href=\"x\">Warfarin</a></p>" becomes
		// " For: [Warfarin] ", and squeezing and trimming gives "For: [Warfarin]".
		return html.replaceAll("(?s)<head>.*</head>|<span class=\"disclaim\">.*</span>", "")
				.replaceAll("<a [^>]*>", "[").replaceAll("</a>", "]").replaceAll("<[^>]+>", " ")
				.replaceAll("\\s+", " ").trim();
	}

	/** Follows the page link with the given text, as the WebView hands it to the app. */
	static void follow(WebView web, String linkText) throws Exception {
		// Group 1 captures the href of the first anchor whose text is exactly linkText.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a [^>]*href=\"([^\"]+)\"[^>]*>" + linkText + "</a>")
				.matcher(page(web));
		assertTrue("no link " + linkText, m.find());
		// The app's WebViewClient must claim the URL by returning true.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1)));
		waitFor(() -> true);
	}

	/** Types in a search field and picks the suggestion with the given text, as the user does. */
	static void pick(Activity dash, int field, String typed, String choice) throws Exception {
		AutoCompleteTextView actv = dash.findViewById(field);
		actv.requestFocus();
		actv.setText(typed);
		// Waits until the filter has produced suggestions before the dropdown is shown.
		waitFor(() -> actv.getAdapter().getCount() > 0);
		actv.showDropDown();
		waitFor(() -> true);
		// The dropdown's list is read from the private mPopup field by reflection.
		ListView list = ReflectionHelpers.<ListPopupWindow>getField(actv, "mPopup").getListView();
		for (int i = 0; i < actv.getAdapter().getCount(); i++)
			if (((Filterable) actv.getAdapter()).getFilter().convertResultToString(actv.getAdapter().getItem(i))
					.toString().equals(choice)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				waitFor(() -> true);
				return;
			}
		throw new AssertionError("no suggestion " + choice);
	}

	/** Starts the dashboard on the installed PLED suite and taps the named Home tile. */
	static Activity openTool(String tile) throws Exception {
		Activity dash = openDashboard();
		GridView grid = dash.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if (((HomeTile) grid.getAdapter().getItem(i)).name.equals(tile)) {
				// The tile is clicked through the grid's listener by position, with no view
				// passed.
				grid.performItemClick(null, i, i);
				waitFor(() -> true);
				return dash;
			}
		throw new AssertionError("no tile " + tile);
	}

	static Activity openDashboard() throws Exception {
		Activity dash = launchSuite("PLED");
		waitFor(() -> true);
		return dash;
	}
}
