/*
 * Array adapter that keeps a selection list beside its items. addRemove toggles an item's
 * membership, while removeSel and clearList drop entries, and each of them refreshes the views.
 * The four-argument constructor shares a selection list supplied by the caller, so selections
 * outlive the adapter; the other two constructors start with an empty one. Subclasses are expected
 * to call addRemove from their getView.
 */
package obmemex.androidR;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Array adapter that permits selection/de-selection of rows
 * user must provide alternative getView that adds listener functionality
 * via example 
 * 			if(selected.indexOf((CItem)getItem(position))!=-1) CBox.setChecked(true); else CBox.setChecked(false);
 *			CBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
 *     							@Override
 *        							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
 *     								 addRemove((CItem)getItem(position));
 *     								}
 *    						});     		
 */

public class MainAdapter<T> extends ArrayAdapter<T>{
	/**
	 * myList stays null when the two-argument constructor is used.
	 */
	protected ArrayList<T> myList, selected;
	protected MainAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        selected= new ArrayList<T>();
    }

	protected MainAdapter(Context context, int textViewResourceId, ArrayList<T> list) {
        super(context, textViewResourceId, list);
        myList=list;
        selected= new ArrayList<T>();
    }
	
	public MainAdapter(Context context, int textViewResourceId, ArrayList<T> list, ArrayList<T> sel) {
        super(context, textViewResourceId, list);
        myList=list;
        selected= sel;
    }
	
	public ArrayList<T> getSelected(){
		return selected;
	}
	
	public void removeSel(T obj){
		selected.remove(obj);
		notifyDataSetChanged();
	}

	/**
	 * Membership uses equals(), and remove drops only the first equal entry.
	 */
	public void addRemove(T obj){
		if(selected.contains(obj))
			selected.remove(obj);
		else
			selected.add(obj);
		notifyDataSetChanged();
	}

/**
 * Clears both the items and the selection.
 */
public void clearAll(){
	super.clear();
	clearList();
}

	public void clearList() {
		selected.clear();
		notifyDataSetChanged();
	}
	
    /**
     * Removes anything between angle brackets; entities such as &amp; remain.
     */
    protected String stripHtml(String str)   { 		
    	return str.replaceAll("<[^>]+>",""); 		
    }
    
    /**
     * e.g. a 35-character string becomes its first 30 characters plus "...", 33 in total.
     */
    public String trimToFit(String str) {
    	if (str.length() <= 30)
    		return str;
    	return str.substring(0,30)+"...";
    }
}
