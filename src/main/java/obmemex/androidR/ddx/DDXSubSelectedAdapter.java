/*
 * Shows the selected subsymptoms as rows and edits that same list, refreshing the view after each
 * change.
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

public class DDXSubSelectedAdapter extends MainAdapter<Subsymptom> {

    private LayoutInflater mInflater;

    public DDXSubSelectedAdapter(Context context, int rsrc, ArrayList<Subsymptom> selected) {
        super(context, rsrc, selected);
        this.selected = selected;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.splitscreen_list_row, null);
        }
        TextView iv = convertView.findViewById(R.id.text);
        iv.setText(selected.get(pos).getName());

        return convertView;
    }

    @Override
    public void removeSel(Subsymptom s) {
        selected.remove(s);
        notifyDataSetChanged();
    }

    @Override
    public void addRemove(Subsymptom s) {
        if (selected.contains(s)) {
            selected.remove(s);
        } else {
            selected.add(s);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clearAll() {
        super.clear();
        clearList();
    }

    @Override
    public void clearList() {
        selected.clear();
    }
}
