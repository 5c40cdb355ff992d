/*
 * Shows a list of plain strings, one per row, in the filter spinner row layout, reusing a recycled
 * row view when one is offered.
 */
package obmemex.androidR.ddx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class DDXResultFilterAdapter extends MainAdapter<String> {

    private LayoutInflater mInflater;

    public DDXResultFilterAdapter(Context context, int rsrc, ArrayList<String> myList) {
        super(context, rsrc, myList);
        this.myList = myList;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; a reused row just has its text replaced
        // with the string at pos.
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.filter_spinner_row,null);
        }

        TextView iv = convertView.findViewById(R.id.filter_spinner_text);
        iv.setText(myList.get(pos));

        return convertView;
    }
}
