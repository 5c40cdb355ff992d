/*
 * Shows search results as index entries in a list and filters them through SearchFilter, whose
 * branch is chosen by the public option field. Content and laboratory searches query TableIndex,
 * fuzzily or plainly depending on ObmemexAndroid.fuzzySearchEnabled. Calculator searches match
 * titles from a list read once, when the adapter is built, from the JSON file at
 * ObmemexAndroid.MEDCALC_DOWNLOAD_FILE_JSON. publishResults swaps the result list into the
 * inherited suggested list, and getView colours and styles each row from its entry's type code.
 */
package obmemex.androidR;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import obmemex.android.R;
import obmemex.androidR.content.IndexEntry;
import obmemex.androidR.content.TableIndex;

public class ContentSearchAdapter extends MainSearchAdapter<IndexEntry> {

    /**
     * Indexed by the first character of an entry's type; the nine colours cover the digits 0 to 8.
     */
    private static final int[] INDEX_COLORS_LIST = {R.color.index0, R.color.index1, R.color.index2, R.color.index3,
            R.color.index4, R.color.index5, R.color.index6,
            R.color.index7, R.color.index8};
    /**
     * Indexed by the rest of the type string: 0 gives the default face and 1 gives bold.
     */
    private static final Typeface[] INDEX_TYPEFACE_LIST = {Typeface.DEFAULT,
            Typeface.DEFAULT_BOLD};
    private static final int CONTENT = 0; // all index entries
    private static final int CALCS = 1; // filter results for calculators
    private static final int LABS = 2; // filter results for laboratory
    /**
     * Picks the SearchFilter branch; any value other than the three constants gives empty results.
     */
    public int option = CONTENT;
    private SearchFilter nameFilter = new SearchFilter();
    private TableIndex tableIndex = new TableIndex();
    /**
     * Filled during construction, so later changes to the JSON file are not seen by this adapter.
     */
    private ArrayList<IndexEntry> fullCalcList = loadCalcs();

    public ContentSearchAdapter(Context context) {
        super(context, R.layout.indications_layout);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Checking for recycled views
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.index_result, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.word);
        IndexEntry entry = getItem(position);
        String type = entry.type;
        name.setText(entry.title);
        int iColor, iText;
        // A type of "31" gives colour index 3 and bold. "12" gives colour 1, but typeface 2 is out
        // of range and falls back to 0. An empty or null type makes both parses throw, so
        // calculator entries, whose type is empty, get the defaults.
        try {
            iColor = Integer.parseInt(type.substring(0, 1));
        } catch (Exception e) {
            iColor = 0;
        }

        try {
            iText = Integer.parseInt(type.substring(1));
        } catch (Exception e) {
            iText = 0;
        }
        if (iColor < 0 || iColor >= INDEX_COLORS_LIST.length) {
            iColor = 0;
        }
        if (iText < 0 || iText >= INDEX_TYPEFACE_LIST.length) {
            iText = 0;
        }
        name.setTextColor(ContextCompat.getColor(getContext(), INDEX_COLORS_LIST[iColor]));
        name.setTypeface(INDEX_TYPEFACE_LIST[iText]);
        return convertView;
    }

    /**
     * Returns a search result filter
     */
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    private ArrayList<IndexEntry> loadCalcs() {
        ArrayList<IndexEntry> list = new ArrayList<IndexEntry>();
        String jsonData = "";
        // Any read failure leaves jsonData empty, which JSONObject rejects below, so the list ends
        // up empty.
        try {
            jsonData = getJsonData();
        } catch (Exception e) {
        }

        // Expects calculators.calculator to be an array of objects with @id and title. A missing
        // key stops the loop with a JSONException, and the entries added before it are kept.
        try {
            JSONObject jsonRootObject = new JSONObject(jsonData);
            JSONObject jsonObject = jsonRootObject.getJSONObject("calculators");
            JSONArray jsonArray = jsonObject.getJSONArray("calculator");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject j = (JSONObject) jsonArray.get(i);
                String source = j.getString("@id");
                String title = j.getString("title");
                String type = "";
                IndexEntry entry = new IndexEntry(
                        title, source, type);
                list.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }


    private String getJsonData() throws Exception {
        File file = new File(ObmemexAndroid.MEDCALC_DOWNLOAD_FILE_JSON);
        FileInputStream stream = new FileInputStream(file);
        String jsonStr = null;
        jsonStr = convertStreamToString(stream);
        stream.close();

        return jsonStr;
    }

    /**
     * Reads line by line and appends a newline after each line, so any non-empty text ends with a
     * newline; bytes are decoded with the platform default charset.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Filter runs this off the UI thread. A null constraint yields empty results with
            // count 0.
            if (constraint != null) {
                boolean laboratory = false;
                // this is the term we are looking for, save for use by others
                String term = constraint.toString();
                ObmemexAndroid.selectedSearchTerm = term;
                ArrayList<IndexEntry> filtered = new ArrayList<IndexEntry>();
                switch (option) {
                    // The laboratory flag only reaches the fuzzy search; the plain searchQuery
                    // call takes the current product code instead.
                    case LABS:
                        laboratory = true;
                        // falls through to the index search
                    case CONTENT:

                        // runs a query with the term above
                        Cursor cursor;
                        if (ObmemexAndroid.fuzzySearchEnabled) { // fuzzy search
                            cursor = tableIndex.fuzzySearch(term, laboratory);
                        } else { // plain index search
                            cursor = tableIndex.searchQuery(ObmemexAndroid.currentProductCode, term, 100);
                        }
                        // The fuzzy query returns Title, Link, Type; the plain one _id,
                        // PRODUCT_CODE, TITLE, LINK, TYPE, POS, so its title is column 2.
                        int col = ObmemexAndroid.fuzzySearchEnabled ? 0 : 2;
                        while (cursor.moveToNext()) {
                            // let us add all the matches into the filtered list
                            String title = cursor.getString(col);
                            String source = cursor.getString(col + 1);
                            String type = cursor.getString(col + 2);
                            IndexEntry entry = new IndexEntry(title, source, type);
                            filtered.add(entry);

                        }
                        cursor.close();

                        break;
                    case CALCS:
                        ArrayList<IndexEntry> containsMatches = new ArrayList<IndexEntry>();
                        // Titles and the term are lowercased, and titles trimmed, before matching.
                        // Prefix matches come first, then titles containing the term elsewhere,
                        // each group in list order.
                        term = term.toLowerCase();
                        // For the term bmi, the title " BMI Calculator" is a prefix match and
                        // "Adult BMI" is a contains match, giving [BMI Calculator, Adult BMI].
                        // Only titles are trimmed, not the term, and an empty term is a prefix of
                        // every title, so it returns the whole list.
                        for (IndexEntry entry : fullCalcList) {
                            String name = entry.title.toLowerCase();
                            name = name.trim(); // get rid of whitespace before & after
                            if (name.startsWith(term)) {
                                filtered.add(entry);
                            } else if (name.contains(term)) {
                                containsMatches.add(entry);
                            }
                        }
                        filtered.addAll(containsMatches);
                        break;
                    default:
                        return new FilterResults();

                }
                FilterResults fResults = new FilterResults();
                fResults.values = filtered;
                fResults.count = filtered.size();
                return fResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A non-empty result replaces suggested with the list built in performFiltering and
            // refreshes the view. Zero or null results install a fresh empty list and invalidate,
            // so the list shows nothing.
            if (results != null && results.count > 0) {
                suggested.clear();
                suggested = (ArrayList<IndexEntry>) results.values;
                notifyDataSetChanged();
            } else {
                suggested = new ArrayList<>();
                notifyDataSetInvalidated();
            }
        }

    }
}
