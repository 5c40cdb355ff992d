/*
 * Titles the activity "History" and lists the entries from ObmemexAndroid.pagesRead.getHistory()
 * through a HistoryAdapter with notes_list_row rows. The adapter is set before the superclass
 * runs, and the view inflated here, not the superclass result, is returned.
 */
package obmemex.androidR.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexListFragment;

public class HistoryFragment extends ObmemexListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("History");
        View v = inflater.inflate(R.layout.history_layout, container, false);
        ArrayList<HistoryManager.HistoryEntry> list = ObmemexAndroid.pagesRead.getHistory();
        setListAdapter(new HistoryAdapter(getActivity(), R.layout.notes_list_row, list));
        super.onCreateView(inflater,container, savedInstanceState);

        return v;
    }
}
