/*
 * Shows a unit-conversion dialog and computes the converted value on demand; it has a category
 * spinner, from- and to-unit spinners, a number field and a result label. frag inflates the
 * layout, fills one list per category, picks the starting category from the "strCard" argument and
 * builds the AlertDialog. Selecting a category swaps the shared unitList field, which both unit
 * adapters read. Pressing Convert copies the chosen units' names and NA/SI tags into fields.
 * convert then scales the input to its system's base unit, crosses systems with one factor when
 * the tags differ, and scales out to the target unit.
 */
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
 * The widgets and the current selections live in fields so that the spinner listeners, the Convert
 * click handler and convert() all see the same state.
 */
public class ConversionCalculator extends ObmemexDialogFragment
{

	private Context con;
	private View subView;
	/**
	 * fromUnitName, toUnitName, fromNASI and toNASI are assigned only in the Convert button
	 * handler, immediately before convert() reads them.
	 */
	private String convName = "Weight", fromUnitName, toUnitName, fromNASI, toNASI;
	private TextView convert;
	private EditText value;
	private Spinner spFromUnit, spToUnit;
	/**
	 * Each category list keeps its units in spinner order, so a spinner position indexes straight
	 * into the list.
	 */
	private ArrayList<ConversionFactor> wghtList = new ArrayList<ConversionFactor>();
	private ArrayList<ConversionFactor> distList = new ArrayList<ConversionFactor>();
	private ArrayList<ConversionFactor> voluList = new ArrayList<ConversionFactor>();
	private ArrayList<ConversionFactor> tempList = new ArrayList<ConversionFactor>();
	private ArrayList<ConversionFactor> presList = new ArrayList<ConversionFactor>();
	/**
	 * Starts empty and is reassigned (not copied) to one of the five category lists by the type
	 * spinner listener; the unit adapters read this field on every call.
	 */
	private ArrayList<ConversionFactor> unitList = new ArrayList<ConversionFactor>();
	/**
	 * The order of the typeList.add calls in frag fixes index1: 0 Weight, 1 Distance, 2 Volume, 3
	 * Temperature, 4 Pressure, matching every switch on index1.
	 */
	private ArrayList<String> typeList = new ArrayList<String>();
	/**
	 * The first argument tags the unit's system ("NA" or "SI"); the name is both the spinner label
	 * and the exact string matched in ConvertToBase and ConvertFromBase.
	 */
	private ConversionFactor w1 = new ConversionFactor("NA", "Pounds"), w2 = new ConversionFactor("NA", "Ounces"),
		w3 = new ConversionFactor("NA", "Grains"), w4 = new ConversionFactor("SI", "Kilograms"), w5 = new ConversionFactor("SI", "Grams"),
		w6 = new ConversionFactor("SI", "Milligrams"), w7 = new ConversionFactor("SI", "Micrograms"),
		w8 = new ConversionFactor("SI", "Nanograms"), w9 = new ConversionFactor("SI", "Picograms");
	private ConversionFactor d1 = new ConversionFactor("NA", "Miles"), d2 = new ConversionFactor("NA", "Yards"),
		d3 = new ConversionFactor("NA", "Feet"), d4 = new ConversionFactor("NA", "Inches"),
		d5 = new ConversionFactor("SI", "Kilometers"), d6 = new ConversionFactor("SI", "Meters"),
		d7 = new ConversionFactor("SI", "Centimeters"), d8 = new ConversionFactor("SI", "Millimeters");
	private ConversionFactor v1 = new ConversionFactor("NA", "Gallons"), v2 = new ConversionFactor("NA", "Quarts"),
		v3 = new ConversionFactor("NA", "Teacups"), v4 = new ConversionFactor("NA", "Tablespoons"),
		v5 = new ConversionFactor("NA", "Teaspoons"), v6 = new ConversionFactor("NA", "Fluid Ounces"),
		v7 = new ConversionFactor("SI", "Liters"), v8 = new ConversionFactor("SI", "Milliliters"),
		v9 = new ConversionFactor("SI", "Drops"), v0 = new ConversionFactor("SI", "Microdrops");
	private ConversionFactor t1 = new ConversionFactor("NA", "Fahrenheit"), t2 = new ConversionFactor("SI", "Celsius"),
		t3 = new ConversionFactor("SI", "Kelvin");
	private ConversionFactor p1 = new ConversionFactor("NA", "kPa"), p2 = new ConversionFactor("SI", "Torr"),
		p3 = new ConversionFactor("SI", "mmHg");
	/**
	 * index1 is the category position, and index2 and index3 are the from- and to-unit positions
	 * inside unitList.
	 */
	private int index1 = 0, index2 = 0, index3 = 0;
	private FromAdapter from;
	private ToAdapter to;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Returns no view because the whole interface is the AlertDialog that frag builds and
		// shows.
		return null;
	}

	@Override
	public void frag(Context con, Activity act, ObmemexFragment frag)
	{
		this.con = con;

		LayoutInflater li = LayoutInflater.from(con);
		subView = li.inflate(R.layout.conversion_layout, null);
		Spinner spType = (Spinner) subView.findViewById(R.id.sp_convType);
		// Category names and unit lists are filled in the same order the switches expect, so
		// adding a category means adding it here, in the name checks below, and in both switches.
		typeList.add("Weight");
		wghtList.add(w1);
		wghtList.add(w2);
		wghtList.add(w3);
		wghtList.add(w4);
		wghtList.add(w5);
		wghtList.add(w6);
		wghtList.add(w7);
		wghtList.add(w8);
		wghtList.add(w9);
		typeList.add("Distance");
		distList.add(d1);
		distList.add(d2);
		distList.add(d3);
		distList.add(d4);
		distList.add(d5);
		distList.add(d6);
		distList.add(d7);
		distList.add(d8);
		typeList.add("Volume");
		voluList.add(v1);
		voluList.add(v2);
		voluList.add(v3);
		voluList.add(v4);
		voluList.add(v5);
		voluList.add(v6);
		voluList.add(v7);
		voluList.add(v8);
		voluList.add(v9);
		voluList.add(v0);
		typeList.add("Temperature");
		tempList.add(t1);
		tempList.add(t2);
		tempList.add(t3);
		typeList.add("Pressure");
		presList.add(p1);
		presList.add(p2);
		presList.add(p3);
		convName = "Weight";
		// The "strCard" argument names the category to open with; a name that matches none of the
		// five checks below leaves index1 at 0 (Weight).
		Bundle bun = getArguments();
		if (bun != null)
		{
			convName = bun.getString("strCard");
		}
		if (convName.equals("Weight"))
		{
			index1 = 0;
		}
		if (convName.equals("Distance"))
		{
			index1 = 1;
		}
		if (convName.equals("Volume"))
		{
			index1 = 2;
		}
		if (convName.equals("Temperature"))
		{
			index1 = 3;
		}
		if (convName.equals("Pressure"))
		{
			index1 = 4;
		}

		TypeAdapter typeAdapter = new TypeAdapter(this.con);
		typeAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		typeAdapter.setNotifyOnChange(true);
		from = new FromAdapter(this.con);
		from.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		from.setNotifyOnChange(true);
		to = new ToAdapter(this.con);
		to.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		to.setNotifyOnChange(true);
		spType = (Spinner) subView.findViewById(R.id.sp_convType);
		spType.setAdapter(typeAdapter);
		spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					// Both unit positions are reset to 0 so that a position left over from a
					// longer list cannot index past a shorter one (for example position 9 from
					// Volume's ten units against Temperature's three).
					index1 = pos;
					index2 = 0;
					spFromUnit.setSelection(index2);
					index3 = 0;
					spToUnit.setSelection(index3);
					switch (index1)
					{
						case 0:
							convName = "Weight";
							unitList = wghtList;
							break;
						case 1:
							convName = "Distance";
							unitList = distList;
							break;
						case 2:
							convName = "Volume";
							unitList = voluList;
							break;
						case 3:
							convName = "Temperature";
							unitList = tempList;
							break;
						case 4:
							convName = "Pressure";
							unitList = presList;
							break;
					}
					// Needed because the adapters' counts come from the reassigned unitList, and
					// the spinners only redraw after this notification.
					from.notifyDataSetChanged();
					to.notifyDataSetChanged();
				}

				public void onNothingSelected(AdapterView<?> arg0)
				{
					
				} 
			});
		// The type listener is the only place unitList is assigned, so the unit spinners show
		// entries only after it has run for this selection.
		spType.setSelection(index1);
		spFromUnit = (Spinner) subView.findViewById(R.id.sp_fromUnit);
		spFromUnit.setAdapter(from);
		spFromUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					// Only records the position; the unit's name and tag are looked up when
					// Convert is pressed.
					index2 = pos;
				}

				public void onNothingSelected(AdapterView<?> arg0)
				{
					
				} 
			});
		spToUnit = (Spinner) subView.findViewById(R.id.sp_toUnit);
		spToUnit.setAdapter(to);
		spToUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					index3 = pos;
				}

				public void onNothingSelected(AdapterView<?> arg0)
				{
					
				} 
			});
		value = (EditText) subView.findViewById(R.id.et_value);
		convert = (TextView) subView.findViewById(R.id.convert);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.con);
		builder.setView(subView);    
		// Non-cancelable, so back or an outside touch does not close the dialog; only Close does.
		builder.setCancelable(false).setPositiveButton("Convert", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dia, int id)
				{
					convert();
				}
			})
			.setNegativeButton("Close", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dia, int id)
				{
					dismissCalc();
				}
			});
		final AlertDialog dia = builder.create();
		// Keeps the soft keyboard hidden when the dialog first appears.
		dia.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dia.getWindow().setGravity(Gravity.CENTER);
		// AlertDialog.getButton returns the buttons only after show(), so the styling and the
		// listener replacement below must follow this call.
		dia.show();
		// The same integer colour is also applied to the Close button further down.
		dia.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(-13982515);
		dia.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
		// Replaces the default handler so the dialog stays open after converting
		dia.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Reads the current spinner positions at click time, so convert() always uses
					// the units selected now, not those from an earlier click.
					fromUnitName = unitList.get(index2).name;
					fromNASI = unitList.get(index2).unit;
					toUnitName = unitList.get(index3).name;
					toNASI = unitList.get(index3).unit;
					convert();
				}
			});
		dia.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(-13982515);
		dia.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
	}

	private void dismissCalc()
	{
		try
		{
			// getActivity() can be null once the fragment is detached; any resulting exception is
			// swallowed so Close still works.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(subView.getWindowToken(), 0);
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		catch (Exception e) 
		{
			
		} 
	}

	private void convert()
	{
		try
		{
			// Double.valueOf throws NumberFormatException for empty or non-numeric text; the catch
			// below shows a toast and leaves the result label unchanged.
			double pre = ConvertToBase(Double.valueOf(value.getText().toString()));
			// The cross-system factor is applied only when the two tags differ; a same-system pair
			// such as Feet to Inches goes straight from base to target, and index1 picks the
			// category's factor.
			if (fromNASI.equals("NA") && toNASI.equals("SI"))
			{
				switch (index1)
				{
					case 0:
						pre = WeightNAToSI(pre);
						break;
					case 1:
						pre = DistanceNAToSI(pre);
						break;
					case 2:
						pre = VolumeNAToSI(pre);
						break;
					case 3:
						pre = TemperatureNAToSI(pre);
						break;
					case 4:
						pre = PressureNAToSI(pre);
						break;
				}
			}
			if (fromNASI.equals("SI") && toNASI.equals("NA"))
			{
				switch (index1)
				{
					case 0:
						pre = WeightSIToNA(pre);
						break;
					case 1:
						pre = DistanceSIToNA(pre);
						break;
					case 2:
						pre = VolumeSIToNA(pre);
						break;
					case 3:
						pre = TemperatureSIToNA(pre);
						break;
					case 4:
						pre = PressureSIToNA(pre);
						break;
				}
			}
			double converted = ConvertFromBase(pre);
			convert.setText(String.valueOf(converted));
		}
		catch (Exception e) 
		{
			Toast.makeText(con, "You must input a valid number", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Scales the input to its system's base unit: feet, pounds or fluid ounces for NA, and meters,
	 * grams or liters for SI. Temperatures go to Fahrenheit or Celsius, and pressure passes
	 * through unchanged. The checks are independent, and each unit name appears once, so at most
	 * one matches; an unmatched name yields 0.
	 */
	private double ConvertToBase(double input)
	{
		double output = 0;

		// Example: 2 Miles becomes 10560 feet.
		if (fromUnitName.equals("Miles")) 
			output = input * 5280.0;
		if (fromUnitName.equals("Yards")) 
			output = input * 3.0;
		if (fromUnitName.equals("Feet")) 
			output = input;
		if (fromUnitName.equals("Inches")) 
			output = input / 12.0;

		if (fromUnitName.equals("Kilometers")) 
			output = input * 1000.0;
		if (fromUnitName.equals("Meters")) 
			output = input;
		if (fromUnitName.equals("Centimeters")) 
			output = input * 0.01;
		if (fromUnitName.equals("Millimeters")) 
			output = input * 0.001;

		if (fromUnitName.equals("Pounds")) 
			output = input;
		if (fromUnitName.equals("Ounces")) 
			output = input / 16.0;
		if (fromUnitName.equals("Grains")) 
			output = input / 7000.0;

		// The SI weight base is grams, so 1 Kilogram becomes 1000.
		if (fromUnitName.equals("Kilograms")) 
			output = input * 1000.0;
		if (fromUnitName.equals("Grams")) 
			output = input;
		if (fromUnitName.equals("Milligrams")) 
			output = input * 0.001;
		if (fromUnitName.equals("Micrograms")) 
			output = input * 0.000001;
		if (fromUnitName.equals("Nanograms")) 
			output = input * 0.000000001;
		if (fromUnitName.equals("Picograms")) 
			output = input * 0.000000000001;

		// The NA volume base is fluid ounces: 1 Gallon becomes 128.
		if (fromUnitName.equals("Gallons")) 
			output = input * 128.0;
		if (fromUnitName.equals("Quarts")) 
			output = input * 32.0;
		if (fromUnitName.equals("Teacups")) 
			output = input * 6.0;
		if (fromUnitName.equals("Tablespoons")) 
			output = input / 2.0;
		if (fromUnitName.equals("Teaspoons")) 
			output = input / 6.0;
		if (fromUnitName.equals("Fluid Ounces")) 
			output = input;

		if (fromUnitName.equals("Liters")) 
			output = input;
		if (fromUnitName.equals("Milliliters")) 
			output = input * 0.001;
		if (fromUnitName.equals("Drops")) 
			output = input / 20000.0;
		if (fromUnitName.equals("Microdrops")) 
			output = input / 60000.0;

		if (fromUnitName.equals("Fahrenheit")) 
			output = input;
		if (fromUnitName.equals("Celsius")) 
			output = input;
		// Kelvin is shifted to Celsius, the SI temperature base: 300 K becomes 26.85.
		if (fromUnitName.equals("Kelvin")) 
			output = input - 273.15;

		// Pressure units are left as they are here; only the cross-system step changes pressure
		// values.
		if (fromUnitName.equals("kPa")) 
			output = input;
		if (fromUnitName.equals("Torr")) 
			output = input;
		if (fromUnitName.equals("mmHg")) 
			output = input;
		return output;
	}

	/**
	 * Inverse of ConvertToBase, going from the base unit of the target's system to toUnitName, and
	 * unmatched names again yield 0. Example: 3218.688 meters to Kilometers gives 3.218688.
	 */
	private double ConvertFromBase(double input)
	{
		double output = 0;

		if (toUnitName.equals("Miles")) 
		{
			input /= 5280.0;
			output = input;
		}
		if (toUnitName.equals("Yards")) 
		{
			input /= 3.0;
			output = input;
		}
		if (toUnitName.equals("Feet")) 
			output = input;
		if (toUnitName.equals("Inches")) 
		{
			input *= 12.0;
			output = input;
		}

		if (toUnitName.equals("Kilometers")) 
		{
			input *= 0.001;
			output = input;
		}
		if (toUnitName.equals("Meters")) 
			output = input;
		if (toUnitName.equals("Centimeters")) 
		{
			input *= 100.0;
			output = input;
		}
		if (toUnitName.equals("Millimeters")) 
		{
			input *= 1000.0;
			output = input;
		}

		if (toUnitName.equals("Pounds")) 
			output = input;
		if (toUnitName.equals("Ounces")) 
		{
			input *= 16.0;
			output = input;
		}
		if (toUnitName.equals("Grains")) 
		{
			input *= 7000.0;
			output = input;
		}

		if (toUnitName.equals("Kilograms")) 
		{
			input *= 0.001;
			output = input;
		}
		if (toUnitName.equals("Grams")) 
			output = input;
		if (toUnitName.equals("Milligrams")) 
		{
			input *= 1000.0;
			output = input;
		}
		if (toUnitName.equals("Micrograms")) 
		{
			input *= 1000000.0;
			output = input;
		}
		if (toUnitName.equals("Nanograms")) 
		{
			input *= 1000000000.0;
			output = input;
		}
		if (toUnitName.equals("Picograms")) 
		{
			input *= 1000000000000.0;
			output = input;
		}

		if (toUnitName.equals("Gallons")) 
		{
			input /= 128.0;
			output = input;
		}
		if (toUnitName.equals("Quarts")) 
		{
			input /= 32.0;
			output = input;
		}
		if (toUnitName.equals("Teacups")) 
		{
			input /= 6.0;
			output = input;
		}
		if (toUnitName.equals("Tablespoons")) 
		{
			input *= 2.0;
			output = input;
		}
		if (toUnitName.equals("Teaspoons")) 
		{
			input *= 6.0;
			output = input;
		}
		if (toUnitName.equals("Fluid Ounces")) 
			output = input;

		if (toUnitName.equals("Liters")) 
			output = input;
		if (toUnitName.equals("Milliliters")) 
		{
			input *= 1000.0;
			output = input;
		}
		if (toUnitName.equals("Drops")) 
		{
			input *= 20000.0;
			output = input;
		}
		if (toUnitName.equals("Microdrops")) 
		{
			input *= 60000.0;
			output = input;
		}

		if (toUnitName.equals("Fahrenheit")) 
			output = input;
		if (toUnitName.equals("Celsius")) 
			output = input;
		// Completes 212 Fahrenheit to Kelvin: 100 Celsius from the cross step plus 273.15 gives
		// 373.15.
		if (toUnitName.equals("Kelvin")) 
		{
			input += 273.15;
			output = input;
		}

		if (toUnitName.equals("kPa")) 
			output = input;
		if (toUnitName.equals("Torr")) 
			output = input;
		if (toUnitName.equals("mmHg")) 
			output = input;
		return output;
	}

	/**
	 * Feet to meters, 0.3048 meters per foot: the 10560 feet from 2 Miles give 3218.688 meters.
	 */
	private double DistanceNAToSI(double input)
	{
		double output = input * 0.3048;
		return output;
	}

	private double DistanceSIToNA(double input)
	{
		double output = input / 0.3048;
		return output;
	}

	/**
	 * kPa (tagged NA) to Torr or mmHg (tagged SI): 100 kPa gives 750.062. Torr and mmHg share the
	 * SI tag, so converting between them changes nothing.
	 */
	private double PressureNAToSI(double input)
	{
		double output = input * 7.50062;
		return output;
	}

	/**
	 * Torr or mmHg to kPa: 750.062 gives about 99.9998, close to but not exactly the inverse of
	 * the factor above.
	 */
	private double PressureSIToNA(double input)
	{
		double output = input * 0.133322;
		return output;
	}

	/**
	 * Fahrenheit to Celsius: 212 gives (212 - 32) / 1.8 = 100.
	 */
	private double TemperatureNAToSI(double input)
	{
		double output = (input - 32) / 1.8;
		return output;
	}

	/**
	 * Celsius to Fahrenheit: 300 K becomes 26.85 C in ConvertToBase, then 26.85 * 1.8 + 32 =
	 * 80.33.
	 */
	private double TemperatureSIToNA(double input)
	{
		double output = (input * 1.8) + 32;
		return output;
	}

	/**
	 * Fluid ounces to liters: 1 Gallon, as 128 fluid ounces, gives 3.78541184 liters.
	 */
	private double VolumeNAToSI(double input)
	{
		double output = input * 0.02957353;
		return output;
	}

	/**
	 * Liters to fluid ounces: 1 liter gives 33.814023.
	 */
	private double VolumeSIToNA(double input)
	{
		double output = input * 33.814023;
		return output;
	}

	/**
	 * Pounds to grams: 1 pound gives 453.59237 grams.
	 */
	private double WeightNAToSI(double input)
	{
		double output = input * 453.59237;
		return output;
	}

	/**
	 * Grams to pounds: 1 Kilogram, as 1000 grams, gives 2.2046226 pounds.
	 */
	private double WeightSIToNA(double input)
	{
		double output = input * 0.0022046226;
		return output;
	}

	/**
	 * Supplies the category names to the type spinner; rows reuse convertView when given one and
	 * inflate a new row otherwise.
	 */
	class TypeAdapter extends ArrayAdapter<String>
	{
		TypeAdapter(Context ctx)
		{
			super(ctx, R.layout.font_spinner_row, typeList);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.font_spinner_row, null);
			}
			TextView label = (TextView) row.findViewById(R.id.font_spinner_text);
			try
			{
				// A position outside typeList shows "error" instead of throwing.
				label.setText(typeList.get(position));
			}
			catch (Exception e)
			{
				label.setText("error");
			}
			// Applies the size returned by DisplayController.getFontSize to the closed-spinner
			// text only; drop-down rows keep their layout's size.
			label.setTextSize(DisplayController.getFontSize());
			label.setBackgroundColor(Color.TRANSPARENT);

			return row;
		}

		@Override
		public int getCount()
		{
			return typeList.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
			}
			CheckedTextView label = (CheckedTextView) row.findViewById(android.R.id.text1);
			label.setText(typeList.get(position));

			return row;
		}
	}

	/**
	 * super receives whichever list unitList held at construction (the initial empty one), but
	 * getCount, getView and getDropDownView read the field itself, so they follow each
	 * reassignment.
	 */
	class FromAdapter extends ArrayAdapter<ConversionFactor>
	{
		FromAdapter(Context ctx)
		{
			super(ctx, R.layout.font_spinner_row, unitList);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.font_spinner_row, null);
			}
			TextView label = (TextView) row.findViewById(R.id.font_spinner_text);
			try
			{
				// Shows the unit's name; the NA/SI tag is not displayed.
				label.setText(unitList.get(position).name);
			}
			catch (Exception e)
			{
				label.setText("error");
			}
			label.setTextSize(DisplayController.getFontSize());
			label.setBackgroundColor(Color.TRANSPARENT);

			return row;
		}

		@Override
		public int getCount()
		{
			return unitList.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
			}
			CheckedTextView label = (CheckedTextView) row.findViewById(android.R.id.text1);
			// Unlike getView, there is no catch here, so a position beyond unitList's size throws.
			label.setText(unitList.get(position).name);

			return row;
		}
	}

	/**
	 * Same as FromAdapter: it reads the unitList field directly, so it tracks the category chosen
	 * on the type spinner.
	 */
	class ToAdapter extends ArrayAdapter<ConversionFactor>
	{
		ToAdapter(Context ctx)
		{
			super(ctx, R.layout.font_spinner_row, unitList);
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.font_spinner_row, null);
			}
			TextView label = (TextView) row.findViewById(R.id.font_spinner_text);
			try
			{
				label.setText(unitList.get(position).name);
			}
			catch (Exception e)
			{
				label.setText("error");
			}
			label.setTextSize(DisplayController.getFontSize());
			label.setBackgroundColor(Color.TRANSPARENT);

			return row;
		}

		@Override
		public int getCount()
		{
			return unitList.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
			{
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
			}
			CheckedTextView label = (CheckedTextView) row.findViewById(android.R.id.text1);
			// Labels come from the unit's name, the same string ConvertToBase and ConvertFromBase
			// compare against.
			label.setText(unitList.get(position).name);

			return row;
		}
	}

	/**
	 * Pairs a system tag (unit, "NA" or "SI") with a display and lookup name; renaming a unit
	 * requires changing the matching strings in ConvertToBase and ConvertFromBase.
	 */
	private class ConversionFactor
	{
		String unit, name;

		ConversionFactor(String u, String n)
		{
			unit = u;
			name = n;
		}
	}
}
