/*
 * Lists every subsymptom offered for a symptom by name, and highlights the rows whose subsymptom
 * is in the inherited selected list, which starts empty.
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

class DDXSubAdapter extends MainAdapter<Subsymptom> {

    private LayoutInflater mInflater;

    public DDXSubAdapter(Context context, int rsrc, ArrayList<Subsymptom> myList) {
        super(context, rsrc, myList);
        this.myList = myList;
        // The selection starts as a fresh empty list, so no row is highlighted until items are
        // added to it.
        selected = new ArrayList<>();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.splitscreen_list_row, null);
        }
        TextView iv = convertView.findViewById(R.id.text);
        iv.setText(myList.get(pos).getName());
        // contains relies on Subsymptom.equals, which compares names only; both branches set a
        // colour so a recycled row never keeps its previous item's highlight, and 0x00000000 is
        // fully transparent.
        if (selected.contains(myList.get(pos))) {
            convertView.setBackgroundColor(0xFF81D2EB);
        } else {
            convertView.setBackgroundColor(0x00000000);
        }

        return convertView;
    }
}
