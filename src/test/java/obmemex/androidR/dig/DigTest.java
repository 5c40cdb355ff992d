/*
 * Exercises the drug interaction checker from the launcher. Drugs are picked by typing each name
 * into the search box and tapping its row; the interactions screen is then opened, and its grouped
 * rows are read back as text plus the name of the severity icon. Tests also change the database,
 * the settings dialog, the genotype configuration and the screen size. These cover the filters,
 * error reporting, pharmacogenomic rows, a drug preloaded from a page and the tablet layout with
 * its inline list. Shared state on ObmemexAndroid is reset before each test.
 */
package obmemex.androidR.dig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import obmemex.android.R;
import obmemex.androidR.AppTestCase;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.dashboard.DashboardItem;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.home.HomeTile;

/** Drug interactions and genomic configuration, from the launcher. */
public class DigTest extends AppTestCase {
	private DashboardMain dash;

	@Before
	public void startSuite() throws Exception {
		dash = launchSuite("PLED");
		// Selected drugs and filter settings are held on the shared fragment and on static fields,
		// so each test starts from severity filter 1, collapsed groups and no preloaded drug.
		ObmemexAndroid.digFrag.ResetLists();
		ObmemexAndroid.iInteractionSeverityFilter = 1;
		ObmemexAndroid.isInteractionsExpandAll = false;
		ObmemexAndroid.loadDIGDrug = "";
	}

	private void openTile() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		AdapterView<?> grid = dash.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++)
			if (((HomeTile) grid.getItemAtPosition(i)).name.equals("DIG"))
				grid.performItemClick(null, i, i);
		waitFor(() -> ObmemexAndroid.digFrag.isVisible() && ObmemexAndroid.digFrag.getListAdapter().getCount() > 0
				&& noDialogShowing());
	}

	private void pick(String name) {
		((EditText) dash.findViewById(R.id.search_entry)).setText(name);
		// The typed name has narrowed the list before it is searched; the row whose toString
		// matches exactly is tapped, and otherwise the test fails with that name.
		ListView list = ObmemexAndroid.digFrag.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		fail(name);
	}

	/** Chooses a spinner entry as a touch does (the screens act only on touched spinners). */
	private static void choose(Spinner spinner, String label) {
		// A down event at the origin is enough to mark the spinner as touched before its selection
		// changes.
		spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < spinner.getAdapter().getCount(); i++)
			if (spinner.getAdapter().getItem(i).toString().equals(label))
				spinner.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone results screen, once its interactions are loaded. */
	private ExpandableListView checkInteractions() throws Exception {
		dash.findViewById(R.id.interactions_button).performClick();
		waitFor(() -> {
			Fragment f = dash.getFragmentManager().findFragmentByTag("Interactions");
			// A shown textView1 is taken as the sign that the interactions have loaded, not just
			// that the fragment exists.
			return f != null && f.getView() != null && f.getView().findViewById(R.id.textView1).isShown();
		});
		return dash.getFragmentManager().findFragmentByTag("Interactions").getView().findViewById(android.R.id.list);
	}

	/** Each row as shown: its text and its severity icon. */
	private String rows(ExpandableListView list) {
		ExpandableListAdapter a = list.getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < a.getGroupCount(); i++) {
			View row = a.getGroupView(i, false, null, list);
			// The icon is identified by the drawable resource it was created from, and its entry
			// name (e.g. ic_rank4) is appended after the trimmed label.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId();
			s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.text_label)).getText().toString().trim())
					.append(' ').append(dash.getResources().getResourceEntryName(icon));
		}
		return s.toString();
	}

	private static String detail(ExpandableListView list, int group) {
		// The group object carries the HTML detail text shown when the row expands, with its lines
		// split by <br>.
		return ((DataDrugInteractionResults) list.getExpandableListAdapter().getGroup(group)).childDetail;
	}

	/** Taps "More" under a row and returns the monograph the popup shows. */
	private static String monograph(ExpandableListView list, int group) {
		// The first child of the group holds the "More" button; the popup is the latest alert
		// dialog, and the data loaded into its WebView is the monograph HTML.
		View child = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
		child.findViewById(R.id.monograph_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView page = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content);
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void interactionsBySeverityNarrowedByDrugWithMonograph() throws Exception {
		openTile();
		for (String drug : new String[] {"Clarithromycin", "Simvastatin", "Fluoxetine", "Metoprolol", "Ibuprofen", "Naproxen"})
			pick(drug);
		ExpandableListView list = checkInteractions();
		// Rows run from the highest severity icon down: rank4, then rank3, then the class
		// duplicate at rank0.
		assertEquals("Simvastatin by Clarithromycin-pk ic_rank4|Metoprolol by Fluoxetine-pk ic_rank3"
				+ "|Ibuprofen & Naproxen-other ic_rank0", rows(list));
		assertTrue(detail(list, 0), detail(list, 0).contains("Simvastatin levels are increased by Clarithromycin"
				+ "<br>Increased risk of: myopathy<br>High likelihood of a serious interaction"));
		assertTrue(detail(list, 2), detail(list, 2).contains("Caution: Potential Class Duplicate Therapy"));

		choose(dash.findViewById(R.id.filter_selected_spinner), "Metoprolol");
		assertEquals("Metoprolol by Fluoxetine-pk ic_rank3", rows(list));
		String page = monograph(list, 0);
		assertTrue(page, page.contains("Metoprolol by Fluoxetine SOR: p") && page.contains("Metoprolol levels are increased by Fluoxetine"));
	}

	@Test
	public void classDuplicatesShowWithoutPggOrTheSupplementalTable() throws Exception {
		// With PGG off and the supplemental interaction table dropped, the class duplicate still
		// has to be found from the remaining data.
		ObmemexAndroid.hasPGG = false;
		DatabaseTools.getDB().execSQL("DROP TABLE DI_AUGMENTINTERACTIONS");
		openTile();
		pick("Ibuprofen");
		pick("Naproxen");
		assertEquals("Ibuprofen & Naproxen-other ic_rank0", rows(checkInteractions()));
	}

	@Test
	public void anInteractionThatCannotBeShownIsReportedAndTheListLoadsEmpty() throws Exception {
		// an "other" interaction with no effect recorded
		DatabaseTools.getDB().execSQL("INSERT INTO DI_INTERACTIONS VALUES (3, 1, 3, 2, 1, 'S', NULL, 3, '', 3)");
		// Picking Warfarin and Ibuprofen makes the list load meet the inserted row; the list comes
		// back empty and an error dialog names both drugs.
		openTile();
		pick("Warfarin");
		pick("Ibuprofen");
		assertEquals("", rows(checkInteractions()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Error with drugs Warfarin and Ibuprofen",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void settingsReachTheListAndBothFiltersMustHold() throws Exception {
		openTile();
		for (String drug : new String[] {"Clarithromycin", "Simvastatin", "Fluoxetine", "Metoprolol"})
			pick(drug);
		dash.findViewById(R.id.imageButton_InteractionsSettings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) settings.findViewById(R.id.checkBox_expandAll)).setChecked(true);
		choose(settings.findViewById(R.id.interactions_severity_spinner), "Severity 4 and above");
		settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ExpandableListView list = checkInteractions();
		// Only the rank4 row passes the severity 4 threshold, and expand all opens it.
		assertEquals("Simvastatin by Clarithromycin-pk ic_rank4", rows(list));
		assertTrue(list.isGroupExpanded(0));
		choose(dash.findViewById(R.id.filter_selected_spinner), "Metoprolol");
		// The drug filter applies on top of the severity filter: Metoprolol's only interaction is
		// rank3, so nothing remains.
		assertEquals("", rows(list));
	}

	@Test
	public void genotypeChoiceAddsItsGenomicRow() throws Exception {
		openTile();
		assertTrue(dash.findViewById(R.id.pgx_button).isShown());
		dash.findViewById(R.id.pgx_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog config = ShadowAlertDialog.getLatestAlertDialog();
		ListView genes = config.findViewById(android.R.id.list);
		// Two genes are configurable; the first row is CYP2C19, with four phenotype choices.
		assertEquals(2, genes.getAdapter().getCount());
		View cyp2c19 = genes.getChildAt(0);
		assertEquals("CYP2C19", ((TextView) cyp2c19.findViewById(R.id.pgx_genotype)).getText().toString());
		Spinner phenotype = cyp2c19.findViewById(R.id.pgx_phenotype);
		assertEquals(4, phenotype.getAdapter().getCount());
		// Phenotype index 1 is the choice the monograph later lists as "CYP2C19 Poor metabolizer".
		phenotype.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		config.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		pick("Clopidogrel");
		ExpandableListView list = checkInteractions();
		// With a genotype set, Clopidogrel alone yields a genomic row, named by its gene in braces
		// and shown with icon rank5.
		assertEquals("Clopidogrel {CYP2C19} ic_rank5", rows(list));
		assertTrue(detail(list, 0), detail(list, 0).contains("Pharmacogenomic Interaction</center><br>Active metabolite"
				+ " formation is greatly reduced<br>Risk of bleeding<br>Avoid: serious risk with this genotype"));
		String page = monograph(list, 0);
		assertTrue(page, page.contains("GENE: CYP2C19") && page.contains("<li>CYP2C19 Poor metabolizer</li>"));
	}

	@Test
	public void drugPreloadedFromAPageOpensThroughTheDrawer() throws Exception {
		// The preloaded name is URL encoded: %2F is the slash seen later in the selected list.
		ObmemexAndroid.loadDIGDrug = "Simvastatin%2FEzetimibe";
		AdapterView<?> drawer = dash.findViewById(R.id.list_slidermenu);
		// Drawer item id 1 opens the interaction checker, which loads the preloaded drug into its
		// selection.
		for (int i = 0; i < drawer.getCount(); i++)
			if (((DashboardItem) drawer.getItemAtPosition(i)).getId() == 1)
				drawer.performItemClick(null, i, i);
		waitFor(() -> ObmemexAndroid.digFrag.isVisible() && ObmemexAndroid.digFrag.getListAdapter().getCount() > 0
				&& noDialogShowing());
		ListView selected = dash.findViewById(R.id.selected_drugs);
		assertEquals("Simvastatin/Ezetimibe", selected.getAdapter().getItem(0).toString());
		pick("Clarithromycin");
		assertEquals("Simvastatin/Ezetimibe (Simvastatin) by Clarithromycin-pk ic_rank4", rows(checkInteractions()));
	}

	/**
	 * The sw600dp qualifier gives the tablet layout, where the interaction list sits on the
	 * checker screen itself and fills as drugs are picked, with no separate results screen.
	 */
	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletShowsAndFiltersInteractionsInline() throws Exception {
		openTile();
		for (String drug : new String[] {"Clarithromycin", "Simvastatin", "Ibuprofen", "Naproxen"})
			pick(drug);
		ExpandableListView list = dash.findViewById(R.id.interaction_list_bottom);
		assertEquals("Simvastatin by Clarithromycin-pk ic_rank4|Ibuprofen & Naproxen-other ic_rank0", rows(list));
		assertEquals("Interactions List:\t 2", ((TextView) dash.findViewById(R.id.title3)).getText().toString());

		// Going home and reopening the tile keeps the four picks, so the reopened list still has
		// both interactions to filter.
		dash.returnHome();
		openTile();
		list = dash.findViewById(R.id.interaction_list_bottom);
		choose(dash.findViewById(R.id.filter_selected_spinner), "Ibuprofen");
		assertEquals("Ibuprofen & Naproxen-other ic_rank0", rows(list));
		choose(dash.findViewById(R.id.filter_selected_spinner), "All");
		// With the drug filter back on All, the severity spinner on the screen leaves only the
		// rank4 row.
		choose(dash.findViewById(R.id.interactions_severity_spinner), "Severity 4 and above");
		assertEquals("Simvastatin by Clarithromycin-pk ic_rank4", rows(list));
	}
}
