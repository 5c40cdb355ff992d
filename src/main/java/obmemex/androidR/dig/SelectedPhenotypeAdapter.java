/*
 * Adapts a list of Phenotype values for a spinner and shows each one's description text. The
 * closed spinner uses a plain TextView built in getView. The open list goes through
 * getDropDownView to getCustomSpinnerDrop, which inflates the selected_drug_row layout and fills
 * its text view.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;

class SelectedPhenotypeAdapter extends ArrayAdapter<Phenotype> {

    private Context mContext;

    public SelectedPhenotypeAdapter(Context context, int textViewResourceId, ArrayList<Phenotype> values) {
        super(context, textViewResourceId, values);
        Phenotype[] valueArray = values.toArray(new Phenotype[values.size()]);
        this.mContext = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomSpinnerDrop(position, convertView, parent);
    }

    private View getCustomSpinnerDrop(final int position, final View convertView, final ViewGroup parent) {
        View row = convertView;

        // A row is inflated only when none can be recycled; a recycled row keeps its old text if
        // the item below is null.
        if (row == null) {

            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.selected_drug_row, null);
        }

        Phenotype drugData = getItem(position);


        if (drugData != null) {
            TextView text = (TextView) row.findViewById(R.id.selected_drug_text);
            String name = drugData.description;
            text.setText(name);
        }

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Phenotype phenotype = getItem(position);
        // A fresh TextView with default styling is made on each call, with no layout resource
        // involved.
        TextView view = new TextView(mContext);
        view.setText(phenotype.description);

        return view;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
    }
}
