/*
 * Shows a list of Drug items as split-screen rows with one name each: the constructor stores the
 * list in the inherited selected field, and getView reads each row's Drug from it by position.
 */
package obmemex.androidR.dig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class SelectedDrugAdapter extends MainAdapter<Drug> {

    private LayoutInflater mInflater;
    public SelectedDrugAdapter(Context context,
                                int textViewResourceId,
                                ArrayList<Drug> items) {
        super(context, textViewResourceId, items);
        // getView looks up each row's Drug in this list by position.
        this.selected = items;
        mInflater = (LayoutInflater)getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // A recycled row is reused as it is, and only its label text is reset below.
        if (v == null) {
            v = mInflater.inflate(R.layout.splitscreen_list_row, null);
        }

        TextView labelName = (TextView)v.findViewById(R.id.labelname);
        labelName.setText(selected.get(position).getName());

        return v;
    }
}
