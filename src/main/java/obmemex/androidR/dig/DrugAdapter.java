/*
 * Shows a list of drugs by name in split-screen rows and highlights each drug found in the
 * adapter's selected list. The selected list is either started empty or taken from the caller.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class DrugAdapter extends MainAdapter<Drug> {    
 	private LayoutInflater 	mInflater;
 	
 	public DrugAdapter(Context context, int textViewResourceId, ArrayList<Drug> myList) {
 		super(context, textViewResourceId, myList);
 		this.myList = myList;
 		// Starts with nothing selected, so every row draws with a transparent background until the
 		// list is filled.
 		selected = new ArrayList<Drug>();
 		this.mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	}
 	
 	public DrugAdapter(Context context, int textViewResourceId, ArrayList<Drug> myList, ArrayList<Drug> preSelected) {
 		super(context, textViewResourceId, myList);
 		this.myList = myList;
 		// Keeps a reference to the caller's list, not a copy, so items the caller adds or removes
 		// change the highlighting on the next redraw.
 		this.selected = preSelected;
 		this.mInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 	}
 	
   	@Override
 	public View getView(final int position, View convertView, ViewGroup parent) {    
 		// Recycled rows are reused and only inflated when none is supplied. Each call therefore
 		// resets both the text and the background, so old state does not carry over to a new row.
 		if (convertView == null) {
 			convertView = mInflater.inflate(R.layout.splitscreen_list_row, null);
 		}
        
    	Drug drug = myList.get(position);
    	TextView item = (TextView)convertView.findViewById(R.id.splitscreen_list_item);    	
    	item.setText(drug.getName());
 		// contains relies on Drug's equals to decide whether a row is highlighted.
 		if (selected.contains(myList.get(position))) {
 			convertView.setBackgroundColor(0xFF81D2EB);
 		} else {
 			convertView.setBackgroundColor(Color.TRANSPARENT);
 		}
    	return convertView;    	
    }
}
