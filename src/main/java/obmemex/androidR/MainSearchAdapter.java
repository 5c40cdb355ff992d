package obmemex.androidR;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Array adapter for suggested items
 * user must provide alternative getView add listener functionality
 * User must pay attention to state of underlying 'suggested' array to intercept 'get' requests
 * if appropriate.  Internal array that is updated during the search can inhibit method
 * return requests 
 */


public class MainSearchAdapter<T> extends ArrayAdapter<T>{
	protected ArrayList<T> all, suggested;
	protected LayoutInflater mInflater;
	protected MainSearchAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        suggested= new ArrayList<T>();
        mInflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

	protected MainSearchAdapter(Context context, int textViewResourceId, ArrayList<T> list) {
        this(context, textViewResourceId);
        all=list;
    }
	
	
	@Override
	public T getItem(int position){
		return suggested.get(position);
	}


	public int getCount() {
		return suggested.size();
	}

	
}
