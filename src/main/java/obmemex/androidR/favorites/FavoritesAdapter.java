/*
 * Turns each Favorite in the list into a favorites_list_row row, showing the title rendered as
 * HTML and the date beneath it when there is one. Rows are recycled, so getView resets every view
 * property it changes.
 */
package obmemex.androidR.favorites;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class FavoritesAdapter extends MainAdapter<Favorite> {

    private final LayoutInflater mInflater;

    public FavoritesAdapter(Context context, int textViewResourceId, ArrayList<Favorite> myList) {
        super(context, textViewResourceId, myList);
        this.myList = myList;
        mInflater = (LayoutInflater)getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses a recycled row when the list offers one; otherwise inflates a new row without a
        // parent.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.favorites_list_row, null);
        } else {
            view = convertView;
        }

        Favorite fav = myList.get(position);

        TextView labelTV = (TextView) view.findViewById(R.id.list_text);
        labelTV.setText(Html.fromHtml(fav.title));

        TextView subTV = (TextView) view.findViewById(R.id.list_subtext);
        // Both branches set visibility and padding, because a recycled row would otherwise keep
        // the state left by the favorite it showed before.
        if(fav.date!=null) {
            subTV.setVisibility(View.VISIBLE);
            subTV.setText(fav.date);
            subTV.setPadding(0, 5, 0, 5);
        }
        else {
            subTV.setVisibility(View.GONE);
            subTV.setPadding(0, 0, 0, 0);
        }

        return view;

    }
}
