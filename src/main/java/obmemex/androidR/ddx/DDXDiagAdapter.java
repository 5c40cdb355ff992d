/*
 * Renders diagnoses as one-line rows using each one's toString, with the same layout and highlight
 * rule as the symptom adapter. The private selection list starts empty.
 */
package obmemex.androidR.ddx;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;

class DDXDiagAdapter extends ArrayAdapter<Diagnosis>{
	
	private ArrayList<Diagnosis> myList;
	private ArrayList<Diagnosis> selected;
	private LayoutInflater mInflater;

	public DDXDiagAdapter(Context context, int textViewResourceId,
			ArrayList<Diagnosis> objects) {
		super(context, textViewResourceId, objects);
		myList = objects;
		selected = new ArrayList<Diagnosis>();
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row == null)
			row = mInflater.inflate(R.layout.splitscreen_list_row, null);
			
		TextView view = (TextView)row.findViewById(R.id.name_text);
		
		String sym = this.myList.get(position).toString();
		view.setText(sym);
		
		// The else branch clears any highlight left on a recycled row.
		if(selected.contains(myList.get(position)))
			row.setBackgroundColor(-8269077);
		else
			row.setBackgroundColor(Color.TRANSPARENT);
		
		return row;
	}
}
