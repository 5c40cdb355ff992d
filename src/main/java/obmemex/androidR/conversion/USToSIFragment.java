/*
 * Shows a dialog that converts one laboratory value between a US unit and an SI unit using a
 * single multiplying factor. The caller passes the factor name, both unit labels and the factor in
 * the fragment's arguments, and frag() reads them and builds the whole dialog itself, so
 * onCreateView supplies no view. A two-item spinner sets the direction flag that convert() reads,
 * and the unit label beside the input follows the spinner. The Convert button writes the result
 * into the dialog and leaves it open, and Close hides the keyboard.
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

public class USToSIFragment extends ObmemexDialogFragment {
	private Context con;
	private  View subView;
	private TextView convert;
	private EditText value;
	/**
	 * Both spinner labels, in order: index 0 is US to SI and index 1 is SI to US; the spinner
	 * listener and USSIAdapter both rely on this order.
	 */
	private ArrayList<String> ussi = new ArrayList<String>();
	private TextView unitTV;
	private String name;
	private String us;
	private double factor;
	private String si;
	/**
	 * True when input is in US units and is multiplied by the factor; false when it is in SI units
	 * and divided by it.
	 */
	private boolean NAToSI = true;
	
	@Override
	public void frag(Context context, Activity activity, ObmemexFragment fragmentManager) {
		con = context;
		LayoutInflater li = LayoutInflater.from(context);
		subView = li.inflate(R.layout.ustosi_layout, null);

		TextView titleTV = (TextView) subView.findViewById(R.id.conv_title);
		value = (EditText) subView.findViewById(R.id.et_value);
		convert = (TextView) subView.findViewById(R.id.convert);
		
		unitTV = (TextView) subView.findViewById(R.id.unit);
		
		Bundle b = this.getArguments();
		if(b!=null){
			name = b.getString("name");
			us = b.getString("us");
			factor = b.getDouble("fac");
			si = b.getString("si");
		}
		
		unitTV.setText(us);
		titleTV.setText(name+" (Factor: "+factor+")");
		
		
		// The list is rebuilt before the adapter is created, so the adapter's backing list is this
		// one and holds the current unit names.
		ussi = new ArrayList<String>();
		ussi.add(us+" to "+si);
		ussi.add(si+" to "+us);
		
		USSIAdapter usSiAdapter = new USSIAdapter(con);
		usSiAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
		usSiAdapter.setNotifyOnChange(true);
		Spinner font = (Spinner) subView.findViewById(R.id.sp_fromUnit);
		font.setAdapter(usSiAdapter);
		font.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 matches the first entry added to ussi, so the input label switches to
				// the unit the value is entered in.
				if(position == 0){
					NAToSI  = true;
					unitTV.setText(us);
				}else{
					NAToSI = false;
					unitTV.setText(si);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});


		AlertDialog.Builder dh = new AlertDialog.Builder(con);
		dh.setView(subView);
		dh.setCancelable(false).setPositiveButton("Convert", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						double val = Double.valueOf(value.getText().toString());
						convert(val);
					}
				}).setNegativeButton("Close",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dismissCalc();
					}
				});

		final AlertDialog alert = dh.create();
		alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		alert.getWindow().setGravity(Gravity.CENTER);
		alert.show();
		// Buttons exist only after show(), so styling and the click override below must come after
		// that call.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

		// Replacing the button's own click listener after show() stops AlertDialog from dismissing
		// on Convert, so the result stays visible and a bad entry only raises a toast instead of
		// closing the dialog.
		alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					double val = Double.valueOf(value.getText().toString());
					convert(val);
				}catch (Exception e){
					Toast.makeText(con, "You must input a valid number", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(0xFF2AA4CD);
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFFFFFF);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	/**
	 * Reads the enclosing fragment's ussi list directly, so getCount and the rows always reflect
	 * that list.
	 */
	class USSIAdapter extends ArrayAdapter<String>{
		USSIAdapter(Context context) {
			super(context, R.layout.font_spinner_row, ussi);
		}
		public View getView(int position, View convertView, ViewGroup parent){
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.font_spinner_row, null);
			}
			TextView fontName = (TextView) convertView.findViewById(R.id.font_spinner_text);
			
			try {
				fontName.setText(ussi.get(position));
			} catch (Exception e) {
				fontName.setText("error");
			}
			fontName.setTextSize(DisplayController.getFontSize());
			fontName.setBackgroundColor(Color.TRANSPARENT);
			
			return convertView;
		}

		@Override
		public int getCount() {
			return ussi.size();
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.multiline_spinner_dropdown_item, null);
			}
			CheckedTextView fontName = (CheckedTextView) convertView.findViewById(android.R.id.text1);
			fontName.setText(ussi.get(position));
			
			return convertView;
		}
	}

	/**
	 * Only hides the soft keyboard and restores resize mode on the activity; the Close button's
	 * default AlertDialog behaviour closes the dialog. Any failure, such as no attached activity,
	 * is ignored.
	 */
	private void dismissCalc(){
		try{
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(subView.getWindowToken(), 0);
			getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}catch(Exception e){}
	}
	
	/**
	 * Negative input is ignored and leaves the previous result shown. Example with factor 17.1: 2
	 * in US units gives 2 × 17.1 = 34.2 in SI units, and 34.2 in SI units gives 34.2 / 17.1 = 2 in
	 * US units.
	 */
	private void convert(double val){
		if(val >= 0){
			double answer;
			if(NAToSI){
				answer = val * factor;
			}else{
				answer = val / factor;				
			}
			
			// The result is labelled with the target unit, the opposite of the unit shown beside
			// the input.
			if(NAToSI){
				convert.setText(answer+" "+si);
			}else{
				convert.setText(answer+" "+us);
			}			
		}
	}
}
