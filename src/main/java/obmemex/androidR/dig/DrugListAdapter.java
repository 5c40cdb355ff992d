/*
 * Binds database cursor rows to split-screen list rows, showing the drug name and highlighting
 * names that DIGFragment reports as selected.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import obmemex.android.R;
import obmemex.androidR.DisplayController;

class DrugListAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;

	public DrugListAdapter(Context context, Cursor c) {
		// The true flag asks CursorAdapter to requery automatically when the data changes.
		super(context, c, true);
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor c) {        
         // Expects column 1 to hold the drug ID and column 2 the drug name.
         String drugID = c.getString(1);
         String drugName = c.getString(2);
        
         // Stores the drug ID in the view's content description, where code that handles a tapped
         // row can read it back.
         view.setContentDescription(drugID);

         TextView item = (TextView)view.findViewById(R.id.splitscreen_list_item);
         item.setText(drugName);
         DisplayController.setupTextItem(item);
         
 		// Selection is checked by name, not by ID. Two rows with the same name therefore highlight
 		// together.
 		if (DIGFragment.isDrugSelected(drugName)) {
 			view.setBackgroundColor(0xFF81D2EB);
 		} else {
 			view.setBackgroundColor(Color.TRANSPARENT);
 		}        
    }

	@Override
	public View newView(Context context, Cursor c, ViewGroup parent) {
		// Passing parent with false gets the correct layout parameters without attaching the row
		// yet; the list attaches it itself.
		return mInflater.inflate(R.layout.splitscreen_list_row, parent, false);              
	}
}
