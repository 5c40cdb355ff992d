package obmemex.androidR.conversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.DisplayController;
import obmemex.androidR.fragments.ObmemexDialogFragment;
import obmemex.androidR.fragments.ObmemexFragment;

/**
 * Narcotics Calculator
 * <p/>
 * The narcotics calculator is used to calculate Morphine Equivalencies (MEQ)
 */
public class NarcoticsCalculator extends ObmemexDialogFragment {

    // drug/route indicators to keep track of
    // and string value of route
    String fromNASI = "NA";
    String toNASI = "NA";
    /**
     * Selected positions: index1 is the source route, index2 the source drug, index3 the target
     * route and index4 the target drug. Position 0 is always the placeholder, so 0 means nothing
     * has been chosen yet.
     */
    int index1 = 0;
    int index2 = 0;
    int index3 = 0;
    int index4 = 0;

    // content views
    public View subView;
    AlertDialog alertDialog;
    Context con;
    Activity act;
    String fromUnitName;
    String toUnitName;

    // spinners
    private Spinner spFromRoute;
    private Spinner spFromDrug;
    private Spinner spToRoute;
    private Spinner spToDrug;
    private EditText value;
    private TextView convert;

    // arrays --- holds all possible values
    ArrayList<ConversionFactor> listIM = new ArrayList<>();
    ArrayList<ConversionFactor> listIV = new ArrayList<>();
    ArrayList<ConversionFactor> listPO = new ArrayList<>();
    ArrayList<String> routes = new ArrayList<>();

    // spinner adapters
    FromRouteAdapter fra;
    FromDrugAdapter fda;
    ToRouteAdapter tra;
    ToDrugAdapter tda;

    // conversion factors and array lists
    ArrayList<ConversionFactor> fromList = new ArrayList<>();
    ArrayList<ConversionFactor> toList = new ArrayList<>();

    /**
     * Each factor is the dose of that drug on that route treated as equal to every other entry, so
     * a dose converts as dose × target factor ÷ source factor. Buprenorphine's factor works out in
     * mg even though its unit reads mcg, and convert() rescales it by 1000.
     */
    ConversionFactor bup = new ConversionFactor("Buprenorphine", "mcg", 0.3d);
    ConversionFactor but = new ConversionFactor("Butorphanol", "mg", 2.0d);
    ConversionFactor cod = new ConversionFactor("Codeine", "mg", 100.0d);
    ConversionFactor fen = new ConversionFactor("Fentanyl", "mg", 0.1d);
    ConversionFactor hyd = new ConversionFactor("Hydromorphone", "mg", 1.5d);
    ConversionFactor mep = new ConversionFactor("Meperidine", "mg", 100.0d);
    ConversionFactor mor = new ConversionFactor("Morphine", "mg", 10.0d);
    ConversionFactor nal = new ConversionFactor("Nalbuphine", "mg", 10.0d);
    ConversionFactor oxy = new ConversionFactor("Oxycodone", "mg", 15.0d);
    ConversionFactor oxm = new ConversionFactor("Oxymorphone", "mg", 1.0d);
    ConversionFactor trm = new ConversionFactor("Tramadol", "mg", 100.0d);

    /**
     * By-mouth factors are separate objects from the injected ones even where the name repeats.
     * Morphine is 30 here against 10 for IM and IV, so 10 mg IM morphine converts to 30 mg by
     * mouth.
     */
    ConversionFactor cod2 = new ConversionFactor("Codeine", "mg", 200.0d);
    ConversionFactor dia2 = new ConversionFactor("Diamorphine", "mg", 60.0d);
    ConversionFactor hyd2 = new ConversionFactor("Hydrocodone", "mg", 30.0d);
    ConversionFactor hyr2 = new ConversionFactor("Hydromorphone", "mg", 7.5d);
    ConversionFactor lev2 = new ConversionFactor("Levorphanol", "mg", 2.0d);
    ConversionFactor mep2 = new ConversionFactor("Meperidine", "mg", 300.0d);
    ConversionFactor mor2 = new ConversionFactor("Morphine", "mg", 30.0d);
    ConversionFactor oxy2 = new ConversionFactor("Oxycodone", "mg", 20.0d);
    ConversionFactor oxm2 = new ConversionFactor("Oxymorphone", "mg", 10.0d);
    ConversionFactor prp2 = new ConversionFactor("Propoxyphene", "mg", 200.0d);
    ConversionFactor trm2 = new ConversionFactor("Tramadol", "mg", 120.0d);
    ConversionFactor tap2 = new ConversionFactor("Tapentadol", "mg", 100.0d);

    /**
     * Placeholder shared as entry 0 of every drug list. Its factor of 0 makes a conversion through
     * it give 0, Infinity or NaN rather than an exception. The spinners keep the later fields
     * disabled until a real entry is picked.
     */
    ConversionFactor select = new ConversionFactor("Please Select...", "mg", 0);


    @Override
    public void frag(final Context c, final Activity act, ObmemexFragment fragment) {

        this.con = c;
        this.act = act;

        // Inflate the view
        subView = LayoutInflater.from(c).inflate(R.layout.narcotics_layout, null);

        // add conversion factors to the lists
        listIM.add(select);
        listIM.add(bup);
        listIM.add(but);
        listIM.add(cod);
        listIM.add(fen);
        listIM.add(hyd);
        listIM.add(mep);
        listIM.add(mor);
        listIM.add(nal);
        listIM.add(oxy);
        listIM.add(oxm);
        listIM.add(trm);

        // The IV list holds the same objects in the same order as the IM list, so both routes use
        // identical factors.
        listIV.add(select);
        listIV.add(bup);
        listIV.add(but);
        listIV.add(cod);
        listIV.add(fen);
        listIV.add(hyd);
        listIV.add(mep);
        listIV.add(mor);
        listIV.add(nal);
        listIV.add(oxy);
        listIV.add(oxm);
        listIV.add(trm);

        listPO.add(select);
        listPO.add(cod2);
        listPO.add(dia2);
        listPO.add(hyd2);
        listPO.add(hyr2);
        listPO.add(lev2);
        listPO.add(mep2);
        listPO.add(mor2);
        listPO.add(oxy2);
        listPO.add(oxm2);
        listPO.add(prp2);
        listPO.add(trm2);
        listPO.add(tap2);

        // Both sides start on the IM list so the drug spinners show the placeholder row before any
        // route is chosen.
        fromList = listIM;
        toList = listIM;

        //set up the route list
        routes.add("Please Select...");
        routes.add("IntraMuscular");
        routes.add("IntraVenous");
        routes.add("By Mouth");

        // set up the adapters
        fra = new FromRouteAdapter(con);
        fra.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        fra.setNotifyOnChange(true);

        fda = new FromDrugAdapter(con);
        fda.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        fda.setNotifyOnChange(true);

        tra = new ToRouteAdapter(con);
        tra.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        tra.setNotifyOnChange(true);

        tda = new ToDrugAdapter(con);
        tda.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        tda.setNotifyOnChange(true);

        // run the adapters -- From List
        spFromRoute = (Spinner) subView.findViewById(R.id.sp_fromRoute);
        spFromRoute.setAdapter(fra);                                                       // set the adapter
        // These listeners refer to spinners and views assigned further down. They first fire when
        // the dialog is laid out after show(), by which time every field is set.
        spFromRoute.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long id) {
                // Resetting the source drug cascades. Its listener disables and resets the target
                // route, whose listener resets the target drug and clears the dose, so no pick
                // from the previous list survives. index2 is cleared directly because the callback
                // runs later, or not at all when the selection is already 0.
                spFromDrug.setSelection(0);
                index2 = 0;
                index1 = position;

                // set which list to use
                switch (index1) {
                    case 1:
                        fromList = listIM;
                        break;
                    case 2:
                        fromList = listIV;
                        break;
                    case 3:
                        fromList = listPO;
                        break;
                    default:
                        fromList = listIM;
                }
                // The adapter reads fromList on every call, so notifying is what makes the spinner
                // show the newly chosen list.
                fda.notifyDataSetChanged();

                // if route is set to a real value, enable the drug spinner
                if (index1 > 0) {
                    spFromDrug.setEnabled(true);
                } else {
                    spFromDrug.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // From Drug Spinner
        spFromDrug = (Spinner) subView.findViewById(R.id.sp_fromDrug);
        spFromDrug.setAdapter(fda);                                                       // set the adapter
        spFromDrug.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long id) {

                index2 = position;  // set the indicator

                // a drug must be chosen before the target route can be picked
                if (index2 > 0) {
                    spToRoute.setEnabled(true);
                } else {
                    spToRoute.setEnabled(false);
                    // Resetting the target route cascades to the target drug and clears the dose.
                    spToRoute.setSelection(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        // To Route Spinner
        spToRoute = (Spinner) subView.findViewById(R.id.sp_toRoute);
        spToRoute.setAdapter(tra);                                                       // set the adapter
        spToRoute.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long id) {

                spToDrug.setSelection(0);
                index4 = 0;
                index3 = position;

                // set which list to use
                switch (index3) {
                    case 2:
                        toList = listIV;
                        break;
                    case 3:
                        toList = listPO;
                        break;
                    default:
                        toList = listIM;
                }
                tda.notifyDataSetChanged();

                // if route is set to a real value, enable the drug spinner
                if (index3 > 0) {
                    spToDrug.setEnabled(true);
                } else {
                    spToDrug.setEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // To Drug Spinner
        spToDrug = (Spinner) subView.findViewById(R.id.sp_toDrug);
        spToDrug.setAdapter(tda);                                                       // set the adapter
        spToDrug.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                                       long id) {

                index4 = position;  // set the indicator

                // the dose field is only usable once a target drug is chosen
                if (index4 > 0) {
                    value.setEnabled(true);
                    // Until a result is computed, the result view shows the target drug's unit.
                    convert.setText(toList.get(position).usUnits);
                } else {
                    value.setEnabled(false);
                    // With the dose cleared, a later Convert without new input fails to parse and
                    // shows the toast.
                    value.setText("");
                    convert.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        value = (EditText) subView.findViewById(R.id.et_value);
        value.setEnabled(false);

        convert = (TextView) subView.findViewById(R.id.convert);                // get the view

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this.con);                // construct the dialog
        builder1.setView(subView);                                                        // set view
        // Not cancelable: back or an outside tap cannot close it, only Close can.
        builder1.setCancelable(false)                                                    // set false
                // add positive button functionality
                .setPositiveButton("Convert",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                convert();                                    // convert
                            }
                        })
                        // add negative button functionality
                .setNegativeButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The dialog itself closes through the button's default dismiss;
                                // this call only deals with the keyboard.
                                dismissCalc();
                            }
                        });

        alertDialog = builder1.create();                                            // create the dialog

        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);      // keep the keyboard hidden

        alertDialog.getWindow().setGravity(Gravity.CENTER);                        // center the dialog

        alertDialog.show();                                                        // show the dialog

        // The buttons are only available once the dialog is shown, so styling them and swapping
        // the listener must follow show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(-13982515);                    // button 1 color
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);                        // color text
        // Setting the View click listener directly bypasses the dialog's auto-dismiss, so the
        // dialog stays open to show the result. The listener given to setPositiveButton is no
        // longer called.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {    // handle button click
            @Override
            public void onClick(View v) {

                convert();
            }
        });
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(-13982515);                    // button 2 color
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);                        // color text

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No fragment view is created; the whole UI is the AlertDialog built in frag.
        return null;
    }


    /*
     * Method handles the internal drug conversions
     * Morphine Equivalencies are calculated
     */
    public void convert() {

        // This uses whatever lists and positions the spinners last set; a position of 0 picks the
        // placeholder.
        ConversionFactor from = fromList.get(index2);                // get from the list
        ConversionFactor to = toList.get(index4);                    // get to the list

        double fd = from.factor;                                    // get the from factor
        double td = to.factor;                                        // get the to factor
        double calc = 0;                                            // calculation result

        try {
            // Empty or non-numeric text throws here and lands in the catch, leaving the previous
            // result on screen.
            double dis = Double.valueOf(value.getText().toString());    // entered dose
            // The 10s cancel, leaving dose × td ÷ fd. Example: 20 mg oxycodone by mouth to IM
            // hydromorphone gives 1.5 ÷ 10 × (10 ÷ 20 × 20) = 1.5 mg, and 10 mg IM morphine to
            // by-mouth morphine gives 30 mg.
            calc = td / 10.0 * (10.0 / fd * dis);                        // scale the dose through the common reference

            // do the special conversion checks
            // some drugs are measured in mcg
            if (from.usUnits.equals("mg") && (to.usUnits.equals("mcg"))) {
                calc *= 1000.0;                                        // multiply by
            }

            // if it is reverse
            if (from.usUnits.equals("mcg") && (to.usUnits.equals("mg"))) {
                calc *= 0.001;                                        // multiply by
            }

            // format the output
            String ft = String.format("%.3f", calc);                    // non exponential format
            convert.setText(ft + " " + to.usUnits);                        // show the result
        } catch (Exception er) {
            Toast.makeText(con, "You must input a valid number", Toast.LENGTH_SHORT).show();
            return;
        }
    }// end convert


    /*
     * Method to handle dismissing on the keyboard
     */
    public void dismissCalc() {
        // getActivity() returns null once the fragment is detached; that and any other failure
        // here are ignored.
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(subView.getWindowToken(), 0);       // hide it
            // Sets the host activity's window to resize for the keyboard after the dialog closes.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } catch (Exception e) {

        }
    }// end dismiss calc


    /*
     * Spinner adapter for the source route list
     * Extends an array adapter
     */
    class FromRouteAdapter extends ArrayAdapter<String> {

        // Constructor
        FromRouteAdapter(Context context) {
            // Both route adapters share the one routes list.
            super(context,
                    R.layout.font_spinner_row,
                    routes);
        }

        // override get view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // test for null
            if (convertView == null) {
                // assign the inflater
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_spinner_row, null);        // assign the row layout
            }
            // find the text view
            TextView row = (TextView) convertView.findViewById(R.id.font_spinner_text);
            // An out-of-range position shows "error" instead of throwing; the drop-down view has
            // no such guard.
            try {
                row.setText(routes.get(position));                    // set the text
            } catch (Exception e) {
                row.setText("error");
            }

            row.setTextSize(DisplayController.getFontSize());        // set the text size
            row.setBackgroundColor(0x0);                            // transparent bk color

            return convertView;                                        // return the row view
        }// end getView

        // override getCount
        @Override
        public int getCount() {
            return routes.size();                                    // return the size
        }  // end getCount

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
            }

            ((CheckedTextView) convertView.findViewById(android.R.id.text1)).setText(routes.get(position));

            return convertView;
        }
    }// end adapter subclass

    /*
     * Spinner adapter for the source drug list
     * Extends an array adapter
     */
    class FromDrugAdapter extends ArrayAdapter<ConversionFactor> {

        // Constructor
        FromDrugAdapter(Context context) {
            // Rows and the count come from the fromList field, not from the list passed here.
            // Reassigning the field and notifying is what switches the rows. The inherited getItem
            // still reads this initial list.
            super(context,
                    R.layout.font_spinner_row,
                    fromList);
        }

        // override get view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // test for null
            if (convertView == null) {
                // assign the inflater
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_spinner_row, null);        // assign the row layout
            }
            // find the text view
            TextView row = (TextView) convertView.findViewById(R.id.font_spinner_text);
            row.setText(fromList.get(position).name);                    // set the text
            row.setTextSize(DisplayController.getFontSize());        // set the text size
            row.setBackgroundColor(0x0);                            // transparent bk color

            return convertView;                                        // return the row view
        }// end getView

        // override getCount
        @Override
        public int getCount() {
            return fromList.size();                                        // return the size
        }  // end getCount

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
            }

            ((CheckedTextView) convertView.findViewById(android.R.id.text1)).setText(fromList.get(position).name);

            return convertView;
        }
    }// end adapter subclass


    /*
     * Spinner adapter for the target route list
     * Extends an array adapter
     */
    class ToRouteAdapter extends ArrayAdapter<String> {

        // Constructor
        ToRouteAdapter(Context context) {
            super(context,
                    R.layout.font_spinner_row,
                    routes);
        }

        // override get view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // test for null
            if (convertView == null) {
                // assign the inflater
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_spinner_row, null);        // assign the row layout
            }
            // find the text view
            TextView row = (TextView) convertView.findViewById(R.id.font_spinner_text);
            try {
                row.setText(routes.get(position));                    // set the text
            } catch (Exception e) {
                row.setText("error");
            }

            row.setTextSize(DisplayController.getFontSize());        // set the text size
            row.setBackgroundColor(0x0);                            // transparent bk color

            return convertView;                                        // return the row view
        }// end getView

        // override getCount
        @Override
        public int getCount() {
            return routes.size();                                    // return the size
        }  // end getCount

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
            }

            ((CheckedTextView) convertView.findViewById(android.R.id.text1)).setText(routes.get(position));

            return convertView;
        }
    }// end adapter subclass

    /*
     * Spinner adapter for the target drug list
     * Extends an array adapter
     */
    class ToDrugAdapter extends ArrayAdapter<ConversionFactor> {

        // Constructor
        ToDrugAdapter(Context context) {
            // As with the source drug adapter, rows follow the toList field rather than this
            // constructor argument.
            super(context,
                    R.layout.font_spinner_row,
                    toList);
        }

        // override get view
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // test for null
            if (convertView == null) {
                // assign the inflater
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_spinner_row, null);        // assign the row layout
            }
            // find the text view
            TextView row = (TextView) convertView.findViewById(R.id.font_spinner_text);
            row.setText(toList.get(position).name);                    // set the text
            row.setTextSize(DisplayController.getFontSize());        // set the text size
            row.setBackgroundColor(0x0);                            // transparent bk color

            return convertView;                                        // return the row view
        }// end getView

        // override getCount
        @Override
        public int getCount() {
            return toList.size();                                        // return the size
        }  // end getCount

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
            }

            ((CheckedTextView) convertView.findViewById(android.R.id.text1)).setText(toList.get(position).name);

            return convertView;
        }
    }// end adapter subclass
}// end drug calculator class
