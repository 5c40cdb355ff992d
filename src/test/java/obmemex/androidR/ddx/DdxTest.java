/*
 * Drives the differential diagnosis screen end to end: each test resets shared static state, opens
 * the screen from the home grid or the drawer, picks symptoms (with a subsymptom from its dialog
 * when one is given), runs the calculation and checks the ranked results, their filters and the
 * actions of their rows. Helpers read lists as names joined by "|", so a whole list is compared in
 * one assertion. Each step that posts work idles the main looper or waits for a condition before
 * the next step reads the screen.
 */
package obmemex.androidR.ddx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import obmemex.android.R;
import obmemex.androidR.AppTestCase;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.ContentViewerFragment;
import obmemex.androidR.dashboard.DashboardItem;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.home.HomeTile;

/** Differential diagnosis, from the launcher. */
public class DdxTest extends AppTestCase {
	private DashboardMain dash;

	@Before
	public void startSuite() throws Exception {
		dash = launchSuite("PLED");
		// The selection lists and filter codes live on the shared fragment and on static fields of
		// ObmemexAndroid, so they are reset here; otherwise symptoms or filters chosen by an
		// earlier test could carry into this one.
		ObmemexAndroid.ddxFrag.ResetLists();
		ObmemexAndroid.AGE = ObmemexAndroid.ETI = ObmemexAndroid.GEN = ObmemexAndroid.ONS = ObmemexAndroid.SEV = 0;
		// All three categories start on, so the toggle test, which turns symptoms off, sees
		// exactly SYMP become false.
		ObmemexAndroid.SYMP = ObmemexAndroid.PHYS = ObmemexAndroid.TEST = true;
	}

	private void open(int view, boolean tile) throws Exception {
		AdapterView<?> items = dash.findViewById(view);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			Object item = items.getAdapter().getItem(i);
			// The home grid holds HomeTile entries, matched by name; the drawer holds
			// DashboardItem entries, matched by id 2. The tile flag says which kind the view
			// holds.
			if (tile ? ((HomeTile) item).name.equals("DDX") : ((DashboardItem) item).getId() == 2)
				items.performItemClick(null, i, i);
		}
		// until the symptoms are loaded and their dialog is gone
		waitFor(() -> ObmemexAndroid.ddxFrag.isVisible() && ObmemexAndroid.ddxFrag.getListAdapter().getCount() > 0
				&& noDialogShowing());
	}

	/**
	 * Subsymptom rows are named by getName and every other row by its toString, so one comparison
	 * works for the symptom, subsymptom and selected lists.
	 */
	private static String name(Object o) {
		return o instanceof Subsymptom ? ((Subsymptom) o).getName() : o.toString();
	}

	private static void tap(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name(list.getAdapter().getItem(i)).equals(name)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError(name);
	}

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(i > 0 ? "|" : "").append(name(list.getAdapter().getItem(i)));
		return s.toString();
	}

	/** Picks a symptom, and in the subsymptom dialog (when it has one) the given subsymptom. */
	private void pick(String symptom, String subsymptom) {
		tap(ObmemexAndroid.ddxFrag.getListView(), symptom);
		if (subsymptom != null) {
			Dialog sub = ShadowDialog.getLatestDialog();
			tap(sub.findViewById(R.id.selected_symptoms), subsymptom);
			sub.findViewById(R.id.calculate_button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private ListView calculate() throws Exception {
		dash.findViewById(R.id.calculate_button).performClick();
		// The results count as ready only when the results fragment exists, has rows and no dialog
		// remains, so the rows read next are the computed ones.
		waitFor(() -> dash.getFragmentManager().findFragmentByTag("DDX Results") != null && results().getAdapter().getCount() > 0
				&& noDialogShowing());
		return results();
	}

	private ListView results() {
		return dash.getFragmentManager().findFragmentByTag("DDX Results").getView().findViewById(android.R.id.list);
	}

	/** Chooses a filter entry by its label and waits for the list it gives. */
	private String filter(int spinner, String label, int expectedCount) throws Exception {
		Spinner s = dash.findViewById(spinner);
		for (int i = 0; i < s.getAdapter().getCount(); i++)
			if (s.getAdapter().getItem(i).equals(label))
				s.setSelection(i);
		// The wait is on the exact expected count, so the names returned are read only after the
		// list has been rebuilt for this filter.
		waitFor(() -> results().getAdapter().getCount() == expectedCount);
		return names(results());
	}

	@Test
	public void symptomsGiveRankedDiagnosesThatFilterAndOpenTheirPage() throws Exception {
		open(R.id.gridview, true);
		pick("Chest pain", "Crushing");
		((EditText) dash.findViewById(R.id.search_entry)).setText("Dys");
		// The "Dys" typed into the search box has narrowed the symptom list, and tap looks Dyspnea
		// up in that narrowed list.
		pick("Dyspnea", null);
		// taken off and picked again, it still counts once
		pick("Dyspnea", null);
		// The second tap on Dyspnea removed it, leaving only the subsymptom entry.
		assertEquals("Chest pain: Crushing", names(dash.findViewById(R.id.selected_symptoms)));
		pick("Dyspnea", null);
		assertEquals("Chest pain: Crushing|Dyspnea", names(dash.findViewById(R.id.selected_symptoms)));

		ListView results = calculate();
		assertEquals("Myocardial infarction|Bacterial, Pneumonia|Pulmonary embolism|Pericarditis", names(results));
		// Each row's icon states its severity in its content description: level 5 on the first row
		// and level 3 on the fourth.
		assertEquals("Severity level 5", results.getAdapter().getView(0, null, results).findViewById(R.id.list_image).getContentDescription());
		assertEquals("Severity level 3", results.getAdapter().getView(3, null, results).findViewById(R.id.list_image).getContentDescription());

		// The etiology filter leaves only the one pulmonary diagnosis; choosing "All" brings back
		// all four.
		assertEquals("Pulmonary embolism", filter(R.id.eti_selector, "Pulmonary", 1));
		filter(R.id.eti_selector, "All", 4);

		// Tapping a row toasts the selected symptoms it matches; the fourth row matches only the
		// chest pain.
		results().performItemClick(null, 3, 3);
		assertEquals("Matching symptoms:\nChest pain: Crushing", ShadowToast.getTextOfLatestToast());
		results().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ContentViewerFragment page = (ContentViewerFragment) dash.getFragmentManager().findFragmentByTag("Content");
		assertEquals("/ddx/mi.htm", page.getArguments().getString("strIndexLink"));
	}

	@Test
	public void resultFiltersSelectWhatTheySay() throws Exception {
		open(R.id.list_slidermenu, false);
		pick("Chest pain", "Pleuritic");
		pick("Fever", null);
		// pleuritic pain excludes a myocardial infarction (-100 points)
		assertEquals("Bacterial, Pneumonia|Pericarditis|Pulmonary embolism", names(calculate()));
		// Each filter is set back to "All" before the next one is chosen, so each count checks one
		// filter alone against the three results.
		assertEquals("Bacterial, Pneumonia|Pericarditis", filter(R.id.age_selector, "Child", 2));
		filter(R.id.age_selector, "All", 3);
		assertEquals("Bacterial, Pneumonia|Pulmonary embolism", filter(R.id.gen_selector, "Female", 2));
		filter(R.id.gen_selector, "All", 3);
		assertEquals("Bacterial, Pneumonia", filter(R.id.ons_selector, "Subacute", 1));
		filter(R.id.ons_selector, "All", 3);
		assertEquals("Bacterial, Pneumonia|Pericarditis", filter(R.id.sev_selector, "Serious", 2));
	}

	@Test
	public void categoryTogglesRebuildTheSymptomList() throws Exception {
		open(R.id.gridview, true);
		ListView symptoms = ObmemexAndroid.ddxFrag.getListView();
		assertEquals("Chest pain|Dyspnea|Elevated troponin|Fever|Shortness of breath|Tachycardia", names(symptoms));
		// Switching the symptom category off in the filters dialog and confirming it leaves only
		// the entries of the other two categories and clears SYMP.
		dash.findViewById(R.id.filters_button).performClick();
		AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
		filters.findViewById(R.id.symptom_toggle).performClick();
		filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Elevated troponin|Tachycardia", names(symptoms));
		assertTrue(!ObmemexAndroid.SYMP && ObmemexAndroid.PHYS && ObmemexAndroid.TEST);
	}
}
