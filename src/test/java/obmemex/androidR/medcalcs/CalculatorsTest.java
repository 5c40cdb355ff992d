/*
 * Checks the calculators reached from the PLED dashboard: the HTML and XML medical calculators,
 * the reverse Polish evaluator behind their formulas, the weight, BSA and age dosing dialogs, and
 * the US-to-SI, unit and narcotic converters. Most tests first install the suite, download the
 * calculator JSON and XML from the test server to the paths the app reads, and then build the
 * dashboard activity. Each calculator is opened as the screens would open it: through changeFrag,
 * through showDialogFrag, or through a WebView link handed to the page's WebViewClient. Results
 * are read from dialog views, from the data loaded into a WebView or from the latest alert
 * dialog's message.
 */
package obmemex.androidR.medcalcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import obmemex.android.R;
import obmemex.androidR.AppTestCase;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.dosing.DosageFragment;
import obmemex.androidR.fragments.ObmemexDialogFragment;

/** Medical, dosing, US-to-SI, unit and narcotic conversion calculators. */
public class CalculatorsTest extends AppTestCase {
	private DashboardMain dash;

	/** PLED installed, the calculators files where the download puts them, and its dashboard. */
	private void openDashboard() throws Exception {
		installSuite("PLED");
		fetch("/calculators/calculatorsAll.json", ObmemexAndroid.MEDCALC_DOWNLOAD_FILE_JSON);
		fetch("/calculators/calculatorsAll.xml", ObmemexAndroid.MEDCALC_DOWNLOAD_FILE);
		Intent intent = new Intent().putExtra("code", "PLED").putExtra("name", "PLED suite");
		dash = Robolectric.buildActivity(DashboardMain.class, intent).setup().get();
	}

	/** Spinners select as on a device: the selection is kept and its listener hears of it at layout. */
	@Before
	public void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void fakeSpinnerSelection() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private static void fetch(String path, String file) throws Exception {
		try (InputStream in = new URL(SERVER + path).openStream()) {
			// REPLACE_EXISTING makes the copy overwrite a file left by an earlier test instead of
			// failing because the file already exists.
			Files.copy(in, new File(file).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bundle args(String... keysAndValues) {
		Bundle b = new Bundle();
		// Values are read in key, value pairs, so the count must be even; an odd count would index
		// past the end of the array.
		for (int i = 0; i < keysAndValues.length; i += 2)
			b.putString(keysAndValues[i], keysAndValues[i + 1]);
		return b;
	}

	/** Opens a dialog calculator as the screens do (showDialogFrag) and returns its dialog. */
	private AlertDialog open(ObmemexDialogFragment calc, Bundle arguments) {
		// The arguments are set before the fragment is shown, and idling then lets its dialog
		// appear, so the dialog is the latest alert dialog.
		calc.setArguments(arguments);
		dash.showDialogFrag(calc, null);
		idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(AlertDialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Collects matching views depth first, the root before its children and the children in index
	 * order, so list positions follow layout order; e.g. fields.get(0) is the first field laid
	 * out.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				views(((ViewGroup) root).getChildAt(i), type, found);
		return found;
	}

	private static void done(EditText field, String value) {
		field.setText(value);
		// The dosing dialogs are driven by this editor action after the text has been set.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void medicalCalculatorPageHoldsItsCalculatorAndAssetsAndOpensItsEquation() throws Exception {
		openDashboard();
		HTMLMedicalFragment calc = new HTMLMedicalFragment();
		calc.setArguments(args("strCalculatorId", "bmi"));
		dash.changeFrag(calc, "Calc");
		idle();
		WebView web = calc.getView().findViewById(R.id.content);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		// The page is loaded with the asset folder as its base, so its relative src and href paths
		// resolve to packaged assets.
		assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		// The calculator's definition is embedded as a JSON literal; the non-greedy group stops at
		// the first semicolon that is followed by a tab and the script close.
		Matcher json = Pattern.compile("var calcJSON = (.*?);\t</script>").matcher(page);
		assertTrue(json.find());
		// The BMI result formula in reverse Polish: wt divided by the square of ht/100, that is
		// weight over height in metres squared.
		assertEquals("wt ht 100 / 2 ^ /", new JSONObject(json.group(1)).getJSONArray("result").getJSONObject(0).getString("rpn"));
		// the page's scripts and stylesheets are packaged assets
		Matcher asset = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(page);
		List<String> assets = new ArrayList<>();
		while (asset.find()) {
			// AssetManager.open throws if the asset is missing, so opening and closing each one
			// checks that it is packaged.
			dash.getAssets().open(asset.group(1)).close();
			assets.add(asset.group(1));
		}
		assertEquals("[jquery-3.1.1.min.js, bootstrap.min.css, calcStyle.css, calcs.js, bootstrap.min.js]", assets.toString());

		calc.getView().findViewById(R.id.equation).performClick();
		WebView card = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.content);
		assertTrue(shadowOf(card).getLastLoadDataWithBaseURL().data.contains("BMI = weight (kg) / height (m)<sup>2</sup>"));

		HTMLMedicalFragment unknown = new HTMLMedicalFragment();
		unknown.setArguments(args("strCalculatorId", "nosuch"));
		dash.changeFrag(unknown, "Calc");
		idle();
		assertEquals("This calculator is not currently available.", message());
		assertEquals(View.GONE, unknown.getView().findViewById(R.id.equation).getVisibility());
	}

	@Test
	public void xmlCalculatorWorksOutItsResultsInTheChosenUnits() throws Exception {
		openDashboard();
		AlertDialog dialog = open(new MedicalFragment(), args("strCalculatorId", "bmi"));
		List<EditText> fields = views(dialog.findViewById(R.id.calc_layout), EditText.class, new ArrayList<>());
		assertEquals(2, fields.size());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Submitting with empty fields reports weight as required.
		assertEquals("Weight is required", message());

		fields.get(0).setText("70");
		fields.get(1).setText("175");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		List<TextView> results = views(dialog.findViewById(R.id.results), TextView.class, new ArrayList<>());
		// 70 kg over 1.75 m squared (3.0625) is 22.857, shown to one decimal place; results index
		// 1 holds the value text and index 5 the category.
		assertEquals("22.9 kg/m2", results.get(1).getText().toString());
		assertEquals("Normal ", results.get(5).getText().toString());

		// a dynamic unit divides the entry by the option's value: 154 lbs / 2.20462 = 69.85 kg
		views(dialog.findViewById(R.id.calc_layout), Spinner.class, new ArrayList<>()).get(0).setSelection(1);
		fields.get(0).setText("154");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 69.85 / 3.0625 = 22.81, so the value drops to 22.8.
		assertEquals("22.8 kg/m2", results.get(1).getText().toString());
	}

	@Test
	public void polishCalculatorRules() {
		// the second value popped is the left operand
		assertEquals(6, new PolishCalculator().Evaluate("10 4 -"), 0);
		assertEquals(2.5, new PolishCalculator().Evaluate("10 4 /"), 0);
		// Division by zero is raised as ArithmeticException, even with another value still left
		// below it on the stack.
		assertThrows(ArithmeticException.class, () -> new PolishCalculator().Evaluate("5 10 0 /"));
		assertEquals(8, new PolishCalculator().Evaluate("2 3 ^"), 0);
		// The BMI formula with 70 and 175: 70 / (175 / 100)^2 = 22.857.
		assertEquals(22.857, new PolishCalculator().Evaluate("70 175 100 / 2 ^ /"), 0.001);
		// log and ln take one value
		assertEquals(2, new PolishCalculator().Evaluate("100 log"), 1e-12);
		assertEquals(1, new PolishCalculator().Evaluate("2.718281828459045 ln"), 1e-12);
		// dates are month/day/year; a number with a date counts as days, two dates give days between
		assertEquals("3/1/2024/", new PolishCalculator().EvaluateDate("1/31/2024 30 +"));
		// With one date, subtraction takes the days off the date, whichever side the number is on.
		assertEquals("2/29/2024/", new PolishCalculator().EvaluateDate("30 3/30/2024 -"));
		assertEquals("2/29/2024/", new PolishCalculator().EvaluateDate("3/30/2024 30 -"));
		// Two dates give the day count between them as a plain number: January 31 to March 1 is 30
		// days.
		assertEquals("30", new PolishCalculator().EvaluateDate("3/1/2024 1/31/2024 -"));
		assertNull(new PolishCalculator().EvaluateDate("1/31/2024 2 *"));
	}

	private Bundle dosing(String card, String inputType, int dosageType, boolean entries, String value) {
		// strFilterValue carries a value handed in by a link, such as the BSA for vincristine;
		// null means none is given.
		Bundle b = args("strCard", card, "strCode", "PLED", "strInputType", inputType, "strFilterValue", value);
		b.putInt("dosageType", dosageType);
		b.putBoolean("entries", entries);
		return b;
	}

	@Test
	public void dosingByWeightAndBsaGivesDoseRangeAmountAndWarnings() throws Exception {
		openDashboard();
		AlertDialog weight = open(new DosageFragment(), dosing("acetaminophen", "1", 1, true, null));
		assertEquals("Acetaminophen", text(weight, R.id.text_drug_name));
		done(weight.findViewById(R.id.patient_info_value), "20");
		// 20 kg at 10-15 mg/kg gives the 200-300 mg range; the unit dose uses the low end, 10 x 20
		// = 200 mg.
		assertEquals("10.0 - 15.0 mg/kg PO every 4-6 hours", text(weight, R.id.standard_dose_value));
		assertEquals("200.0 mg PO every 4-6 hours", text(weight, R.id.unit_dose_value));
		assertEquals("6.25 mL", text(weight, R.id.amounttogive_value));
		assertEquals("200.0 - 300.0 mg", text(weight, R.id.dose_range_value));
		assertEquals(View.INVISIBLE, weight.findViewById(R.id.dosage_warning).getVisibility());

		// the 20 entered is read again as lbs (9.072 kg); a dose of 20 mg/kg is above its range
		((RadioButton) weight.findViewById(R.id.option_2)).setChecked(true);
		// 9.072 x 10 = 90.72 mg and 9.072 x 15 = 136.08 mg.
		assertEquals("90.72 - 136.08 mg", text(weight, R.id.dose_range_value));
		// 20 mg/kg x 9.072 = 181.44 mg, which is above the 136.08 mg top of the range, so the
		// warning shows.
		done(weight.findViewById(R.id.dosage_input), "20");
		assertEquals("181.44 mg PO every 4-6 hours", text(weight, R.id.unit_dose_value));
		assertEquals("Warning! This dose exceeds the recommended dosage for this weight.", text(weight, R.id.dosage_warning));

		// BSA given by the link: 1.5 mg/sq. m x 1.6 = 2.4 mg is held to the 2 mg maximum
		AlertDialog bsa = open(new DosageFragment(), dosing("vincristine", "5", 3, false, "1.6"));
		assertEquals("1.5 mg/sq. m IV once weekly", text(bsa, R.id.standard_dose_value));
		assertEquals("Patient BSA:", text(bsa, R.id.patient_info_label));
		assertEquals("*2.0 mg IV once weekly", text(bsa, R.id.unit_dose_value));
		assertEquals("2.0 mL", text(bsa, R.id.amounttogive_value));
		assertEquals("Caution!!\n * - Indicates maximum recommended dose.", text(bsa, R.id.dosage_warning));

		// the seed's card of its amoxicillin page: units with their "#" part and a concentration
		AlertDialog card = open(new DosageFragment(), dosing("10", "1", 1, true, null));
		done(card.findViewById(R.id.patient_info_value), "12");
		// For 12 kg, the 300-540 mg range is 25-45 mg/kg, and the unit dose of 300 mg is 25 mg/kg.
		assertEquals("300.0 mg PO daily in 2 divided doses", text(card, R.id.unit_dose_value));
		assertEquals("3.75 mL", text(card, R.id.amounttogive_value));
		assertEquals("300.0 - 540.0 mg", text(card, R.id.dose_range_value));
	}

	@Test
	public void dosingByAgeShowsTheNotesForTheAgeInMonthsOrDays() throws Exception {
		openDashboard();
		AlertDialog age = open(new DosageFragment(), dosing("acetaminophen", "2", 2, true, null));
		WebView notes = age.findViewById(R.id.dosage_results);
		((RadioButton) age.findViewById(R.id.option_2)).setChecked(true);
		// Option 2 reads the entry as months: 8 / 12 = 0.67 years, which falls in the 6-23 months
		// note.
		done(age.findViewById(R.id.editTextDialogUserInput), "8");
		assertTrue(shadowOf(notes).getLastLoadData().data.contains("0.67 Years Old</b><br /><br />6-23 months: 80-120 mg"));

		((RadioButton) age.findViewById(R.id.option_3)).setChecked(true);
		// Option 3 reads the entry as days: 200 / 365 = 0.548, shown as 0.55 years and still in
		// the same band.
		done(age.findViewById(R.id.editTextDialogUserInput), "200");
		assertTrue(shadowOf(notes).getLastLoadData().data.contains("0.55 Years Old</b><br /><br />6-23 months: 80-120 mg"));
	}

	@Test
	public void siUnitsPickConvertsUsToSiAndBack() throws Exception {
		openDashboard();
		AutoCompleteTextView search = dash.findViewById(R.id.search_home);
		search.setText("US to SI");
		waitFor(() -> search.getAdapter().getCount() > 0);
		// The click listener is handed a ListView holding the search adapter as its parent, so
		// position 0 resolves to the first suggestion.
		ListView dropDown = new ListView(dash);
		dropDown.setAdapter(search.getAdapter());
		search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
		idle();
		WebView web = ObmemexAndroid.utsFrag.getView().findViewById(R.id.content);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("UStoSI.aspx?test=Creatinine"));

		// Passing the link to the page's WebViewClient does what a tap on it would do, opening the
		// conversion dialog.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/UStoSI.aspx?test=Creatinine");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Creatinine (Factor: 88.4)", text(dialog, R.id.conv_title));
		((EditText) dialog.findViewById(R.id.et_value)).setText("2");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("176.8 umol/L", text(dialog, R.id.convert));
		((Spinner) dialog.findViewById(R.id.sp_fromUnit)).setSelection(1);
		idle();
		((EditText) dialog.findViewById(R.id.et_value)).setText("176.8");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// With the from unit switched, 176.8 / 88.4 = 2.0 converts back.
		assertEquals("2.0 mg/dL", text(dialog, R.id.convert));
	}

	@Test
	public void siUnitsPageLinksOpenTheUnitAndNarcoticConverters() throws Exception {
		openDashboard();
		// A fresh index fragment is put on the shared field, so its view is the one the links are
		// sent to.
		ObmemexAndroid.utsFrag = new obmemex.androidR.conversion.USToSIIndexFragment();
		dash.changeFrag(ObmemexAndroid.utsFrag, "USToSI");
		idle();
		WebView web = ObmemexAndroid.utsFrag.getView().findViewById(R.id.content);

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/Conversion.aspx?category=Temperature");
		idle();
		AlertDialog unit = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) unit.findViewById(R.id.sp_toUnit)).setSelection(1);
		idle();
		((EditText) unit.findViewById(R.id.et_value)).setText("212");
		unit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 212 converts to 100.0 in the unit at index 1, as 212 °F is 100 °C.
		assertEquals("100.0", text(unit, R.id.convert));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/Narcotics.aspx");
		idle();
		AlertDialog narcotics = ShadowAlertDialog.getLatestAlertDialog();
		int[] ids = {R.id.sp_fromRoute, R.id.sp_fromDrug, R.id.sp_toRoute, R.id.sp_toDrug};
		int[] picks = {3, 7, 1, 7}; // morphine by mouth to morphine IM
		for (int i = 0; i < ids.length; i++) {
			((Spinner) narcotics.findViewById(ids[i])).setSelection(picks[i]);
			idle();
		}
		((EditText) narcotics.findViewById(R.id.et_value)).setText("30");
		narcotics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 30 mg by mouth equals 10 mg IM, a 3 to 1 ratio, given to three decimal places.
		assertEquals("10.000 mg", text(narcotics, R.id.convert));
	}
}
