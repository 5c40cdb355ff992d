/*
 * Shows the chosen symptoms, one row per entry, with each row's text taken from the symptom's
 * toString.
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

class DDXSelectedAdapter extends MainAdapter<Symptom> {

    private LayoutInflater mInflater;

    /**
     * The list is stored in the inherited selected field rather than myList, so getView reads rows
     * from that field by position.
     */
    public DDXSelectedAdapter(Context context, int rsrc, ArrayList<Symptom> selected) {
        super(context, rsrc, selected);
        this.selected = selected;
        mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if(convertView==null) {
            convertView = mInflater.inflate(R.layout.splitscreen_list_row,null);
        }
        TextView iv = convertView.findViewById(R.id.text);
        iv.setText(selected.get(pos).toString());

        return convertView;
    }
}
