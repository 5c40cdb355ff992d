/*
 * Shows a dosing calculator inside an AlertDialog that frag builds. It has two modes: an age table
 * that renders notes for an entered age into a WebView, and a drug calculator that scales per-unit
 * doses by a patient measurement. For drug calculators, frag reads the arguments, loads the
 * formula for the card and code, fills the concentration lists, derives the unit names and the
 * standard-dose text, and seeds the dose field with a default from getDefaultDose. Editor actions,
 * the unit radio group and the concentration spinner all lead into displayResults, which computes
 * the range, unit dose, warning and amount to dispense and passes them to updateScreen. Fields
 * such as doubleInputMeasureValue, checked and dataDosageFormula carry state between these calls,
 * and each path that changes the entered value or unit calls optionChanged before drawing results.
 */
package obmemex.androidR.dosing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import obmemex.android.R;
import obmemex.androidR.DisplayController;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexDialogFragment;
import obmemex.androidR.fragments.ObmemexFragment;

/**
 * Acts as its own RadioGroup listener, so onCheckedChanged receives unit changes from the layout's
 * unit_selection group that frag registers.
 */
public class DosageFragment extends ObmemexDialogFragment implements RadioGroup.OnCheckedChangeListener {

    // Warning messages for changing the display
    private static final int WARNING_EXCEEDS_MAX = 0;
    private static final int WARNING_EXCEEDS_RECOMMENDED_WEIGHT = 1;
    private static final int WARNING_EXCEEDS_RECOMMENDED = 2;
    private static final int WARNING_UNDER_RECOMMENDED_WEIGHT = 3;
    private static final int WARNING_UNDER_RECOMMENDED = 4;
    private static final int WARNING_MAX_RECOMMENDED_DOSE = 5;
    private static final int WARNING_MIN_RECOMMENDED_DOSE = 6;
    /**
     * Positions match the WARNING_ constants above, so index 0 is the maximum-dose message; the
     * two starred messages explain the asterisk that displayResults puts before a range bound
     * clamped to a limit.
     */
    private static final String[] WARNING_MESSAGES = {"Caution!! This dose exceeds the maximum dosage.",
            "Warning! This dose exceeds the recommended dosage for this weight.",
            "Warning! This dose exceeds the recommended dosage.",
            "Warning!! This dose is lower than what is recommended for this weight.",
            "Warning!! This dose is lower than what is recommended.",
            "Caution!!\n * - Indicates maximum recommended dose.",
            "Caution!!\n * - Indicates minimum recommended dose."};
    /**
     * Parallel to WARNING_MESSAGES: entry i is the color resource for warning i, resolved with
     * ContextCompat.getColor in updateScreen. Limit warnings use alert and recommendation warnings
     * use warning.
     */
    private static final int[] WARNING_COLORS = {R.color.alert,
            R.color.warning,
            R.color.warning,
            R.color.warning,
            R.color.warning,
            R.color.alert,
            R.color.alert};

    // Dialog for displaying the calculator
    private AlertDialog alertDialog;

    // Used to get resources
    private Context con;

    // Dosage calculator type
    private int dosageType;

    // Whether the calculation is a formula override
    private boolean isOverride;

    // HTML to display when the screen needs to be blank
    private final String BLANK_PAGE = "<br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/><br/>";

    // Widgets for showing the patient's input value
    private LinearLayout wrapperStandardDose = null;
    private TextView textStandardDose = null;
    private LinearLayout wrapperPatientInfo = null;
    private TextView labelPatientInfo = null;

    // Widgets for showing the dosage and its measurement unit
    private LinearLayout wrapperDosage = null;
    /**
     * Typed as TextView although it holds the editable dose per unit of patient measurement;
     * displayResults parses it, and a blank or non-numeric value counts as 0.
     */
    private TextView editDosage = null;
    private TextView textDosageUom = null;

    // Widget for showing concentration options
    private Spinner spinnerConcentrations = null;

    // Widget for showing the calculated unit dose
    private LinearLayout wrapperUnitDose = null;
    private TextView textUnitDose = null;

    // Widget for showing dosage warnings
    private TextView textDosageWarning = null;

    // Widgets for showing the amount to give
    private LinearLayout wrapperAmountToGive = null;
    private TextView textAmountToGive = null;

    // Widgets for showing the dose range
    private LinearLayout wrapperDoseRange = null;
    private TextView textDoseRange = null;

    // Input label, patient value field and input warning
    private TextView tv = null;
    /**
     * Shared by both layouts: initializeTabletWidgets or initializeAgeWidgets assigns it, and frag
     * then uses it without a null check, so one of them must run first.
     */
    private EditText et = null;
    private TextView wt = null;

    // Widget for showing age-based results
    private WebView webViewResults = null;

    // Card and code from the calling fragment
    private String strCard = null;
    /**
     * Together with strCard, keys the formula and notes lookups and forms the comment-tracking id.
     */
    private String strCode = null;

    // Type of input
    private int intInputType = -1;

    // Pre-calculated dose range
    private String strSuppliedLDoseRange = null;
    /**
     * Numeric forms of the supplied range strings. They stay 0.0 when the argument is missing,
     * empty or unparsable, and only values above 0 override the formula or take part in the
     * warning checks.
     */
    private double doubleSuppliedLDose = 0.0;
    private String strSuppliedUDoseRange = null;
    private double doubleSuppliedUDose = 0.0;

    // Idle text input status
    private final int DISPLAY_CLEAN = 0;

    // Text input recalculation status
    private int intTextInputStatus = DISPLAY_CLEAN;

    // Raw measurement value (weight, BSA, etc.)
    private double doubleInputMeasureValue = -1;

    // Raw default dose
    private double doubleDefaultDoseForThisPatient = -1;

    // Formula values for the calculator
    private DataDosageFormula dataDosageFormula = null;

    // Contents of the concentration spinner
    private List<String> listSpinnerOptions = new ArrayList<>();

    // Dispense definition, unit or volume
    private List<String> listDispenseOptions = new ArrayList<>();
    /**
     * Last concentration text handled by concentrationRecalculate; it starts null, so the first
     * real change always passes its duplicate check.
     */
    private String strLastSelectedConcentration = null;

    // Displayed unit type, mg, U, mL, etc.
    private String strUpperUnitName = null;

    // Base unit type, weight or BSA
    private String strLowerUnitName = null;

    // Displayed unit type for dosage measurement
    private String strDosageUom = "";

    // Instructions for dosing
    // Could be route, dosing time, dilution, or infusion details
    private String strInstructions = "";

    // Dosage from pill or volume of liquid
    private String strDispenseType = "";

    // Dosage formula
    private String strDoseEqn = "";

    // Measurement unit to use for calculations
    private int checked = 1;

    // Determine whether to show a bunch of info
    private boolean entries = false;

    // Dosage calculator types
    private final int WEIGHT = 1;
    /**
     * dosageType is compared with these values, and optionChanged also compares the radio index
     * checked with them, so there WEIGHT, AGE and BSA stand for options 1, 2 and 3.
     */
    private final int AGE = 2;
    private final int BSA = 3;

    // Skips the spinner's initial selection event
    private boolean loaded = false;

    // Whether results have been displayed
    private boolean displayingEverything = false;

    // Build and show the calculator dialog
    @Override
    public void frag(Context con, Activity a, ObmemexFragment frag) {

        // Kept for ContextCompat color lookups and for the spinner adapter's inflater.
        this.con = con;

        // Initialize the comment tracking
        if ( ObmemexAndroid.commentsEnabled ){
            ObmemexAndroid.commentLastUsed = "DosingCalc";
        }

        // Extract the arguments
        Bundle arguments = getArguments();
        // Every value below comes from the bundle; without one, the fields keep their initial
        // values.
        if ( arguments != null ){
            strCard = arguments.getString("strCard");
            strCode = arguments.getString("strCode");
            String type = arguments.getString("strInputType");
            if ( type != null ){
                intInputType = Integer.parseInt(type);
            }
            strSuppliedLDoseRange = arguments.getString("strLDoseRange");
            // An unparsable bound is logged and treated as 0.0, which the later > 0 checks read as
            // not supplied, but the raw string is still kept and shown in the range by
            // displayResults.
            if ( strSuppliedLDoseRange != null && strSuppliedLDoseRange.length() > 0 ){
                try{
                    doubleSuppliedLDose = Double.parseDouble(strSuppliedLDoseRange);
                }catch (NumberFormatException nfe){
                    Log.e("DosageFragment", nfe.getMessage());
                    doubleSuppliedLDose = 0.0;
                }
            }
            strSuppliedUDoseRange = arguments.getString("strUDoseRange");
            if ( strSuppliedUDoseRange != null && strSuppliedUDoseRange.length() > 0 ){
                try{
                    doubleSuppliedUDose = Double.parseDouble(strSuppliedUDoseRange);
                }catch (NumberFormatException nfe){
                    Log.e("DosageFragment", nfe.getMessage());
                    doubleSuppliedUDose = 0.0;
                }
            }
            String strFilterValue = arguments.getString("strFilterValue");
            // Input type 0 has no patient measurement, so the multiplier is 1 and displayResults
            // leaves the per-unit doses unchanged; a missing filter value gives the same result.
            if ( intInputType != 0 && strFilterValue != null )
                doubleInputMeasureValue = Double.parseDouble(strFilterValue);
            else
                doubleInputMeasureValue = 1;

            // dosageType chooses the age layout or the drug calculator; entries decides whether
            // the user enters the patient value or the dialog shows results at once.
            dosageType = arguments.getInt("dosageType");
            entries = arguments.getBoolean("entries");
        }

        // Load the dosing formula
        TableDosageFormula mTableDosageFormula = new TableDosageFormula();
        // Supplied bounds above zero replace the formula's per-unit bounds before anything is
        // derived from them, so initializeCalculatorData and getDefaultDose see the replaced
        // values.
        dataDosageFormula = mTableDosageFormula.select(strCard, strCode);
        if ( doubleSuppliedUDose > 0 )
            dataDosageFormula.resultDoseU = doubleSuppliedUDose;
        if ( doubleSuppliedLDose > 0 )
            dataDosageFormula.resultDoseL = doubleSuppliedLDose;

        // Get the concentrations and initialize the input numbers
        if ( dosageType != AGE ) {
            // Order matters: both calls read dataDosageFormula, and initializeCalculatorData sets
            // strDosageUom, which is applied to textDosageUom further down.
            FillConcentrationList();
            initializeCalculatorData();
        }

        // Create the initial dosing calculator
        View dosageFragment = null;
        final LayoutInflater inflater = LayoutInflater.from(con);

        // Inflate the appropriate layout
        if ( dosageType == AGE ) { // Age stuff
            // initializeAgeWidgets binds only tv, et, wt and the WebView, so drug-only fields such
            // as editDosage and spinnerConcentrations stay null in age mode.
            dosageFragment = inflater.inflate(R.layout.dosage_age_table_layout, null);
            initializeAgeWidgets(dosageFragment);
        } else { // Use the drug calculator
            dosageFragment = inflater.inflate(R.layout.dosage_calculate_entry_layout, null);
            initializeTabletWidgets(dosageFragment);
        }

        // Initialize the unit selection radio buttons
        final RadioButton rb1 = (RadioButton) dosageFragment.findViewById(R.id.option_1);
        final RadioButton rb2 = (RadioButton) dosageFragment.findViewById(R.id.option_2);
        RadioButton rb3 = null;
        if ( dosageType == AGE ) {
            rb3 = (RadioButton) dosageFragment.findViewById(R.id.option_3);
        }

        // Hide the unit selector if not needed
        if ( !entries ) {
            rb1.setVisibility(View.GONE);
            rb2.setVisibility(View.GONE);
            if ( dosageType == AGE )
            rb3.setVisibility(View.GONE);
            et.setVisibility(View.GONE);
        }
        // BSA has one unit, so rb2 is hidden and checked stays at its initial 1.
        if ( dosageType == BSA ) {
            rb1.setText("Square Meters");
            rb1.setVisibility(View.VISIBLE);
            rb2.setVisibility(View.GONE);
        }
        else if ( dosageType == WEIGHT ) {
            rb1.setText("kg");
            rb1.setVisibility(View.VISIBLE);
            rb2.setText("lbs");
            rb2.setVisibility(View.VISIBLE);
        }
        else if ( dosageType == AGE ) {
            // Only the age layout sets the tv field; initializeTabletWidgets uses a local variable
            // of the same name, so this line is reached only in age mode.
            tv.setText("Patient Age:");
            rb1.setText("Years");
            rb1.setVisibility(View.VISIBLE);
            rb2.setText("Months");
            rb2.setVisibility(View.VISIBLE);
            rb3.setText("Days");
            rb3.setVisibility(View.VISIBLE);
        }
        if ( textDosageUom != null )
            textDosageUom.setText(strDosageUom);

        // Register the unit selection listener
        RadioGroup rg = (RadioGroup) dosageFragment.findViewById(R.id.unit_selection);
        rg.setOnCheckedChangeListener(this);

        // Format the edit fields
        if ( et != null )
            et.setImeActionLabel("Calculate", EditorInfo.IME_ACTION_DONE);
        if ( editDosage != null )
            editDosage.setImeActionLabel("Calculate", EditorInfo.IME_ACTION_DONE);

        // Editor action listener for the patient value field
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ( actionId == EditorInfo.IME_ACTION_DONE )  {
                    String value = v.getText().toString();
                    if ( dosageType != AGE ) { // Drug
                        // recalculateText validates the text and converts units before it shows
                        // results.
                        recalculateText(value);
                    }
                    else { // Age
                        getNoteResults(value);
                    }
                }
                // Not consuming the action leaves the default Done behavior to the system.
                return false;
            }
        });

        // Editor action listener for the custom dose field
        if ( editDosage != null ) {
            editDosage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if ( actionId == EditorInfo.IME_ACTION_DONE )  {
                        String value = v.getText().toString();
                        if ( dosageType != AGE ) { // Drug
                            // displayResults reads editDosage itself, using the measurement
                            // already set from the patient field.
                            displayResults();
                        }
                        else { // Age
                            getNoteResults(value);
                        }
                    }
                    return false;
                }
            });
        }

        if ( dosageType != AGE){ // For drug-style calculators

            // Set the name at the top of the calculator
            TextView tv = (TextView) dosageFragment.findViewById(R.id.text_drug_name);
            tv.setText(dataDosageFormula.drugName);

            // populate the concentration spinner using custom font adapter
            DoseSpinnerAdapter spinnerAdapter = new DoseSpinnerAdapter(dosageFragment.getContext());
            spinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
            spinnerConcentrations.setAdapter(spinnerAdapter);
            if ( listSpinnerOptions.size() > 0 ) {
                spinnerConcentrations.setSelection(0);
            }

            // Add listener to concentration spinner
            spinnerConcentrations.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                    // Setting the adapter and selection triggers one initial onItemSelected call;
                    // that first call only sets loaded, so the initial selection does not
                    // recalculate.
                    if ( !loaded ) // Prevent re-initialization
                        loaded = true;
                    else
                        concentrationRecalculate();
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            // The default is per unit of patient measurement and is rounded to 3 places. If it
            // falls below the supplied lower bound, the supplied value seeds the field instead: a
            // default of 0.5 with a supplied 1.0 puts 1.0 in the field.
            double temp = getDefaultDose();
            doubleDefaultDoseForThisPatient = ObmemexAndroid.roundDecimals(temp, 3);
            if ( doubleDefaultDoseForThisPatient < doubleSuppliedLDose ) {
                editDosage.setText(Double.valueOf(doubleSuppliedLDose).toString());
            }
            else {
                editDosage.setText(Double.valueOf(doubleDefaultDoseForThisPatient).toString());
            }
            // Without entries, results appear at once: a disabled dose field is enabled and
            // displayed directly, otherwise dosageRecalculate runs, which calls displayResults
            // only while intTextInputStatus is 1 or 2.
            if ( !entries ) {
                if ( editDosage.isEnabled() == false ) {
                    editDosage.setEnabled(true);
                    displayResults();
                }
                else {
                    dosageRecalculate();
                }
            }
            else {
                // With entries, only the patient row is left visible; the result rows return once
                // a value is entered and updateScreen runs.
                wrapperPatientInfo.setVisibility(View.VISIBLE);
                wrapperStandardDose.setVisibility(View.GONE);
                wrapperAmountToGive.setVisibility(View.GONE);
                wrapperUnitDose.setVisibility(View.GONE);
                wrapperDoseRange.setVisibility(View.GONE);
                if ( !editDosage.isEnabled() ) {
                    editDosage.setEnabled(true);
                }
            }
            editDosage.clearFocus();
            et.requestFocusFromTouch();
            // Requests the keyboard for the patient field, which received focus just above.
            a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        // Set up the comment tracking
        if ( ObmemexAndroid.commentsEnabled ) {
            // The lists are cleared first so they describe only this calculator: one id made of
            // card plus code, and the drug name or an empty string.
            ObmemexAndroid.commentIDs.clear();
            ObmemexAndroid.commentNames.clear();

            String id = strCard + strCode;
            ObmemexAndroid.commentIDs.add(id);

            String drugName = dataDosageFormula != null ? dataDosageFormula.drugName : "";
            ObmemexAndroid.commentNames.add(drugName);
        }

        // Add the dialog buttons
        AlertDialog.Builder ab = new AlertDialog.Builder(con);
        ab.setView(dosageFragment);
        // The empty listener here is superseded after show, where the button gets its own click
        // listener that hides the keyboard before dismissing.
        ab.setCancelable(true)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });
        alertDialog = ab.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if ( !entries ) {
            // setSoftInputMode replaces the whole mode value, so without entries this call drops
            // ADJUST_RESIZE and keeps the keyboard hidden.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        alertDialog.getWindow().setGravity(Gravity.CENTER);

        // Handle the dialog interactions
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                dismissCalc();
            }
        });

        // Cancel and dismiss both go through dismissCalc, so the keyboard is hidden however the
        // dialog closes.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissCalc();
            }
        });

        // Display the alert
        alertDialog.show();

        // Prepare the close button
        Button closeButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog's buttons exist only after show, which is why this styling follows it.
        closeButton.setBackgroundColor(-13982515);
        closeButton.setTextColor(Color.WHITE);

        // Close button hides the keyboard and dismisses the dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(et);
                dismissCalc();
            }
        });
    }

    // Hides the virtual keyboard
    private void hideSoftKeyboard(EditText input){
        // Any exception, including one from a null activity returned by getActivity, is swallowed
        // so the caller goes on to dismiss.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } catch (Exception e) { }
    }

    // Hides the keyboard and dismisses the dialog
    private void dismissCalc() {
        // Only the keyboard hiding is guarded; alertDialog.dismiss always runs afterwards.
        try {
            View v = alertDialog.getCurrentFocus();
            if ( v != null ) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) { }
        alertDialog.dismiss();
    }

    // Initialize the referenced widgets and modify select objects
    private void initializeTabletWidgets(View layout) {

        et = (EditText) layout.findViewById(R.id.patient_info_value);
        DisplayController.setupTextItem(et);

        wt = (TextView) layout.findViewById(R.id.input_warning);
        DisplayController.setupTextItem(wt);

        // This local tv shadows the field, which stays null in the drug layout; it is reused for
        // each label that needs no field of its own.
        TextView tv = (TextView) layout.findViewById(R.id.dosage_padding);
        DisplayController.setupTextItem(tv);

        wrapperStandardDose = (LinearLayout) layout.findViewById(R.id.standard_dose_wrapper);
        textStandardDose = (TextView) layout.findViewById(R.id.standard_dose_value);
        DisplayController.setupTextItem(textStandardDose);
        tv = (TextView) layout.findViewById(R.id.standard_dose_label);
        DisplayController.setupTextItem(tv);

        wrapperPatientInfo = (LinearLayout) layout.findViewById(R.id.patient_info_wrapper);
        labelPatientInfo = (TextView) layout.findViewById(R.id.patient_info_label);
        DisplayController.setupTextItem(labelPatientInfo);

        wrapperDosage = (LinearLayout) layout.findViewById(R.id.dosage_wrapper);
        tv = (TextView) layout.findViewById(R.id.dosage_label);
        DisplayController.setupTextItem(tv);
        editDosage = (TextView) layout.findViewById(R.id.dosage_input);
        textDosageUom = (TextView) layout.findViewById(R.id.dosage_uom);
        DisplayController.setupTextItem(editDosage);
        DisplayController.setupTextItem(textDosageUom);

        TextView tvConcentrationHeader = (TextView) layout.findViewById(R.id.concentration_label);
        DisplayController.setupTextItem(tvConcentrationHeader);
        spinnerConcentrations = (Spinner) layout.findViewById(R.id.concentration_options);

        wrapperUnitDose = (LinearLayout) layout.findViewById(R.id.unit_dose_wrapper);
        textUnitDose = (TextView) layout.findViewById(R.id.unit_dose_value);
        DisplayController.setupTextItem(textUnitDose);
        tv = (TextView) layout.findViewById(R.id.unit_dose_label);
        DisplayController.setupTextItem(tv);

        textDosageWarning = (TextView) layout.findViewById(R.id.dosage_warning);
        DisplayController.setupTextItem(textDosageWarning);

        wrapperAmountToGive = (LinearLayout) layout.findViewById(R.id.amounttogive_wrapper);
        textAmountToGive = (TextView) layout.findViewById(R.id.amounttogive_value);
        DisplayController.setupTextItem(textAmountToGive);
        tv = (TextView) layout.findViewById(R.id.amounttogive_label);
        DisplayController.setupTextItem(tv);

        wrapperDoseRange = (LinearLayout) layout.findViewById(R.id.dose_range_wrapper);
        textDoseRange = (TextView) layout.findViewById(R.id.dose_range_value);
        DisplayController.setupTextItem(textDoseRange);
        tv = (TextView) layout.findViewById(R.id.dose_range_label);
        DisplayController.setupTextItem(tv);
    }

    // Initialize the age widgets
    private void initializeAgeWidgets(View view) {
        tv = (TextView) view.findViewById(R.id.textView1);
        DisplayController.setupTextItem(tv);
        et = (EditText) view.findViewById(R.id.editTextDialogUserInput);
        DisplayController.setupTextItem(et);
        wt = (TextView) view.findViewById(R.id.input_warning);
        DisplayController.setupTextItem(wt);

        webViewResults = (WebView) view.findViewById(R.id.dosage_results);
        // Every later message loaded into this view also appends BLANK_PAGE.
        webViewResults.loadData(BLANK_PAGE, "text/html", "UTF-8");
    }

    // Get the notes data for the age screen from the entered value
    private void getNoteResults(String value) {
        // Non-empty text is parsed here and again in optionChanged, which converts months or days
        // to years in doubleInputMeasureValue before the lookup.
        if ( value.length() > 0 ) {
            doubleInputMeasureValue = Double.parseDouble(value);
            optionChanged(value);
            getNoteResults();
        }
        else
            webViewResults.loadData("You must enter an age" + BLANK_PAGE, "text/html", "UTF-8");
    }

    // Get the notes data for the age screen
    private void getNoteResults() {

        // The lookup key is the converted age as a Double string, so 30 months becomes "2.5"; when
        // no row matches, the result is null and an error page is shown.
        TableDosageNotes mTableDosageNotes = new TableDosageNotes();
        DataDosageNotes mDataDosageNotes = mTableDosageNotes.select(strCard, strCode,
                Double.valueOf(doubleInputMeasureValue).toString());

        if ( mDataDosageNotes == null ){
            webViewResults.loadData("The age and unit you have selected are not valid for this calculator" + BLANK_PAGE, "text/html", "UTF-8");
            return;
        }
        // Months and days were already converted to years, so the "Years Old" label holds for
        // every unit.
        String strHTML = "<b>" + mDataDosageNotes.drugName + " - " + doubleInputMeasureValue + " Years Old</b>";

        strHTML += "<br /><br />";

        // All sixteen lines are appended in order, and addLine drops the empty ones.
        strHTML += addLine(mDataDosageNotes.line1);
        strHTML += addLine(mDataDosageNotes.line2);
        strHTML += addLine(mDataDosageNotes.line3);
        strHTML += addLine(mDataDosageNotes.line4);
        strHTML += addLine(mDataDosageNotes.line5);
        strHTML += addLine(mDataDosageNotes.line6);
        strHTML += addLine(mDataDosageNotes.line7);
        strHTML += addLine(mDataDosageNotes.line8);
        strHTML += addLine(mDataDosageNotes.line9);
        strHTML += addLine(mDataDosageNotes.line10);
        strHTML += addLine(mDataDosageNotes.line11);
        strHTML += addLine(mDataDosageNotes.line12);
        strHTML += addLine(mDataDosageNotes.line13);
        strHTML += addLine(mDataDosageNotes.line14);
        strHTML += addLine(mDataDosageNotes.line15);
        strHTML += addLine(mDataDosageNotes.line16);

        webViewResults.loadData("<html><body>" + strHTML + "</body></html>", "text/html", "UTF-8");
    }

    // Add a new line to the HTML
    private String addLine(String strLine) {
        // WebView.loadData treats its content as URL-encoded data, so a literal % must be written
        // as %25 to display; percent is the only character escaped here.
        if ( strLine.length() > 0 ) {
            strLine = strLine.replace("%", "%25");
            return strLine + "<br /><br />";
        }
        return "";
    }

    // Listener for the measurement unit radio buttons
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id leaves checked at its previous value.
        if ( checkedId == R.id.option_1 ){
            checked = 1;
        }
        else if ( checkedId == R.id.option_2 ){
            checked = 2;
        }
        else if ( checkedId == R.id.option_3 ){
            checked = 3;
        }

        // With an empty field, only the unit choice is stored; it applies when the value is next
        // entered.
        if ( et.getText().toString().length() > 0 ) {
            optionChanged(et.getText().toString());

            if ( dosageType != AGE ) { // Drug
                displayResults();
            }
            else { // Age
                getNoteResults();
            }
        }
    }

    // Converts the entered value to the standard unit for the selected option
    private void optionChanged(String value) {
        // The method always restarts from the raw text, so switching units more than once never
        // compounds a conversion.
        double temp = Double.parseDouble(value);
        doubleInputMeasureValue = temp;
        // Option 1 leaves the value as entered, which means kg, square meters or years depending
        // on the calculator.
        if ( checked == WEIGHT ) {
            if ( dosageType == WEIGHT ) {
                // do nothing kg is standard
            }
        }
        else if ( checked == AGE ) {
            if ( dosageType == AGE ) {
                // Option 2 on an age calculator is months, in years to two places: 30 months
                // gives 2.5 and 8 months gives 0.67.
                doubleInputMeasureValue = ObmemexAndroid.roundDecimals(doubleInputMeasureValue / 12, 2);
            }
            else if ( dosageType == WEIGHT ) {
                // Pounds to kilograms: 22 lbs gives 22 × 0.4536 = 9.9792 kg.
                double kg = doubleInputMeasureValue * 0.4536;
                doubleInputMeasureValue = kg;
            }
        }
        else if ( checked == BSA ) {
            // Option 3 exists only in the age layout and means days: 800 days gives 2.19 years.
            doubleInputMeasureValue = ObmemexAndroid.roundDecimals(doubleInputMeasureValue / 365, 2);
        }
    }

    /**
     * Derives the display strings from the formula: the override flag, dispense type, unit names
     * and strDoseEqn. frag calls it after FillConcentrationList and before it seeds the dose
     * field.
     */
    private void initializeCalculatorData() {

        // Check if the formula is an override
        isOverride = dataDosageFormula.doseOverride.length() > 0;

        // Get the dispense type from the braces in the concentration details
        String strConcDetails = dataDosageFormula.concDetails;
        // Only the first {...} pair is used, so "5 mg/mL {mL}" gives mL; without a closing brace
        // after the opening one, strDispenseType stays empty.
        int leftBraceIndex = strConcDetails.indexOf("{");
        int rightBraceIndex = strConcDetails.indexOf("}");
        if ( leftBraceIndex >= 0 && rightBraceIndex > leftBraceIndex ){
            strDispenseType = strConcDetails.substring(leftBraceIndex+1,
                    rightBraceIndex);
        }

        // Setup unit names
        int poundSignIndex = dataDosageFormula.resultUnits.indexOf("#");
        // resultUnits is split at the first #, so "mg#by mouth" gives mg and "by mouth". With no #
        // or a leading #, both fields keep their previous values, so strUpperUnitName stays null.
        if ( poundSignIndex > 0 ){
            strUpperUnitName = dataDosageFormula.resultUnits.substring(0, poundSignIndex);
            strInstructions = dataDosageFormula.resultUnits.substring(poundSignIndex + 1);
        }
        // intInputType indexes the lower-unit table directly.
        strLowerUnitName = DataDosageInputTypes.INPUT_TYPE_LOWER_UNIT[intInputType];

        // Update the units display
        if ( strUpperUnitName != null ) {
            // mg with kg gives mg/kg, an empty lower unit gives just mg, and with no upper unit
            // the UOM is blank.
            if ( strLowerUnitName != null && strLowerUnitName.length() > 0 )
                strDosageUom = strUpperUnitName + "/" + strLowerUnitName;
            else
                strDosageUom = strUpperUnitName;
        } else {
            strDosageUom = "";
        }

        // Get the standard dose
        if ( isOverride ) {
            strDoseEqn = dataDosageFormula.doseOverride;
        }
        else {
            // A range needs both bounds positive and different: 5 and 10 with mg/kg give "5.0 -
            // 10.0 mg/kg". Otherwise a positive lower bound is shown alone, and failing that the
            // upper bound.
            if ( dataDosageFormula.resultDoseL > 0 && dataDosageFormula.resultDoseU > 0 && dataDosageFormula.resultDoseU != dataDosageFormula.resultDoseL ) {
                strDoseEqn = dataDosageFormula.resultDoseL + " - " + dataDosageFormula.resultDoseU + " " + strDosageUom;
            } else if ( dataDosageFormula.resultDoseL > 0 || dataDosageFormula.resultDoseL > 0 && dataDosageFormula.resultDoseU == dataDosageFormula.resultDoseL ) {
                strDoseEqn = dataDosageFormula.resultDoseL + " " + strDosageUom;
            } else {
                strDoseEqn = dataDosageFormula.resultDoseU + " " + strDosageUom;
            }
        }
    }

    // Populate the contents of the concentration spinner
    private void FillConcentrationList(){
        // Both lists are rebuilt in step, so spinner position i matches dispense type i, which
        // displayResults relies on.
        listSpinnerOptions.clear();
        listDispenseOptions.clear();
        String[] parts;
        // concDetails is used when non-empty; otherwise comboConc is split on #.
        if ( dataDosageFormula.concDetails.length() > 0 ){
            parts = dataDosageFormula.concDetails.split("#");
        }else{
            parts = dataDosageFormula.comboConc.split("#");
        }
        if ( parts.length > 0 ){
            for(String option : parts){
                option = option.trim();
                // Braces are stripped for display and everything from the first [ is removed, so
                // "10 mg/5 mL {mL} [note]" is shown as "10 mg/5 mL mL " with a trailing space.
                String displayedName = option.replace("{", "").replace("}", "");

                if ( displayedName.contains("[") ){
                    displayedName = displayedName.replace(displayedName.substring(displayedName.indexOf("[")),"");
                }

                int leftBraceIndex = option.indexOf("{");
                int rightBraceIndex = option.indexOf("}");
                // Options without a brace pair dispense as "unit".
                if ( leftBraceIndex >= 0 && rightBraceIndex > leftBraceIndex ){
                    try {
                        listDispenseOptions.add(option.substring(leftBraceIndex + 1,
                                rightBraceIndex));
                    }catch (Exception e){
                        Log.e("DosageFragment", e.getMessage());
                        listDispenseOptions.add("unit");
                    }
                }
                else{
                    listDispenseOptions.add("unit");
                }

                listSpinnerOptions.add(displayedName);
            }
        }
    }

    // Displays the dosage calculation
    private void displayResults() {
        // Records that results have been shown, which lets later concentration changes redraw
        // them.
        displayingEverything = true;

        String concentration = (String) spinnerConcentrations.getSelectedItem();
        String dose = editDosage.getText().toString();

        try{
            // The spinner position picks the dispense type; an empty list or no selection
            // (position -1) throws and falls back to "unit".
            strDispenseType = listDispenseOptions.get(spinnerConcentrations.getSelectedItemPosition());
        }catch (Exception e){
            Log.e("DosageFragment", e.getMessage());
            strDispenseType = "unit";
        }

        double doubleInputDose = 0;
        if ( dose.length() > 0 ) {
            try{
                doubleInputDose = Double.parseDouble(dose);
            }catch(Exception e){
                doubleInputDose = 0;
            }
        }
        // Amount per dispensed unit from the selected text, so "250 mg/5 mL" gives 50.
        double doubleConcentrationValue = GetConcentrationValue(concentration);
        double doubleUnitDose = 0;
        double doubleLowerDose = 0;
        double doubleUpperDose = 0;
        String strUnitDose = null;
        String strDoseRange = null;
        int intWarningType = -1;

        // Override formulas skip all arithmetic; only strDoseEqn and the instructions are shown.
        if ( isOverride )
            doubleUnitDose = -1;
        else {
            // The per-unit bounds and the entered dose are scaled by the patient measurement and
            // rounded to 3 places. For 5 to 10 mg/kg at 20 kg, the range is 100.0 to 200.0, and an
            // entered 7.5 gives 150.0.
            doubleLowerDose = ObmemexAndroid.roundDecimals(
                    dataDosageFormula.resultDoseL * doubleInputMeasureValue, 3);
            doubleUpperDose = ObmemexAndroid.roundDecimals(
                    dataDosageFormula.resultDoseU * doubleInputMeasureValue, 3);
            doubleUnitDose = ObmemexAndroid.roundDecimals(doubleInputDose * doubleInputMeasureValue, 3);

            // Set up for no warnings or overrides
            String strUpperDoseRange = Double.valueOf(doubleUpperDose).toString();
            String strLowerDoseRange = Double.valueOf(doubleLowerDose).toString();
            strUnitDose = null;

            // Was the default dose used?
            boolean checkDefault = false;
            // An exact double comparison: the entered dose counts as the default only if it equals
            // the rounded default set in frag or recalculateText.
            if ( doubleDefaultDoseForThisPatient == doubleInputDose ) {
                checkDefault = true;
            }

            // Check for exceeding maximum dose
            if ( dataDosageFormula.doseUL > 0 ) {
                if ( doubleUpperDose > dataDosageFormula.doseUL ) {
                    strUpperDoseRange = "*" + dataDosageFormula.doseUL;
                    intWarningType = WARNING_MAX_RECOMMENDED_DOSE;
                }
                if ( doubleLowerDose > dataDosageFormula.doseUL ) {
                    if ( checkDefault ) {
                        doubleUnitDose = dataDosageFormula.doseUL;
                        strUnitDose = "*" + dataDosageFormula.doseUL + " " + strUpperUnitName + " " + strInstructions;
                    }
                    strLowerDoseRange = "*" + dataDosageFormula.doseUL;
                    intWarningType = WARNING_MAX_RECOMMENDED_DOSE;
                }
            }

            // Check for below minimum dose
            if ( dataDosageFormula.doseLL > 0 ) {
                if ( doubleLowerDose < dataDosageFormula.doseLL ) {
                    if ( checkDefault ) {
                        doubleUnitDose = dataDosageFormula.doseLL;
                        strUnitDose = "*" + dataDosageFormula.doseLL + " " + strUpperUnitName + " " + strInstructions;
                    }
                    strLowerDoseRange = "*" + dataDosageFormula.doseLL;
                    intWarningType = WARNING_MIN_RECOMMENDED_DOSE;
                }
                if ( doubleUpperDose < dataDosageFormula.doseLL ) {
                    strUpperDoseRange = "*" + dataDosageFormula.doseLL;
                    intWarningType = WARNING_MIN_RECOMMENDED_DOSE;
                }
            }

            // Add pre-supplied dose if available
            if ( strSuppliedLDoseRange != null && strSuppliedLDoseRange.length() > 0 )
                strLowerDoseRange = strSuppliedLDoseRange;
            if ( strSuppliedUDoseRange != null && strSuppliedUDoseRange.length() > 0 )
                strUpperDoseRange = strSuppliedUDoseRange;

            // Initialize the dose range
            strDoseRange = strLowerDoseRange + " - " + strUpperDoseRange + " " + strUpperUnitName;
            // A scaled upper bound of 0 or less leaves no range row.
            if ( doubleUpperDose <= 0.0 )
                strDoseRange = null;

            // Keep the limit warning when the default dose is shown
            if ( checkDefault && intWarningType >= 0) { // Do nothing
            }

            // Exceeding the maximum dose
            else if ( dataDosageFormula.doseUL > 0 && doubleUnitDose > dataDosageFormula.doseUL ) {
                // The branches here are tried in order and only the first match sets the warning,
                // which overwrites any starred-limit warning from above when the dose was not the
                // default; 450 with doseUL 400 gives the maximum-dose caution.
                intWarningType = WARNING_EXCEEDS_MAX;
            }

            // Exceeding the upper recommended dose
            else if ( doubleUpperDose > 0 && doubleUnitDose > doubleUpperDose && dataDosageFormula.resultDoseU > 0 ) {
                // intInputType 1 selects the weight wording, the same number that the later
                // branches compare through WEIGHT.
                if ( intInputType != 1 )
                    intWarningType = WARNING_EXCEEDS_RECOMMENDED;
                else // Weight-based
                    intWarningType = WARNING_EXCEEDS_RECOMMENDED_WEIGHT;
            }

            // Exceeding the lower dose when no upper dose is set
            else if ( doubleUnitDose > doubleLowerDose && dataDosageFormula.resultDoseU < 0 ) {
                // Applies only when resultDoseU is negative: any unit dose above the scaled lower
                // bound then warns.
                intWarningType = WARNING_EXCEEDS_RECOMMENDED;
            }

            // Insufficient for any minimum dose
            else if ( doubleLowerDose > 0 && doubleUnitDose < doubleLowerDose && dataDosageFormula.resultDoseL > 0 ) {
                if ( intInputType != WEIGHT )
                    intWarningType = WARNING_UNDER_RECOMMENDED;
                else // Weight-based
                    intWarningType = WARNING_UNDER_RECOMMENDED_WEIGHT;
            }

            // Exceeding the pre-supplied upper dose
            else if ( doubleSuppliedUDose > 0 && doubleUnitDose > doubleSuppliedUDose ) {
                // Supplied bounds are compared unscaled against the scaled unit dose.
                if ( intInputType != WEIGHT )
                    intWarningType = WARNING_EXCEEDS_RECOMMENDED;
                else // Weight-based
                    intWarningType = WARNING_EXCEEDS_RECOMMENDED_WEIGHT;
            }

            // Insufficient to meet the pre-supplied lower dose
            else if ( doubleSuppliedLDose > 0 && doubleUnitDose < doubleSuppliedLDose ) {
                if ( intInputType != WEIGHT )
                    intWarningType = WARNING_UNDER_RECOMMENDED;
                else // Weight-based
                    intWarningType = WARNING_UNDER_RECOMMENDED_WEIGHT;
            }
        }

        // The amount to dispense is the unit dose divided by the concentration, so 150 mg at 50
        // per mL gives 3.0. A zero concentration gives an infinite or NaN result, and the override
        // value of -1 gives a negative amount that the override display does not show.
        double doubleDoseToDispense = ObmemexAndroid.roundDecimals(doubleUnitDose / doubleConcentrationValue, 3);
        // Unless a limit clamp already set it, the unit-dose text is the number followed by the
        // unit name and instructions, as in "150.0 mg by mouth".
        if ( strUnitDose == null)
            strUnitDose = doubleUnitDose + " " + strUpperUnitName + " " + strInstructions;

        // Show the results
        if ( isOverride ) {
            updateScreen(strDoseEqn + " " + strInstructions,
                    null,
                    null,
                    intWarningType,
                    null,
                    null);
        } else {
            // Input type 0 never shows the patient row, while other types show the measurement
            // with its lower unit. A range row is passed only when doubleUpperDose is above -1
            // and, for measured types, the two bounds differ; type 0 with a range drops the
            // standard-dose row.
            if ( intInputType == 0 && doubleUpperDose <= -1 ) {
                // The dispense quantity fills the amount-to-give row.
                updateScreen(strDoseEqn + " " + strInstructions,
                        null,
                        strUnitDose,
                        intWarningType,
                        doubleDoseToDispense + " " + strDispenseType,
                        null);
            } else if ( intInputType == 0 && doubleUpperDose > -1 ) {
                updateScreen(null,
                        null,
                        strUnitDose,
                        intWarningType,
                        doubleDoseToDispense + " " + strDispenseType,
                        strDoseRange);
            } else if ( intInputType != 0 && ( doubleUpperDose <= -1 ||
                    dataDosageFormula.resultDoseL == dataDosageFormula.resultDoseU ) ) {
                updateScreen(strDoseEqn + " " + strInstructions,
                        doubleInputMeasureValue + " " + strLowerUnitName,
                        strUnitDose,
                        intWarningType,
                        doubleDoseToDispense + " " + strDispenseType,
                        null);
            } else if ( intInputType != 0 && doubleUpperDose > -1 ) {
                updateScreen(strDoseEqn + " " + strInstructions,
                        doubleInputMeasureValue + " " + strLowerUnitName,
                        strUnitDose,
                        intWarningType,
                        doubleDoseToDispense + " " + strDispenseType,
                        strDoseRange);
            }
        }
    }

    /**
     * Each null argument hides its row and each non-null one shows it with that text; a warning
     * index below 0 makes the warning INVISIBLE rather than GONE, so its space is kept.
     */
    private void updateScreen(String strStandardDose,
                              String strInputValue,
                              String strUnitDose,
                              int intWarningType,
                              String strAmountToGive,
                              String strDoseRange){

        // Standard dose row
        if ( strStandardDose == null ){
            wrapperStandardDose.setVisibility(View.GONE);
        }else{
            wrapperStandardDose.setVisibility(View.VISIBLE);
            textStandardDose.setText(strStandardDose);
        }

        // Patient info row
        if ( strInputValue == null ){
            wrapperPatientInfo.setVisibility(View.GONE);
        }else{
            wrapperPatientInfo.setVisibility(View.VISIBLE);
            // strInputValue only toggles the row: the label comes from INPUT_TYPE_DESCRIPTIONS,
            // and et holds the number itself.
            labelPatientInfo.setText("Patient " + DataDosageInputTypes.INPUT_TYPE_DESCRIPTIONS[intInputType] + ":");
        }

        // Unit dose row
        if ( strUnitDose == null ){
            // The dose entry row is tied to the unit-dose row, so override results also hide the
            // dose field.
            wrapperUnitDose.setVisibility(View.GONE);
            wrapperDosage.setVisibility(View.GONE);
        }else{
            wrapperUnitDose.setVisibility(View.VISIBLE);
            wrapperDosage.setVisibility(View.VISIBLE);
            textUnitDose.setText(strUnitDose);
        }

        // Dosage warning
        if ( intWarningType < 0 ){
            textDosageWarning.setVisibility(View.INVISIBLE);
        }else{
            textDosageWarning.setVisibility(View.VISIBLE);
            textDosageWarning.setText(WARNING_MESSAGES[intWarningType]);
            textDosageWarning.setTextColor(ContextCompat.getColor(con, WARNING_COLORS[intWarningType]));
        }

        // Amount to give row
        if ( strAmountToGive == null ){
            wrapperAmountToGive.setVisibility(View.GONE);
        }else{
            wrapperAmountToGive.setVisibility(View.VISIBLE);
            textAmountToGive.setText(strAmountToGive);
        }

        // Dose range row
        if ( strDoseRange == null ){
            wrapperDoseRange.setVisibility(View.GONE);
        }else{
            wrapperDoseRange.setVisibility(View.VISIBLE);
            textDoseRange.setText(strDoseRange);
        }

    }

    // Get the numeric values from the concentration string
    private double GetConcentrationValue(String concText) {
        // The leading amount ends at the first space, or else at { or [; if none of these is found
        // after position 0, the amount stays 0 and the result is 0.
        double concVol = 0;
        String vol = "";
        int firstSpaceIndex = concText.indexOf(" ");

        // Handle drug concentration
        if ( firstSpaceIndex > 0 ){
            concVol = Double.parseDouble(concText.substring(0, concText.indexOf(" ")));
        }else if ( concText.indexOf("{") > 0 ){
            concVol = Double.parseDouble(concText.substring(0, concText.indexOf("{")));
        }
        else if ( concText.indexOf("[") > 0 ){
            concVol = Double.parseDouble(concText.substring(0, concText.indexOf("[")));
        }

        // Get just the numbers after the slash in the concentration string
        boolean done = false;
        int index = 0;
        int length = 0;
        StringBuilder sb = new StringBuilder();
        int slashIndex = -1;
        // With concDetails empty, the spinner shows comboConc options and the last slash is used;
        // otherwise the first slash. For example, "100 mg/2.5 mL" reads 2.5 and gives 40.
        if ( dataDosageFormula.concDetails.length() <= 0 ){
            slashIndex = concText.lastIndexOf('/');
        }else{
            slashIndex = concText.indexOf("/");
        }
        if ( slashIndex >= 0 ){
            index = slashIndex + 1;
            length = concText.length();
            // Only digits and dots are collected, so "20 mg/mL" leaves vol empty and the amount 20
            // is returned unchanged.
            while ( index < length && done == false ){
                char character = concText.charAt(index);
                if ( Character.isDigit(character) || character == '.' ){
                    sb.append(character);
                }else{
                    done = true;
                }
                index++;
            }
            vol = sb.toString();
        }

        if ( vol.length() > 0 )
            concVol = concVol / Double.parseDouble(vol);
        return concVol;
    }

    // Concentration spinner listener for updating results
    private void concentrationRecalculate(){

        // Selecting the same text again is ignored. Until results have been shown, a change only
        // records the new selection.
        String strDoseNow = spinnerConcentrations.getSelectedItem().toString();
        if ( strLastSelectedConcentration != null &&
                strLastSelectedConcentration.equals(strDoseNow) )
            return;
        strLastSelectedConcentration = strDoseNow;

        if ( displayingEverything )
            displayResults();
    }

    // Recalculate the dose for input weight
    private void dosageRecalculate() {
        // intTextInputStatus works as a small state: 1 moves to 2 after a 500 ms pause on the
        // calling thread, and 2 draws results and returns to DISPLAY_CLEAN. At DISPLAY_CLEAN
        // neither loop runs and nothing is drawn.
        while ( intTextInputStatus == 1 ) {
            intTextInputStatus = 2;
            try {
                Thread.sleep(500);
            } catch (Exception e) {
                Log.e("DosageFragment", e.getMessage());
            }
        }
        while ( intTextInputStatus == 2 ) {
            displayResults();
            if ( intTextInputStatus == 2 )
                intTextInputStatus = DISPLAY_CLEAN;
        }
    }

    // Recalculates after the patient value is entered
    private void recalculateText(String value) {

        // The dose field is enabled before validation, so it becomes editable even when the input
        // is rejected.
        editDosage.setEnabled(true);

        // Check for a valid input
        if ( value.length() < 1 || value.startsWith(".") ){
            wt.setVisibility(View.VISIBLE);
            wt.setVisibility(View.VISIBLE);
            wt.setText("You must input a number");
            wt.setTextColor(ContextCompat.getColor(con, R.color.warning));
            return;
        }

        wt.setVisibility(View.INVISIBLE);

        double temp = Double.parseDouble(value);
        doubleInputMeasureValue = temp;
        optionChanged(value);
        // -1 is the unset marker, and the default is computed only while it still holds; later
        // measurement changes do not alter it.
        if ( doubleDefaultDoseForThisPatient == -1 ) {
            doubleDefaultDoseForThisPatient = ObmemexAndroid.roundDecimals(getDefaultDose(), 3);
        }
        // A supplied lower bound always overwrites the dose field; otherwise a dose the user has
        // edited is kept and only an empty field receives the default.
        if ( doubleSuppliedLDose > 0 ){
            editDosage.setText(Double.valueOf(doubleSuppliedLDose).toString());
        }else if ( editDosage.getText().toString().length() < 1 ){
            editDosage.setText(Double.valueOf(doubleDefaultDoseForThisPatient).toString());
        }
        textDosageUom.setText(strDosageUom);
        displayResults();
    }

    // Get the default dose for this patient
    // Based on input unit value and dose limits
    private double getDefaultDose() {

        // Get the default dose without individual weight modification
        double dose = dataDosageFormula.resultDoseL;
        // A measurement of 0 or less counts as 1, which also keeps the divisions below from
        // dividing by zero.
        double doseCount = doubleInputMeasureValue > 0 ? doubleInputMeasureValue : 1;
        double doseEqn = dataDosageFormula.resultDoseL * doseCount;
        double dose2Eqn = dataDosageFormula.resultDoseL * doseCount;
        double dose2EqnU = dataDosageFormula.resultDoseU * doseCount;

        // Check against max dose
        if ( dataDosageFormula.doseUL > 0 && dose2EqnU > dataDosageFormula.doseUL ) {
            if ( doseEqn > dataDosageFormula.doseUL ) {
                dose = dataDosageFormula.doseUL / doseCount;
            }
        }

        // Lower dose above max
        else if ( dataDosageFormula.doseUL > 0 && dose2Eqn > dataDosageFormula.doseUL ) {
            dose = dataDosageFormula.doseUL / doseCount;
        }

        // Check against min dose
        else if ( dataDosageFormula.doseLL > 0 && dose2Eqn < dataDosageFormula.doseLL ) {
            if ( doseEqn < dataDosageFormula.doseLL ) {
                dose = dataDosageFormula.doseLL / doseCount;
            }
        }

        // Upper dose within max but lower dose above it
        else if ( dataDosageFormula.doseUL > 0 && dose2EqnU < dataDosageFormula.doseUL ) {
            // This branch is reached only when the scaled upper dose stays under doseUL; the inner
            // check then compares the scaled lower dose against the same limit.
            if ( doseEqn > dataDosageFormula.doseUL ) {
                dose = dataDosageFormula.doseUL / doseCount;
            }
        }

        return dose;
    }

    // No view is created here; the dialog is built in frag
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves the fragment without a view of its own; all content lives in the
        // AlertDialog.
        return null;
    }

    // Implementation of the drug dose spinner adapter
    class DoseSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * The adapter is backed by listSpinnerOptions itself, so the list must be filled before
         * the adapter is created.
         */
        DoseSpinnerAdapter(Context context) {
            super(context, R.layout.font_spinner_row, listSpinnerOptions);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A given row view is reused. Each row gets the current DisplayController font size
            // and a transparent background (color 0); drop-down rows come from the resource set in
            // frag.
            if ( convertView == null ){
                LayoutInflater inflater = (LayoutInflater) con
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_spinner_row, null);
            }
            String rowItem = listSpinnerOptions.get(position);
            TextView tv = (TextView) convertView
                    .findViewById(R.id.font_spinner_text);
            tv.setText(rowItem);
            tv.setTextSize(DisplayController.getFontSize());
            tv.setBackgroundColor(0);
            return convertView;
        }
    }
}
