/*
 * Supplies autocomplete suggestions for the ICD search box. As the text changes, SearchFilter
 * queries TableICD on the Filter background thread: input containing digits searches codes from
 * three characters, and plain text searches descriptions from four. publishResults then swaps the
 * adapter's suggested list on the UI thread, and getView renders each DataICD as its code and
 * description.
 */
package obmemex.androidR.icd;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainSearchAdapter;

class ICDSearchAdapter extends MainSearchAdapter<DataICD> {

    // Handles searching table
    private TableICD tableICD = new TableICD();

    // Handles the filters
    private SearchFilter nameFilter = new SearchFilter();

    public ICDSearchAdapter(Context context) {
        super(context, R.layout.indications_layout);
    }

    /**
     * Reuses convertView when given and otherwise inflates index_result; each row reads "code -
     * description".
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.index_result, null);
        }

        // Get the textview field for this view
        TextView word = (TextView) view.findViewById(R.id.word);

        DataICD alphaIndex = getItem(position);

        // Set the label for the word
        word.setText(alphaIndex.diagnosisCode + " - " + alphaIndex.description);

        return view;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private class SearchFilter extends Filter {

        /**
         * Fewer than three characters returns an empty FilterResults with count 0 and no values,
         * which publishResults treats as no match. Three letters without a digit also give an
         * empty list, since the description search needs four characters.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            ArrayList<DataICD> characterSearch;

            // Change to string
            String textToFilter = constraint.toString();

            // Verify length
            if (textToFilter.length() < 3)
                return new FilterResults();

            // If the user searched just a code
            if(tableICD.hasDigits(textToFilter))
                // Search codes
                characterSearch = tableICD.getICDCodesSearch(textToFilter);
            else if(textToFilter.length() >= 4)
                // Search diagnosis
                characterSearch = tableICD.getICDDiagnosisSearch(textToFilter);
            else
                characterSearch = new ArrayList<>();

            FilterResults filterResults = new FilterResults();
            filterResults.values = characterSearch;
            filterResults.count = characterSearch.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no results, the current suggestions are dropped and the list is invalidated.
            if (results != null && results.count > 0) {
                suggested.clear();
                // The list built in performFiltering becomes the adapter's data directly.
                suggested = (ArrayList<DataICD>) results.values;
                notifyDataSetChanged();
            } else {
                suggested = new ArrayList<>();
                notifyDataSetInvalidated();
            }
        }

        /**
         * When a suggestion is picked, the search box shows its description, not its code.
         */
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            DataICD aIndex = (DataICD) resultValue;
            return aIndex.description;
        }
    }
}
