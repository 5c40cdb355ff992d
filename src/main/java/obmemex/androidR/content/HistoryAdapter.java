/*
 * Binds history entries to list rows, each showing the entry's title and an image that opens the
 * entry's URL through DashboardMain.goToCard. The list passed in is kept in myList, and each row
 * reads its entry by position.
 */
package obmemex.androidR.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;
import obmemex.androidR.dashboard.DashboardMain;

class HistoryAdapter extends MainAdapter<HistoryManager.HistoryEntry>  {

    private Context con;
    private final LayoutInflater mInflater;

    public HistoryAdapter(Context context, int textViewResourceId, ArrayList<HistoryManager.HistoryEntry> list) {

        super(context, textViewResourceId, list);
        con = context;
        myList = list;
        this.mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        // Rows are recycled, so each bind below resets the title, the subtext visibility and the
        // click handler for the new position.
        if (convertView == null) { // if it's not recycled, initialize some attributes
            view = mInflater.inflate(R.layout.notes_list_row, null);


        } else {
            view = convertView;
        }
        final HistoryManager.HistoryEntry entry = myList.get(position);

        TextView titleText = (TextView) view.findViewById(R.id.list_text);
        titleText.setText(entry.strTitle);
        TextView subtext = (TextView) view.findViewById(R.id.list_subtext);
        subtext.setVisibility(View.GONE);

        ImageView openButton = (ImageView) view.findViewById(R.id.imageView1);

        // A new listener on each bind captures this row's entry; a recycled row would otherwise
        // open the previous entry's URL.
        openButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //con is expected to be the DashboardMain activity
                ((DashboardMain) con).goToCard(entry.strUrl);

            }
        });

        return view;

    }


}
