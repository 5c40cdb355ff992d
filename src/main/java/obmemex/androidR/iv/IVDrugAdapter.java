/*
 * Backs a list of IV drugs. Each row is inflated from the split-screen row layout when no recycled
 * view is offered, and shows the drug's name. A row is tinted light blue when its drug is in the
 * inherited selected list, which the constructor starts empty.
 */
package obmemex.androidR.iv;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

public class IVDrugAdapter extends MainAdapter<IVDrug> {

    private LayoutInflater mInflater;

    public IVDrugAdapter(Context context, int tvResId, ArrayList<IVDrug> myList) {
        super(context, tvResId, myList);
        this.myList = myList;
        selected = new ArrayList<>();
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.splitscreen_list_row, null);
        }
        TextView tv = (TextView)view.findViewById(R.id.tvname);
        tv.setText(myList.get(position).getName());
        // Membership uses contains, so it follows the drug's equals. The else branch resets the
        // colour, which a recycled row still needs after showing a selected drug.
        if (selected.contains(myList.get(position)))
            view.setBackgroundColor(0xFF81D2EB);
        else
            view.setBackgroundColor(Color.TRANSPARENT );
        return view;
    }
}
