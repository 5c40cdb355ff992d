/*
 * Displays a list of filter strings in the ddx result row layout, one string per row, reusing
 * recycled row views.
 */
package obmemex.androidR.ddx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.MainAdapter;

class DDXSelectedFilterAdapter extends MainAdapter<String> {

    private LayoutInflater mInflater;
    static ArrayList<String> Ons, Age, Eti, Sev, Gen;

    public DDXSelectedFilterAdapter(Context context, int rsrc, ArrayList<String> myList) {
        super(context, rsrc, myList);
        this.myList = myList;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DatabaseTools.getDB();
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; the text at pos is written on
        // every call, so a reused row never shows an older value.
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.ddx_res_row,null);
        }

        TextView iv = convertView.findViewById(R.id.fil_row);

        iv.setText(myList.get(pos));

        return convertView;
    }
}
