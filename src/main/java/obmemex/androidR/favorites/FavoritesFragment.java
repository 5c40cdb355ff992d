/*
 * Shows the favorites saved for the current product code as a list. Tapping a row passes that
 * favorite's URL to the host DashboardMain's goToCard.
 */
package obmemex.androidR.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.fragments.ObmemexListFragment;

public class FavoritesFragment extends ObmemexListFragment {

    FavoritesAdapter favoritesAdapter;
    private ArrayList<Favorite> favorites;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_favorites, parent, false);

        getActivity().setTitle("Favorites");

        // Read once per view creation, so favorites added later appear only when the view is
        // rebuilt.
        favorites = new TableFavorites().getFavoritesList();
        FavoritesAdapter adapter = new FavoritesAdapter(getActivity(), R.layout.favorites_list_row, favorites);
        setListAdapter(adapter);

        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        return view;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The position indexes the same list the adapter was built from, so it picks the tapped
        // favorite.
        String sel = favorites.get(position).url;

        DashboardMain dash = (DashboardMain) getActivity();
        dash.goToCard(sel);

    }

}
