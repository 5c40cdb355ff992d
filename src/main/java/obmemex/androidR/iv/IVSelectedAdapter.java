/*
 * Lists only the chosen IV drugs. The constructor stores the given list as the inherited selected
 * list, and each row, inflated from the split-screen row layout when no recycled view is offered,
 * shows one drug's name.
 */
package obmemex.androidR.iv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

public class IVSelectedAdapter extends MainAdapter<IVDrug> {

    private LayoutInflater mInflater;

    public IVSelectedAdapter(Context context, int tvResId, ArrayList<IVDrug> selected) {
        super(context, tvResId, selected);
        this.selected = selected;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.splitscreen_list_row, null);
        }
        TextView tv = (TextView)view.findViewById(R.id.tvname);
        // Positions index into selected, the same list that was handed to the superclass
        // constructor.
        tv.setText(selected.get(position).getName());
        return view;
    }

}
