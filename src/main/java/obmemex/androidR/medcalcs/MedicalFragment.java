/*
 * Builds and shows a dialog for one medical calculator, chosen by an id passed in the fragment
 * arguments. parseCalculator streams the downloaded XML file through the inner SAX handler. The
 * handler fills the title, the comments and the input and result vectors, but only while it is
 * inside the calculator element whose id matches. buildCalculatorUI then turns those vectors into
 * table rows of edit boxes, date pickers and spinners, and stores each created view back in its
 * input or result object. Pressing Calculate runs calculate for each result in turn: it
 * substitutes every input's current value into that result's RPN string, evaluates it with
 * PolishCalculator, clamps and converts it, and writes the text. Parsing must finish before the UI
 * is built, and the UI must exist before any calculation, because each step reads fields the
 * earlier one set.
 */
package obmemex.androidR.medcalcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.android.R;
import obmemex.androidR.DisplayController;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexDialogFragment;
import obmemex.androidR.fragments.ObmemexFragment;

/**
 * Dialog fragment whose whole setup happens in frag; the parsed definitions live in the two
 * vectors below, which the parser fills, buildCalculatorUI reads and extends with views, and
 * calculate reads on every Calculate press.
 */
public class MedicalFragment extends ObmemexDialogFragment {

    public AlertDialog errorDialog;

    /**
     * Set at the start of frag; every helper that creates views or reads colours uses it, so none
     * of them may run before frag.
     */
    private Context con;
    /**
     * Comes from the "strCalculatorId" argument; the parser compares it case-insensitively with
     * each calculator element's id attribute, and it is also put into the comment id list.
     */
    private String strCalculatorId = null;
    /**
     * Title, short comment and long comment stay null when their elements are absent, and the
     * matching title and comment views are then skipped.
     */
    private String strTitle = null;
    private String strShortComment = null;
    private String strLongComment = null;

    /**
     * One entry per input element, in document order; buildCalculatorUI and calculate both walk it
     * in that order, so substitutions happen in that order too.
     */
    private Vector<MedcalcInput> vectorMedcalcInput = new Vector<MedcalcInput>();
    /**
     * One entry per result element; Calculate evaluates them in this order and stops at the first
     * one that fails.
     */
    private Vector<MedcalcResult> vectorMedcalcResult = new Vector<MedcalcResult>();

    // Parsing Nodes
    private final int NODE_NAME_TITLE = 0;
    private final int NODE_NAME_INDEXKEYWORD = 1;
    private final int NODE_NAME_SHORTCOMMENT = 2;
    private final int NODE_NAME_LONGCOMMENT = 3;

    private final int NODE_NAME_RESULT = 4;
    private final int NODE_NAME_INPUT = 5;

    /**
     * These four subnodes set the value type of the enclosing input or result.
     */
    private final int SUBNODE_NAME_FLOAT = 6;
    private final int SUBNODE_NAME_INT = 7;
    private final int SUBNODE_NAME_DATE = 8;
    private final int SUBNODE_NAME_ENUM = 9;

    /**
     * These subnodes add units, enum or unit options, lookup intervals and the RPN formula to the
     * current input or result.
     */
    private final int SUBNODE_NAME_STATICUNIT = 10;
    private final int SUBNODE_NAME_DYNAMICUNIT = 11;
    private final int SUBNODE_NAME_OPTION = 12;
    private final int SUBNODE_NAME_LOOKUP = 13;
    private final int SUBNODE_NAME_INTERVAL =14;
    private final int SUBNODE_NAME_RPN = 15;

    /**
     * Each name sits at the position equal to its constant above (title at 0, rpn at 15), because
     * getNodeIndex returns the array position and both handlers switch on that number; adding a
     * node means keeping the array and the constants in step.
     */
    private final String[] strArrayNodeNames = new String[] {
            "title",
            "indexkeyword",
            "shortcomment",
            "longcomment",

            "result",
            "input",

            "float",
            "int",
            "date",
            "enum",

            "staticunit",
            "dynamicunit",
            "option",
            "lookup",
            "interval",
            "rpn"
    };

    // Data types
    private final int TYPE_FLOAT = 0;   // input/result
    /**
     * A value of -1 in intInputType or intResultType means no type element was seen; such an input
     * gets no row and no substitution, and such a result gets no displayed text.
     */
    private final int TYPE_INT = 1;     // input/result
    private final int TYPE_DATE_TIME = 2;   // input/result
    private final int TYPE_ENUM = 3;        // input
    /**
     * Set only on results, by a lookup element; the value is still computed as a number and then
     * mapped to the text of an interval.
     */
    private final int TYPE_LOOKUP = 4;      // result

    /**
     * Root of the calculator layout; kept so dismissCalc can take its window token when hiding the
     * keyboard.
     */
    private View subView;

    /**
     * Builds the dialog in this order: inflate the layout, prepare the buttons, read the id, parse
     * and build the UI, then show. The Calculate handler is attached to the real button after
     * show, because the platform dismisses an AlertDialog after a builder-supplied button listener
     * runs, and the calculator must stay open to display results.
     */
    @Override
    @SuppressLint("InflateParams")
    public void frag(Context con, Activity activity, ObmemexFragment obmemexFragment) {

        this.con = con;

        LayoutInflater mInflater = LayoutInflater.from(this.con);
        subView = mInflater.inflate(R.layout.medical_calculator_layout, null);
        View resultView = mInflater.inflate(R.layout.medical_calculator_result, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.con);
        builder.setView(subView);
        // The empty listener is only needed so the builder creates the positive button; the
        // working handler replaces it after show.
        builder.setPositiveButton("Calculate", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // handled by the button listener set after show()
            }
        })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only hides the soft keyboard; the dialog itself closes through the
                        // default handling of builder buttons, and setCancelable(false) below
                        // keeps back presses and outside touches from closing it.
                        dismissCalc();
                    }
                })
                .setCancelable(false);

        // With no bundle or no "strCalculatorId" key, the id stays null, parsing is skipped and
        // only the error message appears above an empty calculator.
        Bundle extras = getArguments();
        if (extras != null) {
            strCalculatorId = extras.getString("strCalculatorId");
        }

        if (strCalculatorId != null) {
            Log.d("calc", "parse");
            // Must run first: buildCalculatorUI reads the title, comments and vectors that parsing
            // fills.
            parseCalculator();
            Log.d("calc", "build");
            buildCalculatorUI(subView, resultView);
            Log.d("calc", "done");

        } else {
            showError("This calculator is not currently available.", this.con);
        }

        ScrollView lytMainScrollView = (ScrollView) subView.findViewById(R.id.ScrollView);
        // Each touch asks the scroll view for focus, which takes focus away from an edit box;
        // returning false leaves scrolling to the ScrollView, and performClick on ACTION_UP keeps
        // click handling consistent with the custom touch listener.
        lytMainScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                v.requestFocusFromTouch();
                return false;
            }
        });

        AlertDialog dialog = builder.create();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the lower inputs can still
        // be scrolled into view.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        // getButton returns the button only after show, so the styling and the listener have to
        // come after dialog.show().
        Button customCalculate = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        customCalculate.setBackgroundColor(0xFF2AA4CD);
        customCalculate.setTextColor(0xFFffffff);
        customCalculate.setOnClickListener(new Button.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Results are computed in order, and the loop stops at the first calculate that
                // returns false. For example, with three results and an empty required box,
                // calculate(0) reports "... is required" and clears its own text, while results 1
                // and 2 keep whatever they showed before.
                for(int i = 0; i < vectorMedcalcResult.size(); i++)
                    if(calculate(i) == false)
                        break;
            }
        });

        Button customClose = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        customClose.setBackgroundColor(0xFF2AA4CD);
        customClose.setTextColor(0xFFffffff);
    }

    /**
     * Hides the soft keyboard for the calculator's window; any exception, such as getActivity
     * returning null after the fragment is detached, is swallowed so closing does not throw.
     */
    private void dismissCalc() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(subView.getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Linear search using exact, case-sensitive equals; the first match wins and -1 is returned
     * when nothing matches. For example, "rpn" gives 15 and "Rpn" gives -1, which the handlers
     * treat in their default branch.
     */
    private int getNodeIndex(String nodeName, String[] nodeArray) {
        int index = -1;
        int arraySize = nodeArray.length;
        for (int i = 0; i < arraySize; i++) {
            if (nodeName.equals(nodeArray[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returning null gives the fragment no view of its own; all content appears in the AlertDialog
     * created in frag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * A null text creates nothing and returns null, but an empty string still creates a view;
     * buildCalculatorUI relies on this to make the empty result text views it fills later.
     */
    private TextView addTextView(ViewGroup viewGroup, String text) {
        if (text != null) {
            TextView textView = new TextView(this.con);
            textView.setText(text);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(10, 0, 0, 0);
            textView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
            viewGroup.addView(textView);
            return textView;
        } else {
            return null;
        }
    }

    /**
     * Same as addTextView but centred; used for the short and long comments, and an absent comment
     * is skipped.
     */
    private TextView addTitleView(ViewGroup viewGroup, String text) {
        if (text != null) {
            TextView textView = new TextView(this.con);
            textView.setText(text);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setPadding(10, 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
            viewGroup.addView(textView);
            return textView;
        } else {
            return null;
        }
    }

    /**
     * Unlike the ViewGroup overload, an empty string also returns null, so callers that chain
     * calls onto the result must pass non-empty text, as the static-unit branches do after their
     * length check.
     */
    private TextView addTextView(TableRow tableRow, String text) {
        if (text != null && text.length() > 0) {
            TextView textView = new TextView(this.con);
            textView.setText(text);
            textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            textView.setTextSize(DisplayController.getFontSize());
            textView.setPadding(10, 0, 0, 0);
            textView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
            tableRow.addView(textView);
            return textView;
        } else {
            return null;
        }
    }

    /**
     * MATCH_PARENT with weight 1 lets the title span the row, so the centre gravity actually
     * centres it.
     */
    private TextView addTitleView(TableRow tableRow, String text) {
        if (text != null && text.length() > 0) {
            TextView textView = new TextView(this.con);
            textView.setText(text);
            textView.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f));
            textView.setTextSize(DisplayController.getFontSize());
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
            tableRow.addView(textView);
            return textView;
        } else {
            return null;
        }
    }

    /**
     * The default is filled in only when it is zero or more, because -1 means "no default"; so 70
     * shows as "70.0", and no negative default is ever prefilled. The number class without the
     * signed flag gives a keyboard with digits and a decimal point.
     */
    private EditText addFloatEditView(final TableRow tableRow, double startValue) {
        EditText editText = new EditText(this.con);
        editText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        editText.setTextSize(DisplayController.getFontSize());
        int maxCharLength = 5;
        editText.setEms(maxCharLength);
        if (startValue >= 0) {
            editText.setText(Double.valueOf(startValue).toString());
        }
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        tableRow.addView(editText);
        return editText;
    }

    /**
     * The default is filled in unless it is exactly -1; no input type is set here, so the box
     * keeps the standard text keyboard.
     */
    private EditText addIntEditView(final TableRow tableRow, int startValue) {
        EditText editText = new EditText(this.con);
        editText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        int maxCharLength = 5;
        editText.setEms(maxCharLength);
        editText.setTextSize(DisplayController.getFontSize());
        if (startValue != -1) {
            editText.setText(Integer.valueOf(startValue).toString());
        }
        tableRow.addView(editText);
        return editText;
    }

    /**
     * The adapter displays LabelValue.toString, which is the label; calculate later reads the
     * value by the selected position. A defaultIndex of -1 leaves the first item selected.
     */
    private Spinner addSpinner(final TableRow tableRow, Vector<LabelValue> vector, int defaultIndex) {
        Spinner newSpinner = new Spinner(this.con);
        newSpinner.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        ArrayAdapter<LabelValue> an_adapter = new ArrayAdapter<LabelValue>(this.con, R.layout.custom_spinner_item, vector);
        an_adapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        newSpinner.setAdapter(an_adapter);
        if (defaultIndex != -1) {
            newSpinner.setSelection(defaultIndex);
        }
        tableRow.addView(newSpinner);
        return newSpinner;
    }

    /**
     * Used for result unit spinners in a horizontal line; it uses the platform spinner item
     * layouts instead of the custom ones.
     */
    private Spinner addSpinner(ViewGroup viewGroup, Vector<LabelValue> vector, int defaultIndex) {
        Spinner newSpinner = new Spinner(this.con);
        newSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ArrayAdapter<LabelValue> an_adapter = new ArrayAdapter<LabelValue>(this.con,
                android.R.layout.simple_spinner_item, vector);
        an_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        newSpinner.setAdapter(an_adapter);
        if (defaultIndex != -1) {
            newSpinner.setSelection(defaultIndex);
        }
        viewGroup.addView(newSpinner);
        return newSpinner;
    }

    /**
     * Starts at the current date; on non-tablet devices the calendar view is hidden so only the
     * compact pickers show.
     */
    private DatePicker addDatePicker(final TableRow tableRow) {
        DatePicker newDatePicker = new DatePicker(this.con);
        Calendar c = Calendar.getInstance();
        newDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), dateSetListener);
        newDatePicker.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        if (ObmemexAndroid.isTablet == false) {
            newDatePicker.setCalendarViewShown(false);
        }
        tableRow.addView(newDatePicker);
        return newDatePicker;
    }

    /**
     * Does nothing: calculate reads the year, month and day directly from the picker, so changes
     * need no tracking.
     */
    private DatePicker.OnDateChangedListener dateSetListener = new DatePicker.OnDateChangedListener() {
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        }
    };

    private void addResultView(ViewGroup viewGroup, String label) {
        TextView labelTextView = new TextView(this.con);
        labelTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelTextView.setTextSize(DisplayController.getFontSize());
        labelTextView.setText(label);
        labelTextView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
        viewGroup.addView(labelTextView);
    }

    /**
     * Holds one result line: label, value text and an optional unit spinner side by side.
     */
    private LinearLayout getHorizontalLinearLayout() {
        LinearLayout newLinearLayout = new LinearLayout(this.con);
        newLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return newLinearLayout;
    }

    /**
     * Stacks the short and long comment views beneath the first result.
     */
    private LinearLayout getVerticalLinearLayout() {
        LinearLayout newLinearLayout = new LinearLayout(this.con);
        newLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newLinearLayout.setOrientation(LinearLayout.VERTICAL);
        return newLinearLayout;
    }

    /**
     * Every generated row gets a fixed height of 50 in its layout params and uses the root view's
     * context rather than con.
     */
    private TableRow getNewTableRow(View rootView) {
        int rowHeight = 50;
        TableRow newTableRow = new TableRow(rootView.getContext());
        newTableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, rowHeight));
        return newTableRow;
    }

    /**
     * The inflated row supplies the enum_row_label, enum_row_spinner and enum_row_unit views that
     * populateEnumTableRow fills.
     */
    private TableRow getEnumTableRow() {
        LayoutInflater layoutInflater = (LayoutInflater) this.con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TableRow enumTableRow = (TableRow) layoutInflater.inflate(R.layout.enum_table_row_doublerow, null);
        return enumTableRow;
    }

    // Builds the calculator UI from the vectors filled by the XML parsing
    private void buildCalculatorUI(View calculatorView, View resultView) {
        // The first row holds the title at the font size plus 4; then each input adds a label row
        // and a control row, except enum inputs, which use one inflated row.
        TableRow tableRow;

        LinearLayout resultLinearLayout = (LinearLayout) calculatorView.findViewById(R.id.results);
        TableLayout lytCalcTableLayout = (TableLayout) calculatorView.findViewById(R.id.calc_layout);

        tableRow = getNewTableRow(calculatorView);
        TextView titleTextView = addTitleView(tableRow, strTitle);
        if (titleTextView != null) {
            titleTextView.setTextSize(DisplayController.getFontSize() + 4);
        }
        lytCalcTableLayout.addView(tableRow);
        int inputMax = vectorMedcalcInput.size();

        // Inputs whose type is still -1 match no case, so they get no row and their viewInput
        // stays null; calculate then skips them without an error.
        for (int i = 0; i < inputMax; i++) {
            MedcalcInput curInput = vectorMedcalcInput.get(i);
            switch (curInput.intInputType) {
                case TYPE_FLOAT:
                    tableRow = getNewTableRow(calculatorView);
                    addTextView(tableRow, curInput.strName);
                    lytCalcTableLayout.addView(tableRow);

                    tableRow = getNewTableRow(calculatorView);
                    // The control is stored in viewInput so calculate can read it; a non-empty
                    // static unit wins over a dynamic unit spinner when both are present.
                    curInput.viewInput = addFloatEditView(tableRow, curInput.doubleDefaultValue);
                    if (curInput.strStaticUnit.length() > 0) {
                        addTextView(tableRow, curInput.strStaticUnit).setPadding(10, 0, 0, 0);
                    } else if (curInput.intDynamicUnitDefault != -1) {
                        curInput.spinnerDynamicUnit = addSpinner(tableRow, curInput.vectorDynamicUnit, curInput.intDynamicUnitDefault);
                    }
                    lytCalcTableLayout.addView(tableRow);
                    break;
                case TYPE_INT:
                    tableRow = getNewTableRow(calculatorView);
                    addTextView(tableRow, curInput.strName);
                    lytCalcTableLayout.addView(tableRow);

                    tableRow = getNewTableRow(calculatorView);
                    // The cast drops the fraction, so a default of 2.9 prefills "2", while -1
                    // leaves the box empty.
                    curInput.viewInput = addIntEditView(tableRow, (int) curInput.doubleDefaultValue);
                    if (curInput.strStaticUnit.length() > 0) {
                        addTextView(tableRow, curInput.strStaticUnit).setPadding(10, 0, 0, 0);
                    } else if (curInput.intDynamicUnitDefault >= 0) {
                        curInput.spinnerDynamicUnit = addSpinner(tableRow, curInput.vectorDynamicUnit, curInput.intDynamicUnitDefault);
                    }
                    lytCalcTableLayout.addView(tableRow);
                    break;
                case TYPE_DATE_TIME:
                    tableRow = getNewTableRow(calculatorView);
                    addTextView(tableRow, curInput.strName).setPadding(0, 10, 0, 0);
                    lytCalcTableLayout.addView(tableRow);

                    tableRow = getNewTableRow(calculatorView);
                    curInput.viewInput = addDatePicker(tableRow);
                    if (curInput.strStaticUnit.length() > 0) {
                        addTextView(tableRow, curInput.strStaticUnit).setPadding(10, 0, 0, 0);
                    } else if (curInput.intDynamicUnitDefault >= 0) {
                        curInput.spinnerDynamicUnit = addSpinner(tableRow, curInput.vectorDynamicUnit, curInput.intDynamicUnitDefault);
                    }
                    lytCalcTableLayout.addView(tableRow);
                    break;
                case TYPE_ENUM:
                    // The inflated row is checked for its spinner; if the spinner is found,
                    // populateEnumTableRow fills it, otherwise a label, spinner and unit are added
                    // straight into the row, with an empty unit producing no view.
                    tableRow = getEnumTableRow();
                    if(tableRow.findViewById(R.id.enum_row_spinner) != null) {
                        tableRow = populateEnumTableRow(tableRow, curInput);
                    } else {
                        Log.e("buildCalculatorUI()", "Enum row not generated correctly for: " + strTitle);
                        addTextView(tableRow, curInput.strName);
                        curInput.viewInput = addSpinner(tableRow, curInput.vectorEnum, (int)curInput.doubleDefaultValue);
                        addTextView(tableRow, curInput.strStaticUnit);
                    }
                    lytCalcTableLayout.addView(tableRow);
                    break;
            }
        }

        // Each result line gets a label, an empty value view in the pending colour, and an
        // optional unit spinner when a dynamic default was parsed.
        int resultMax = vectorMedcalcResult.size();
        MedcalcResult curResult;
        for (int i = 0; i < resultMax; i++) {
            curResult = vectorMedcalcResult.get(i);

            LinearLayout lytResultLineLayout = getHorizontalLinearLayout();
            addResultView(lytResultLineLayout, curResult.strName);
            // The ViewGroup overload still creates a view for "", so textViewResult is set for
            // every result built here.
            curResult.textViewResult = addTextView(lytResultLineLayout, "");
            curResult.textViewResult.setTextColor(ContextCompat.getColor(this.con, R.color.pending));
            curResult.textViewResult.setTextSize(DisplayController.getFontSize() + 2);
            curResult.textViewResult.setPadding(10, 0, 5, 0);
            if (curResult.intDynamicUnitDefault != -1) {
                curResult.spinnerDynamicUnit = addSpinner(lytResultLineLayout, curResult.vectorDynamicUnit, curResult.intDynamicUnitDefault);
            }
            resultLinearLayout.addView(lytResultLineLayout);

            // Only after the first result line are the short and long comments inserted, so they
            // appear between the first and second results.
            if (i == 0) {
                LinearLayout lytCommentLinearLayout = getVerticalLinearLayout();
                addTitleView(lytCommentLinearLayout, strShortComment);
                addTitleView(lytCommentLinearLayout, strLongComment);
                resultLinearLayout.addView(lytCommentLinearLayout);
            }
        }
    }

    /**
     * Fills the inflated row and registers its spinner as viewInput. The default option index
     * comes from doubleDefaultValue cast to int, and -1 keeps the first option. The unit view is
     * changed only when a non-empty static unit exists; otherwise it keeps the text from its
     * layout.
     */
    private TableRow populateEnumTableRow(TableRow enumTableRow, MedcalcInput medcalcInput) {

        TextView labelView = (TextView)enumTableRow.findViewById(R.id.enum_row_label);
        labelView.setText(medcalcInput.strName);
        labelView.setTextSize(DisplayController.getFontSize());
        labelView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
        labelView.setPadding(10, 0, 0, 0);

        Spinner newSpinner = (Spinner)enumTableRow.findViewById(R.id.enum_row_spinner);
        ArrayAdapter<LabelValue> spinnerAdapter = new ArrayAdapter<LabelValue>(this.con, android.R.layout.simple_spinner_item, medcalcInput.vectorEnum);
        spinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        newSpinner.setAdapter(spinnerAdapter);
        int defaultValue = (int)medcalcInput.doubleDefaultValue;
        if(defaultValue != -1) {
            newSpinner.setSelection(defaultValue);
        }
        medcalcInput.viewInput = newSpinner;

        if(medcalcInput.strStaticUnit != null && medcalcInput.strStaticUnit.length() > 0) {
            TextView unitView = (TextView)enumTableRow.findViewById(R.id.enum_row_unit);
            unitView.setText(medcalcInput.strStaticUnit);
            unitView.setTextSize(DisplayController.getFontSize());
            unitView.setTextColor(ContextCompat.getColor(this.con, R.color.standard));
        }

        return enumTableRow;
    }

    /**
     * Returns the value of the first interval whose closed range [min, max] contains the number,
     * or "Unknown" when none does. For example, with intervals [0, 18.5] "Low" and [18.5, 25]
     * "Normal", 18.5 gives "Low" because the first match wins; a missing min or max stays -1.
     */
    private String getIntervalString(double dblSourceValue, Vector<MedcalcResultInterval> interval) {
        String intervalValue = "Unknown";
        int intervalMax = interval.size();
        for (int i = 0; i < intervalMax; i++) {
            MedcalcResultInterval curInterval = interval.get(i);
            if (dblSourceValue >= curInterval.doubleMin && dblSourceValue <= curInterval.doubleMax) {
                intervalValue = curInterval.strValue;
                break;
            }
        }
        return intervalValue;
    }

    /**
     * Returns false when an input is invalid or evaluation throws, which stops the Calculate loop.
     * It first builds a substituted formula and collects every input error, then evaluates, clamps
     * and converts the number, and finally formats it by result type into textViewResult.
     */
    private boolean calculate(int index) {

        Vector<String> allErrors = new Vector<String>();

        MedcalcInput curInput;
        MedcalcResult curResult;
        PolishCalculator pCalc;

        curResult = vectorMedcalcResult.get(index);
        // Works on a local copy; because String.replace returns a new string, the result's stored
        // template is unchanged for the next press.
        String strRpn = curResult.strRpn;
        double dblResult = -1;
        String strResult = null;
        boolean containsDate = false;

        int inputCount = vectorMedcalcInput.size();
        // Each replace swaps every literal occurrence of the input's var text wherever it appears
        // in the formula, in input order.
        for (int i = 0; i < inputCount; i++) {
            curInput = vectorMedcalcInput.get(i);
            switch (curInput.intInputType) {
                case TYPE_FLOAT:
                case TYPE_INT:
                    EditText valueEditView = (EditText) curInput.viewInput;
                    if (valueEditView != null) {
                        String valueBox = valueEditView.getText().toString();
                        if (valueBox.length() > 0) {
                            double defaultDirtyNumber;
                            try {
                                defaultDirtyNumber = Double.parseDouble(valueBox);
                                if (curInput.spinnerDynamicUnit != null) {
                                    int selIndex = curInput.spinnerDynamicUnit.getSelectedItemPosition();
                                    // The entered value is divided by the selected unit option's
                                    // value to reach the formula's unit; for example, an entry of
                                    // 2500 with an option value of 1000 becomes 2.5. The min and
                                    // max checks below therefore use converted values, and -1
                                    // means a limit is absent.
                                    double multiplier = Double.parseDouble(curInput.vectorDynamicUnit.get(selIndex).strValue);
                                    defaultDirtyNumber = defaultDirtyNumber / multiplier;
                                }

                                if (curInput.doubleMinValue != -1 && defaultDirtyNumber < curInput.doubleMinValue) {
                                    allErrors.add(curInput.strName + " must be at least " + curInput.doubleMinValue);
                                }
                                if (curInput.doubleMaxValue != -1 && defaultDirtyNumber > curInput.doubleMaxValue) {
                                    allErrors.add(curInput.strName + " must not be greater than " + curInput.doubleMaxValue);
                                }
                                // Double.toString gives forms like "2.5" or "70.0", and scientific
                                // notation such as "1.0E-4" for very small or large values.
                                strRpn = strRpn.replace(curInput.strVar, Double.valueOf(defaultDirtyNumber).toString());
                            } catch (Exception e) {
                                // Catches an unparsable entry or unit value and records it as an
                                // invalid number without stopping the loop.
                                allErrors.add(curInput.strName + " contains an invalid number");
                            }

                        } else {
                            // An empty box is an error; inputs whose viewInput is null add neither
                            // an error nor a substitution.
                            allErrors.add(curInput.strName + " is required");
                        }
                    }
                    break;
                case TYPE_DATE_TIME:
                    // Any date input, even one without a picker, switches the whole formula to
                    // EvaluateDate below.
                    containsDate = true;
                    DatePicker datePickerView = (DatePicker) curInput.viewInput;
                    if (datePickerView != null) {
                        int month = datePickerView.getMonth() + 1; // java months start at 0
                        int day = datePickerView.getDayOfMonth();
                        int year = datePickerView.getYear();
                        // The date is written as month/day/year without zero padding; getMonth
                        // counts from 0, hence the +1.
                        String date = month + "/" + day + "/" + year;
                        strRpn = strRpn.replace(curInput.strVar, date);
                    }
                    break;
                case TYPE_ENUM:
                    Spinner spinnerView = (Spinner) curInput.viewInput;
                    if (spinnerView != null) {
                        int spinnerIndex = spinnerView.getSelectedItemPosition();
                        LabelValue rawValue = curInput.vectorEnum.get(spinnerIndex);
                        // The selected option's value string is substituted, not the label shown
                        // in the spinner.
                        strRpn = strRpn.replace(curInput.strVar, rawValue.strValue);
                    }
                    break;
            }
        }

        // Every input is checked, but only the first message is shown, and this result's text is
        // cleared so no stale value stays visible.
        if (allErrors.size() > 0) {
            showError(allErrors.get(0), this.con);
            if(curResult.textViewResult != null) {
                curResult.textViewResult.setText("");
            }
            return false;
        }

        try {
            pCalc = new PolishCalculator();
            // With a date input, EvaluateDate returns a string; a date result shows it as is,
            // while other result types parse it as a number. Without a date input, Evaluate
            // returns the number directly.
            if (containsDate) {
                strResult = pCalc.EvaluateDate(strRpn);
            }
            if (curResult.intResultType != TYPE_DATE_TIME) {
                if (containsDate) {
                    dblResult = Double.parseDouble(strResult);
                } else {
                    dblResult = pCalc.Evaluate(strRpn);
                }

                // Clamping treats -1 as "no limit": with min 0, a computed -3 shows a notice and
                // becomes 0; the notice appears before the value is displayed.
                if (curResult.doubleMinValue != -1 && dblResult < curResult.doubleMinValue) {
                    showError("The calculated result is lower than than the minimum.  Using minimum value instead.", this.con);
                    dblResult = curResult.doubleMinValue;
                }
                if (curResult.doubleMaxValue != -1 && dblResult > curResult.doubleMaxValue) {
                    showError("The calculated result is greater than than the maximum.  Using maximum value instead.", this.con);
                    dblResult = curResult.doubleMaxValue;
                }
            }
        } catch (Exception e) {
            showError("We're sorry, an internal error has occured.", this.con);
            return false;
        }

        if (curResult.textViewResult != null) {
            switch (curResult.intResultType) {
                case TYPE_FLOAT:
                    String strDisplayResult;
                    // Result conversion multiplies by the selected option, the inverse of the
                    // input division; a base value of 2.5 with option 1000 shows 2500.
                    if (curResult.spinnerDynamicUnit != null) {
                        int selIndex = curResult.spinnerDynamicUnit.getSelectedItemPosition();
                        double multiplier = Double.parseDouble(curResult.vectorDynamicUnit.get(selIndex).strValue);
                        dblResult = dblResult * multiplier;
                    }
                    // A positive sigdigits rounds to that many places; otherwise values above
                    // 0.001 round to 3 places, while zero, negative and tiny values are shown
                    // unrounded, so -2.345678 stays unrounded.
                    if (curResult.intSigdigits > 0) {
                        strDisplayResult = Double.valueOf(ObmemexAndroid.roundDecimals(dblResult, curResult.intSigdigits)).toString();
                    } else if (dblResult > 0.001) {
                        strDisplayResult = Double.valueOf(ObmemexAndroid.roundDecimals(dblResult, 3)).toString();
                    } else {
                        strDisplayResult = Double.valueOf(dblResult).toString();
                    }
                    curResult.textViewResult.setText(strDisplayResult + " " + curResult.strStaticUnit);
                    break;
                case TYPE_INT:
                    if (curResult.spinnerDynamicUnit != null) {
                        int selIndex = curResult.spinnerDynamicUnit.getSelectedItemPosition();
                        double multiplier = Double.parseDouble(curResult.vectorDynamicUnit.get(selIndex).strValue);
                        dblResult = dblResult * multiplier;
                    }
                    // The int cast truncates toward zero, so 7.9 shows 7 and -7.9 shows -7.
                    curResult.textViewResult.setText(Integer.valueOf((int) dblResult).toString()
                            + " "
                            + curResult.strStaticUnit);
                    break;
                case TYPE_DATE_TIME:
                    // strResult is set only when a date input exists; without one, a date result
                    // leaves its text unchanged.
                    if (strResult != null) {
                        curResult.textViewResult.setText(strResult + " "
                                + curResult.strStaticUnit);
                    }
                    break;
                // The clamped number is mapped to its interval text; no unit multiplier is applied
                // to lookup results, and a result with type -1 matches no case and keeps its text
                // while still returning true.
                case TYPE_LOOKUP:
                    curResult.textViewResult.setText(getIntervalString(dblResult, curResult.vectorLookup)
                            + " "
                            + curResult.strStaticUnit);
                    break;
            }
        }
        return true;
    }

    /**
     * Reads the whole downloaded file. The external-entity features are turned off when the parser
     * supports them, and a refusal is ignored. Any I/O or parse error, including a bad number in
     * an attribute, is swallowed, so the vectors keep whatever was added before the failure,
     * possibly nothing, and the UI shows just that.
     */
    private void parseCalculator() {
        SAXParserFactory parserFactory = SAXParserFactory
                .newInstance();
        try {
            // Do not resolve external entities from the downloaded file
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ex) {
        }
        try {
            // Buffered with a 50000-byte buffer around the downloaded calculator file.
            BufferedInputStream bis = new BufferedInputStream(
                    new FileInputStream(ObmemexAndroid.MEDCALC_DOWNLOAD_FILE), 50000);
            SAXParser saxParser = parserFactory.newSAXParser();
            saxParser.parse(bis, new MedCalcXmlHandler());
        } catch (Exception ex) {
        }

        // When comments are on, the comment lists are reset to this calculator's id and its title,
        // if one was parsed.
        if (ObmemexAndroid.commentsEnabled) {
            ObmemexAndroid.commentLastUsed = "MedicalCalc";
            ObmemexAndroid.commentIDs.clear();
            ObmemexAndroid.commentNames.clear();
            ObmemexAndroid.commentIDs.add(strCalculatorId);
            if (strTitle != null) {
                ObmemexAndroid.commentNames.add(strTitle);
            }
        }
    }


    /**
     * SAX state machine: isThisTheNode is true from the matching calculator start tag to the next
     * calculator end tag, and intCurrentParseType routes subnodes to the input or result under
     * construction. oInput and oResult are created at their start tags and appended to the outer
     * vectors at their end tags.
     */
    class MedCalcXmlHandler extends DefaultHandler {

        /**
         * Everything outside the matching calculator element is ignored, so other calculators in
         * the same file never reach the vectors.
         */
        private boolean isThisTheNode = false;

        private final int MEDCALC_PARSE_UNKNOWN = 0;
        private final int MEDCALC_PARSE_INPUT = 1;
        private final int MEDCALC_PARSE_RESULT = 2;

        /**
         * Keeps its last value after an input or result closes; it changes only when the next
         * input or result starts.
         */
        private int intCurrentParseType = MEDCALC_PARSE_UNKNOWN;
        /**
         * Cleared at every start and end tag inside the calculator, so it holds only the text
         * since the latest tag; for title, comments, staticunit and rpn this is their own text,
         * provided they have no child elements.
         */
        private StringBuilder mStringBuilder = new StringBuilder();

        private MedcalcInput oInput = null;
        private MedcalcResult oResult = null;

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // One text node may arrive in several chunks, so the chunks are appended rather than
            // assigned.
            if (isThisTheNode) {
                mStringBuilder.append(ch, start, length);
            }
        }

        @Override
        public void startElement(String namespaceURL, String localName, String qName,
                                 Attributes attr) {
            String strAttribute;
            int nodeIndex;

            if (localName.equals("calculator")) {
                strAttribute = attr.getValue("id");
                // Both sides are lowercased before comparing, so "ABC" matches "abc";
                // strCalculatorId is non-null here because parsing runs only after that check in
                // frag.
                if (strAttribute != null && strAttribute.toLowerCase(Locale.getDefault()).equals(strCalculatorId.toLowerCase())) {
                    isThisTheNode = true;
                }
            }

            // The matching calculator start tag itself also passes through this switch; it has
            // index -1 and is excluded from logging in the default branch.
            if (isThisTheNode) {
                mStringBuilder.setLength(0);
                nodeIndex = getNodeIndex(localName, strArrayNodeNames);
                switch (nodeIndex) {
                    case NODE_NAME_RESULT:
                        intCurrentParseType = MEDCALC_PARSE_RESULT;
                        // A new result starts here; later subnodes attach to it until its end tag,
                        // and the name attribute is optional.
                        oResult = new MedcalcResult();
                        strAttribute = attr.getValue("name");
                        if (strAttribute != null) {
                            oResult.strName = strAttribute;
                        }
                        break;
                    case NODE_NAME_INPUT:
                        intCurrentParseType = MEDCALC_PARSE_INPUT;
                        oInput = new MedcalcInput();
                        strAttribute = attr.getValue("name");
                        if (strAttribute != null) {
                            oInput.strName = strAttribute;
                        }
                        strAttribute = attr.getValue("var");
                        if (strAttribute != null) {
                            oInput.strVar = strAttribute;
                        }
                        break;
                    case SUBNODE_NAME_STATICUNIT:
                        // nothing to do
                        break;
                    case SUBNODE_NAME_DYNAMICUNIT:
                        // The default attribute is a 0-based option index, and its presence is
                        // what makes later option elements be kept as units; a dynamicunit without
                        // a default drops its options and gets no spinner.
                        strAttribute = attr.getValue("default");
                        if (strAttribute != null) {
                            if (intCurrentParseType == MEDCALC_PARSE_INPUT) {
                                oInput.intDynamicUnitDefault = Integer.parseInt(strAttribute);
                            } else if (intCurrentParseType == MEDCALC_PARSE_RESULT) {
                                oResult.intDynamicUnitDefault = Integer.parseInt(strAttribute);
                            }
                        }
                        break;
                    case SUBNODE_NAME_OPTION:
                        // Both value and label are required; they go to the enum list for enum
                        // inputs, otherwise to the unit list once a dynamic default was set, so
                        // the enum or dynamicunit element must come before its options.
                        String strValue = attr.getValue("value");
                        String strLabel = attr.getValue("label");
                        if (strValue != null && strLabel != null) {
                            if (intCurrentParseType == MEDCALC_PARSE_INPUT) {
                                if (oInput.intInputType == TYPE_ENUM) {
                                    oInput.vectorEnum.add(new LabelValue(strLabel, strValue));
                                } else if(oInput.intDynamicUnitDefault != -1)  {
                                    oInput.vectorDynamicUnit.add(new LabelValue(strLabel, strValue));
                                }
                            } else if (intCurrentParseType == MEDCALC_PARSE_RESULT && oResult.intDynamicUnitDefault != -1) {
                                oResult.vectorDynamicUnit.add(new LabelValue(strLabel, strValue));
                            }
                        }
                        break;
                    case SUBNODE_NAME_LOOKUP:
                        // Marks the result as a lookup; if a later float or int element appears in
                        // the same result, it overwrites the type, since the last type element
                        // wins.
                        oResult.intResultType = TYPE_LOOKUP;
                        break;
                    case SUBNODE_NAME_INTERVAL:
                        // Each interval is appended in document order, which is the order
                        // getIntervalString tests them; a missing min or max stays -1.
                        MedcalcResultInterval oInterval = new MedcalcResultInterval();
                        strAttribute = attr.getValue("min");
                        if (strAttribute != null) {
                            oInterval.doubleMin = Double.parseDouble(strAttribute);
                        }
                        strAttribute = attr.getValue("max");
                        if (strAttribute != null) {
                            oInterval.doubleMax = Double.parseDouble(strAttribute);
                        }
                        strAttribute = attr.getValue("value");
                        if (strAttribute != null) {
                            oInterval.strValue = strAttribute;
                        }
                        oResult.vectorLookup.add(oInterval);
                        break;
                    case SUBNODE_NAME_RPN:
                        // nothing to do
                        break;
                    case SUBNODE_NAME_FLOAT:
                        // For inputs, min, max and default are parsed as doubles; a malformed
                        // number throws out of the handler, which ends the whole parse.
                        if (intCurrentParseType == MEDCALC_PARSE_INPUT) {
                            oInput.intInputType = TYPE_FLOAT;
                            strAttribute = attr.getValue("min");
                            if (strAttribute != null) {
                                oInput.doubleMinValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("max");
                            if (strAttribute != null) {
                                oInput.doubleMaxValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("default");
                            if (strAttribute != null) {
                                oInput.doubleDefaultValue = Double.parseDouble(strAttribute);
                            }
                            String strSigdigitsValue = attr.getValue("sigdigits");
                        } else if (intCurrentParseType == MEDCALC_PARSE_RESULT) {
                            // For results, min, max and sigdigits are kept; sigdigits must be an
                            // integer string.
                            oResult.intResultType = TYPE_FLOAT;
                            strAttribute = attr.getValue("min");
                            if (strAttribute != null) {
                                oResult.doubleMinValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("max");
                            if (strAttribute != null) {
                                oResult.doubleMaxValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("default");
                            strAttribute = attr.getValue("sigdigits");
                            if (strAttribute != null) {
                                oResult.intSigdigits = Integer.parseInt(strAttribute);
                            }
                        }
                        break;
                    case SUBNODE_NAME_INT:
                        if (intCurrentParseType == MEDCALC_PARSE_INPUT) {
                            oInput.intInputType = TYPE_INT;
                            strAttribute = attr.getValue("min");
                            if (strAttribute != null) {
                                oInput.doubleMinValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("max");
                            if (strAttribute != null) {
                                oInput.doubleMaxValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("default");
                            if (strAttribute != null) {
                                oInput.doubleDefaultValue = Double.parseDouble(strAttribute);
                            }
                            String strSigdigitsValue = attr.getValue("sigdigits");
                        } else if (intCurrentParseType == MEDCALC_PARSE_RESULT) {
                            oResult.intResultType = TYPE_INT;
                            strAttribute = attr.getValue("min");
                            if (strAttribute != null) {
                                oResult.doubleMinValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("max");
                            if (strAttribute != null) {
                                oResult.doubleMaxValue = Double.parseDouble(strAttribute);
                            }
                            strAttribute = attr.getValue("default");
                            strAttribute = attr.getValue("sigdigits");
                            if (strAttribute != null) {
                                oResult.intSigdigits = Integer.parseInt(strAttribute);
                            }
                        }
                        break;
                    case SUBNODE_NAME_DATE:
                        if (intCurrentParseType == MEDCALC_PARSE_INPUT) {
                            oInput.intInputType = TYPE_DATE_TIME;
                        } else if (intCurrentParseType == MEDCALC_PARSE_RESULT) {
                            oResult.intResultType = TYPE_DATE_TIME;
                        }
                        break;
                    case SUBNODE_NAME_ENUM:
                        // The default is an option index stored as a double and cast to int when
                        // the spinner is built.
                        oInput.intInputType = TYPE_ENUM;
                        strAttribute = attr.getValue("default");
                        if (strAttribute != null) {
                            oInput.doubleDefaultValue = Double.parseDouble(strAttribute);
                        }
                        break;
                    case NODE_NAME_INDEXKEYWORD:
                        // currently not used
                        break;
                    case NODE_NAME_LONGCOMMENT:
                    case NODE_NAME_SHORTCOMMENT:
                    case NODE_NAME_TITLE:
                        // nothing to do
                        break;
                    // Unrecognised names are logged, but the calculator element is skipped.
                    default:
                        if (!localName.equals("calculator")) {
                            ObmemexAndroid.logManager.add(
                                    "MedicalCalculator",
                                    "Unhandled Node: '" + localName + "' Encountered");
                        }
                }
            }
        }

        @Override
        public void endElement(String namespaceURL, String localName, String qName)
                throws SAXException {

            int nodeIndex;
            if (isThisTheNode) {
                nodeIndex = getNodeIndex(localName, strArrayNodeNames);
                switch (nodeIndex) {
                    // The result is added once at its end tag and the reference is cleared, so a
                    // stray extra end tag adds nothing.
                    case NODE_NAME_RESULT:
                        if (oResult != null) {
                            vectorMedcalcResult.add(oResult);
                            oResult = null;
                        }
                        break;
                    case NODE_NAME_INPUT:
                        if (oInput != null) {
                            vectorMedcalcInput.add(oInput);
                            oInput = null;
                        }
                        break;
                    case NODE_NAME_TITLE:
                        // The title, comments, staticunit and rpn take the buffered text verbatim,
                        // including surrounding whitespace.
                        strTitle = mStringBuilder.toString();
                        break;
                    case NODE_NAME_INDEXKEYWORD:
                        // currently unused
                        break;
                    case NODE_NAME_SHORTCOMMENT:
                        strShortComment = mStringBuilder.toString();
                        break;
                    case NODE_NAME_LONGCOMMENT:
                        strLongComment = mStringBuilder.toString();
                        break;
                    case SUBNODE_NAME_STATICUNIT:
                        if (intCurrentParseType == MEDCALC_PARSE_INPUT) {
                            oInput.strStaticUnit = mStringBuilder.toString();
                        } else if (intCurrentParseType == MEDCALC_PARSE_RESULT) {
                            oResult.strStaticUnit = mStringBuilder.toString();
                        }
                        break;
                    case SUBNODE_NAME_RPN:
                        // oResult must exist, so rpn has to sit inside a result element.
                        oResult.strRpn = mStringBuilder.toString();
                        break;
                    case SUBNODE_NAME_FLOAT:
                    case SUBNODE_NAME_INT:
                    case SUBNODE_NAME_OPTION:
                        // do nothing
                        break;
                    case SUBNODE_NAME_DATE:
                    case SUBNODE_NAME_ENUM:
                    case SUBNODE_NAME_INTERVAL:
                    case SUBNODE_NAME_DYNAMICUNIT:
                    case SUBNODE_NAME_LOOKUP:
                        // do nothing
                        break;
                    default:
                        ObmemexAndroid.logManager.add(
                                "MedicalCalculator",
                                "Unhandled Node: '" + localName + "' Encountered");
                }

                mStringBuilder.setLength(0);
            }
            // Checked after the block so the closing tag is still handled while the flag is true;
            // any calculator end tag clears it.
            if (localName.equals("calculator")) {
                isThisTheNode = false;
            }
        }
    }


    /**
     * Fields set to -1 or "" mean "not given"; viewInput and spinnerDynamicUnit are filled by
     * buildCalculatorUI and read by calculate.
     */
    private class MedcalcInput {
        View viewInput = null;
        Spinner spinnerDynamicUnit = null;

        String strName = "";
        String strVar = "";
        int intInputType = -1;
        String strStaticUnit = "";
        int intDynamicUnitDefault = -1;
        Vector<LabelValue> vectorDynamicUnit = new Vector<LabelValue>();
        double doubleDefaultValue = -1;
        double doubleMinValue = -1;
        double doubleMaxValue = -1;
        Vector<LabelValue> vectorEnum = new Vector<LabelValue>();
    }

    /**
     * The same -1 sentinels apply; textViewResult and spinnerDynamicUnit are created by
     * buildCalculatorUI, and strRpn is the template copied by calculate.
     */
    private class MedcalcResult {
        TextView textViewResult = null;
        Spinner spinnerDynamicUnit = null;

        String strName = "";
        int intResultType = -1;
        String strRpn = "";
        String strStaticUnit = "";
        int intDynamicUnitDefault = -1;
        Vector<LabelValue> vectorDynamicUnit = new Vector<LabelValue>();
        double doubleMinValue = -1;
        double doubleMaxValue = -1;
        /**
         * -1 or 0 falls back to rounding at 3 places for values above 0.001.
         */
        int intSigdigits = -1;
        Vector<MedcalcResultInterval> vectorLookup = new Vector<MedcalcResultInterval>();
    }

    /**
     * A closed range [doubleMin, doubleMax] that maps a lookup result to strValue.
     */
    private class MedcalcResultInterval {
        double doubleMin = -1;
        double doubleMax = -1;
        String strValue = "";
    }

    /**
     * toString returns the label, so ArrayAdapter displays labels; calculate reads strValue by
     * position, as a unit multiplier parsed as a double or as the text substituted for an enum.
     */
    private class LabelValue {

        String strLabel = "";
        String strValue = "";

        LabelValue(String strLabel, String strValue) {
            this.strLabel = strLabel;
            this.strValue = strValue;
        }

        public String toString() {
            return this.strLabel;
        }
    }


}
