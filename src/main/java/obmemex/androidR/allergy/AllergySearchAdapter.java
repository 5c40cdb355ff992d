/*
 * Autocomplete adapter that lists allergy names, drawing classes in bold and drugs in normal
 * weight. Its filter ranks names that start with the typed text ahead of names that only contain
 * it. It then publishes that ranked list as the suggestions.
 */
package obmemex.androidR.allergy;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainSearchAdapter;

/**
 * An adapter to display search results.
 */
class AllergySearchAdapter extends MainSearchAdapter<Allergy> {
	private AllergyFilter nameFilter;
	
	private static final int DRUG = 0;
	private static final int CLASS = 1;
	
	/**
	 * Default constructor.
	 * 
	 * @param c
	 *            Interface to context.
	 * @param words
	 *            The arraylist of words.
	 */
	public AllergySearchAdapter(Context c, ArrayList<Allergy> words) {
		super(c, R.layout.indications_layout, words);
		nameFilter=new AllergyFilter();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final View result;

		if (convertView == null) {
			result = mInflater.inflate(R.layout.index_result, null);
		} else {
			result = convertView;
		}

		TextView word = (TextView) result.findViewById(R.id.word);
		
		Allergy o = getItem(position);
		
		word.setText(o.getName());
		
		// Type 0 is a drug and 1 a class, as set by the Flag column in the fragment's queries. Any
		// other value keeps whatever typeface the recycled view already had.
		switch(o.getType()) {
		case(DRUG):
			word.setTypeface(null, Typeface.NORMAL); 
			break;
		case(CLASS):
			word.setTypeface(null, Typeface.BOLD); 
			break;
		}

		return result;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}

	private class AllergyFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			if(constraint != null) {
				// Matching ignores case: the text and each trimmed name are lowercased. For
				// example, typing "PEN" puts "penx" in the first group and "xpen" in the second.
				String filterString = constraint.toString().toLowerCase();

				// matches at the start come before matches elsewhere in the name
				ArrayList<Allergy> sw = new ArrayList<>();
				ArrayList<Allergy> cts = new ArrayList<>();

				for(Allergy a: all) {
					String ln = a.getName().toLowerCase().trim();

					if(ln.startsWith(filterString)) {
						sw.add(a);
					} else if(ln.contains(filterString)) {
						cts.add(a);
					}
				}

				FilterResults fr = new FilterResults();
				// Appending the contains-only matches after the prefix matches gives the final
				// order, with each group keeping the order of all.
				sw.addAll(cts);
				fr.values = sw;
				fr.count = sw.size();
				return fr;
			} else {
				// A null constraint yields empty results with count 0, so publishResults drops the
				// suggestions.
				return new FilterResults();
			}
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// With zero matches the old suggestions are dropped and the list is invalidated.
			if(results!=null && results.count>0) {
				suggested.clear();
				suggested=(ArrayList<Allergy>) results.values;
				notifyDataSetChanged();
			} else {
				suggested = new ArrayList<>();
				notifyDataSetInvalidated();
			}
		}

		@Override
		public CharSequence convertResultToString(Object value) {
			// AutoCompleteTextView uses this text when a suggestion is picked.
			return ((Allergy) value).getName();
		}
	}
}
