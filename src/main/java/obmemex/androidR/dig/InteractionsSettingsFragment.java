/*
 * Shows a modal settings dialog for the interaction results, with an expand-all checkbox and a
 * severity spinner that write straight into static fields of ObmemexAndroid. frag inflates the
 * popout, sets both controls from the current global values and shows an AlertDialog that closes
 * only through its Close button. iSettingsResult is reset to -1 on each call and records the last
 * kind of change: 0 for the checkbox, 1 for severity. Spinner positions 1 to 4 map to severity
 * filters 5 down to 2, and getSpinnerPosition reverses that mapping.
 */
package obmemex.androidR.dig;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class InteractionsSettingsFragment extends ObmemexFragment {

	private AlertDialog alertDialog;
	private int iSettingsResult = -1;
	/**
	 * Guards onItemSelected against the selection events the spinner fires without a touch; it is
	 * cleared after each selection.
	 */
	private Boolean spinnerTouched = false;
	
	@Override
	public void frag(final Context c, Activity a, ObmemexListFragment listFrag) {
		iSettingsResult = -1;

        LayoutInflater layoutInflater = LayoutInflater.from(c);
		View view = layoutInflater.inflate(R.layout.interactions_settings_popout, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setView(view);

		CheckBox cbExpandAll = (CheckBox) view.findViewById(R.id.checkBox_expandAll);
       	cbExpandAll.setChecked(ObmemexAndroid.isInteractionsExpandAll);
		cbExpandAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ObmemexAndroid.isInteractionsExpandAll = isChecked;
				iSettingsResult = 0;
				Log.i("Interactions Expand All", String.format("The expand all checkbox was checked: %s", String.valueOf(isChecked)));
			}
		});

		final Spinner spinner = (Spinner) view.findViewById(R.id.interactions_severity_spinner);
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// performClick fires only on ACTION_UP, but any touch event, such as ACTION_DOWN,
				// marks the spinner as touched.
				if(event.getAction() == MotionEvent.ACTION_UP)
					v.performClick();
				System.out.println("Real touch felt.");
				spinnerTouched = true;
				return false;
			}
		});

		// Set before the listener is attached; with spinnerTouched false, any later automatic
		// callback is ignored anyway.
		spinner.setSelection(getSpinnerPosition(ObmemexAndroid.iInteractionSeverityFilter));

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				if(spinnerTouched) {
					// For example, position 2 stores 4, and getSpinnerPosition(4) returns 2, so
					// the dialog reopens on the same row.
					switch (position)
					{
						case 1: ObmemexAndroid.iInteractionSeverityFilter = 5;
							break;
						case 2: ObmemexAndroid.iInteractionSeverityFilter = 4;
							break;
						case 3: ObmemexAndroid.iInteractionSeverityFilter = 3;
							break;
						case 4: ObmemexAndroid.iInteractionSeverityFilter = 2;
							break;
						default: ObmemexAndroid.iInteractionSeverityFilter = 1;
							break;
					}
					// A severity change overwrites a checkbox result of 0, so 1 wins when both
					// settings changed.
					iSettingsResult = 1;
				}

				spinnerTouched = false;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int id) {
				dismissPopout();
			}
		}).setCancelable(false);


        alertDialog = builder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();


        // AlertDialog creates its buttons when it is shown, so the button is fetched and styled
        // only after show().
        final Button btnComment = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnComment.setBackgroundColor(0xff2aa4cd);
        btnComment.setTextColor(Color.WHITE);
	}
	
	private void dismissPopout() {
		alertDialog.dismiss();
	}
	
	/**
	 * Filter 1 and any value outside 2 to 5 map to position 0.
	 */
	private int getSpinnerPosition(int selected)
	{
		switch (selected)
		{
			case 2: return 4;
			case 3: return 3;
			case 4: return 2;
			case 5: return 1;
			default: return 0;
		}
	}

	/**
	 * Uses the same drop-down pattern as the list fragment's adapter; getView and
	 * setDropDownViewResource only delegate to ArrayAdapter.
	 */
	class SelectedSeverityAdapter extends ArrayAdapter<String> {
		String currentStrings[];
		Context mContext;

		public SelectedSeverityAdapter(Context c, int resource, String[] strings) {
			super(c, resource, strings);
			currentStrings = strings;
			mContext = c;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			return getCustomSpinnerDrop(position, convertView, parent);
		}

		private View getCustomSpinnerDrop(int position, View convertView, ViewGroup parent) {
			// Inflating the layout for the custom Spinner
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.selected_drug_row, null);
			}

			String tvDropDownItem = getItem(position);

			// Setting the text using the array
			if (tvDropDownItem != null) {
				TextView textView = (TextView) convertView.findViewById(R.id.selected_drug_text);
				textView.setText(tvDropDownItem);
			}
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return super.getView(position, convertView, parent);
		}

		@Override
		public void setDropDownViewResource(int resource) {
			super.setDropDownViewResource(resource);
		}

	}

}
