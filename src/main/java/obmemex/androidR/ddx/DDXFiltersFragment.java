/*
 * Builds a dialog that cannot be cancelled, from frag, with three toggles kept in step with the
 * global flags ObmemexAndroid.SYMP, PHYS and TEST. Every toggle change is written straight to its
 * flag. Each listener refuses to clear the last flag still set: it shows an error and switches the
 * button back on. Confirm makes the calling list fragment reload its symptoms under the new flags.
 * frag has to run before dismissDialog, because alertDialog is only created there.
 */
package obmemex.androidR.ddx;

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
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

/**
 * Shows the filters as an AlertDialog rather than a fragment view; onCreateView returns null. The
 * three toggles mirror ObmemexAndroid.SYMP, PHYS and TEST.
 */
public class DDXFiltersFragment extends ObmemexFragment {

	private Context con;
	private ToggleButton Symp, Phys, Test;
	AlertDialog errorDialog;
	private AlertDialog alertDialog;
	private ObmemexListFragment plf;

	@Override
	public void frag(Context con, Activity act, ObmemexListFragment plf){
		this.con=con;
		this.plf=plf;
		View content = LayoutInflater.from(con).inflate(R.layout.ddx_filter_layout, null);
		AlertDialog.Builder myFilters = new AlertDialog.Builder(con);
		myFilters.setView(content);
		// Back presses and outside taps do not close the dialog, so pressing Confirm is how it
		// closes.
		myFilters.setCancelable(false);
		Symp = (ToggleButton)content.findViewById(R.id.symptom_toggle);
		Phys = (ToggleButton)content.findViewById(R.id.physex_toggle);
		Test = (ToggleButton)content.findViewById(R.id.ddx_tests_toggle);

		// The buttons are synced before any listener is attached, so these toggles do not trigger
		// the flag or error logic.
		if(ObmemexAndroid.SYMP && !Symp.isChecked())
			Symp.toggle();
		if(ObmemexAndroid.PHYS && !Phys.isChecked())
			Phys.toggle();
		if(ObmemexAndroid.TEST && !Test.isChecked())
			Test.toggle();

		Symp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					ObmemexAndroid.SYMP = true;
				else
				{
					// Example: with PHYS and TEST both false, unchecking Symp shows the error and
					// toggles it back. That fires this listener again with isChecked true, and
					// SYMP stays true.
					if(ObmemexAndroid.PHYS || ObmemexAndroid.TEST) //Prevent all elements from being deselected
					{
						ObmemexAndroid.SYMP = false;
					}
					else
					{
						showError("You must keep at least one filter selectedList", DDXFiltersFragment.this.con);
						Symp.toggle();
					}
				}
			}
		});

		Phys.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					ObmemexAndroid.PHYS = true;
				else
				{
					// Same rule as for Symp: PHYS may be cleared only while SYMP or TEST remains
					// set.
					if(ObmemexAndroid.SYMP || ObmemexAndroid.TEST) //Prevent all elements from being deselected
					ObmemexAndroid.PHYS = false;
					else
					{
						showError("You must keep at least one filter selectedList", DDXFiltersFragment.this.con);
						Phys.toggle();
					}
				}			
			}
		});

		Test.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked)
					ObmemexAndroid.TEST = true;
				else
				{
					// TEST may be cleared only while SYMP or PHYS remains set. Otherwise the
					// toggle is switched back on.
					if(ObmemexAndroid.SYMP || ObmemexAndroid.PHYS) //Prevent all elements from being deselected
					ObmemexAndroid.TEST = false;
					else
					{
						showError("You must keep at least one filter selectedList", DDXFiltersFragment.this.con);
						Test.toggle();
					}
				}		
			}
		});

		myFilters.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
		
			// Assumes plf is a DDXFragment; the symptom list is emptied and rebuilt from the new flags.
			public void onClick(DialogInterface dialog, int which) {
				DDXFragment ddx = (DDXFragment) DDXFiltersFragment.this.plf;
				ddx.clearAdapters();
				ddx.runQuery();
				((BaseAdapter) ddx.getListAdapter()).notifyDataSetChanged();
			}
		});
			// The dialog is shown before its buttons are styled, because an AlertDialog's buttons
			// do not exist until show has run.
			alertDialog=myFilters.create();
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			alertDialog.getWindow().setGravity(Gravity.CENTER);
			alertDialog.show();
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(-13982515);	
			alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);	
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Only works after frag has created alertDialog.
	 */
	public void dismissDialog(){
		alertDialog.dismiss();
	}
}
