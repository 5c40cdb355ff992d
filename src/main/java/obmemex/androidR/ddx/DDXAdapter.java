/*
 * Renders symptoms as one-line rows and highlights every symptom found in the selection list. The
 * constructors fill the myList and selected fields that MainAdapter declares. The four-argument
 * form takes an existing selection list, so highlights carry over when the adapter is rebuilt over
 * new symptoms.
 */
package obmemex.androidR.ddx;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class DDXAdapter extends MainAdapter<Symptom>
{
	private LayoutInflater mInflater;

	public DDXAdapter(Context context, int textViewResourceId,
			ArrayList<Symptom> objects) {
		super(context, textViewResourceId, objects);
		myList = objects;
		selected = new ArrayList<Symptom>();
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public DDXAdapter(Context context, int textViewResourceId,
			ArrayList<Symptom> objects, ArrayList<Symptom> mySel) {
		super(context, textViewResourceId, objects);
		myList = objects;
		selected = mySel;
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row == null)
			row = mInflater.inflate(R.layout.splitscreen_list_row, null);
			
		TextView view = (TextView)row.findViewById(R.id.name_text);
		
		String sym = this.myList.get(position).getName();
		view.setText(sym);
		
		Symptom s = this.myList.get(position);
		// Membership uses Symptom's equality. Unselected rows are set to transparent explicitly,
		// so a recycled row never keeps an old highlight.
		if(selected.contains(s))
			row.setBackgroundColor(-8269077);
		else
			row.setBackgroundColor(Color.TRANSPARENT);
		
		return row;
	}
}
