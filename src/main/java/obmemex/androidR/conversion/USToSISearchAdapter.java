/*
 * Supplies suggestions for the conversion search box from the full list of conversion factors,
 * filtering by factor name. Names that start with the typed text come before names that only
 * contain it. The filter replaces the adapter's suggestion list with its results, and a chosen
 * suggestion fills the box with the factor's name.
 */
package obmemex.androidR.conversion;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainSearchAdapter;

public class USToSISearchAdapter extends MainSearchAdapter<ConversionFactor>{
	public TableConversion tableConversion;
	/**
	 * One filter instance is shared by every getFilter call.
	 */
	private USToSIFilter nameFilter = new USToSIFilter();
	
	public USToSISearchAdapter(Context context, ArrayList<ConversionFactor> indications){
		super(context, R.layout.indications_layout, indications);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View indView = convertView;
		
		if(indView == null){
			indView = mInflater.inflate(R.layout.index_result, null);
		}
		
		ConversionFactor conFac = getItem(position);
		TextView tv = (TextView) indView.findViewById(R.id.word);
		tv.setText(conFac.name);
		return indView;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}
	
	private class USToSIFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence cs) {
			// A null query returns empty results with a count of 0, which publishResults treats as
			// no matches.
			FilterResults filterResults = new FilterResults();
			if (cs != null) {
				String term = cs.toString().toLowerCase();
				ArrayList<ConversionFactor> containedMatches = new ArrayList<ConversionFactor>();
				ArrayList<ConversionFactor> startsWithMatches = new ArrayList<ConversionFactor>();
				// Matching ignores case and leading or trailing spaces in names. For the term
				// "glu", "Glucose" goes into the first group and "Serum glucose" into the second,
				// so "Glucose" is listed first.
				for(ConversionFactor conversionFactor:all){
					String conversionName = conversionFactor.name.toLowerCase().trim();
					if(conversionName.startsWith(term)){
						startsWithMatches.add(conversionFactor);
					}else if(conversionName.contains(term)){
						containedMatches.add(conversionFactor);
					}
				}

				filterResults = new FilterResults();
				startsWithMatches.addAll(containedMatches);
				filterResults.values = startsWithMatches;
				filterResults.count = startsWithMatches.size();
			}
			
			return filterResults;
		}
		
		@Override
		protected void publishResults(CharSequence cs, FilterResults results) {
			// Matches replace the suggestion list and trigger a refresh. No matches leave an empty
			// list and invalidate the view, so the dropdown closes.
			if (results != null && results.count > 0) {
				suggested.clear();
				@SuppressWarnings("unchecked")
				ArrayList<ConversionFactor> suggested = (ArrayList<ConversionFactor>)results.values;
				USToSISearchAdapter.this.suggested = suggested;
				notifyDataSetChanged();
			}else {
				suggested = new ArrayList<>();
	            notifyDataSetInvalidated();
	        }
		}
		
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((ConversionFactor)resultValue).name;
		}
		
	}
}
