/*
 * List adapter over the caller's list of chosen allergy items, showing each name and drawing class
 * entries in bold. countOverride can pin the row count, which lets a list show a fixed row even
 * while nothing is selected.
 */
package obmemex.androidR.allergy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

/**
 * An adapter to display selected items.
 */
class AllergySelectedAdapter extends MainAdapter<Allergy> {
	private LayoutInflater mInflater;
	/**
	 * -1 means the count follows the selection; any value from 0 upward is returned as the row
	 * count instead.
	 */
	int countOverride;

	/**
	 * Default constructor.
	 * 
	 * @param c
	 *            Interface to context.
	 * @param words
	 *            The arraylist of selected items.
	 */
	public AllergySelectedAdapter(Context c, int resource, ArrayList<Allergy> words) {
		super(c, resource, words);
		mInflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		countOverride=-1;

		// Keeps the caller's list itself, so changes made through the adapter also appear in that
		// list.
		selected = words;
	}

	@Override
	public int getCount() {
		if (countOverride > -1)
			return countOverride;
		else
			return selected.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View result;
		if (convertView == null) {
			result = mInflater.inflate(R.layout.splitscreen_list_row, null);
		} else {
			result = convertView;
		}

		TextView word = (TextView) result.findViewById(R.id.freetext);

		// When an override row is shown with an empty selection there is no name to show, so the
		// row is blanked.
		if (selected.size() > 0) {
			word.setText(selected.get(position).getName());
			
			// Type 0, a drug, is drawn normal; any other type is drawn bold.
			if(myList.get(position).getType()==0)
				word.setTypeface(null, Typeface.NORMAL); 
			else
				word.setTypeface(null, Typeface.BOLD); 
		} else {
			word.setText("");
		}

		return result;

	}
}
