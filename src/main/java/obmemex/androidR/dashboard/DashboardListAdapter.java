/*
 * Adapts a list of dashboard items for a list view and, when a Quicklinks source has been set and
 * ObmemexAndroid.fragCVF is visible, appends extra rows built from the quicklink descriptions.
 * getCount decides how many rows exist, and getView inflates one layout and restyles it for
 * whichever kind of row the position falls on. Views are recycled, so every branch resets the
 * background, gravity and typeface. setQuicklinks has to be called before any quicklink row can
 * appear.
 */
package obmemex.androidR.dashboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.Quicklinks;

/**
 * Rows are the dashboard items first, then one row per quicklink after them, but only while
 * ObmemexAndroid.fragCVF is visible and quicklinks have been set.
 */
public class DashboardListAdapter extends ArrayAdapter<DashboardItem>{
	
	/**
	 * Set only by the three-argument constructor; getView needs it to inflate rows and to load
	 * icons with Glide.
	 */
	private Context context;
	private ArrayList<DashboardItem> navDrawerItems;
	private Quicklinks qls;
	
	//constructor
	public DashboardListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}
	
	public DashboardListAdapter(Context context, int resource,
			ArrayList<DashboardItem> items) {
		super(context, resource,items);
		this.context = context;
		navDrawerItems = items;
	}
	
	/**
	 * Example: 5 dashboard items and 3 quicklinks give 8 rows while the fragment is visible, and 5
	 * rows otherwise.
	 */
	public int getCount() {		
		if(ObmemexAndroid.fragCVF.isVisible() && qls!=null)
		return navDrawerItems.size() + qls.getCount();
		else
			return navDrawerItems.size();
	}
	
	/**
	 * Reads navDrawerItems only; quicklink rows are drawn from qls by offset in getView.
	 */
	public DashboardItem getItem(int position) {
		return navDrawerItems.get(position);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	public void setQuicklinks(Quicklinks in){
		qls=in;
	}
	
	public String getQLAnchor(int sel){
		return qls.getAnchor(sel);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// dashboard item layout
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the row layout's own layout params are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.dashboard_item, null);
		}
		
		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCount = (TextView) convertView.findViewById(R.id.counter);
        
        // Offset into the quicklinks. With 5 dashboard items, position 6 gives 1. It is negative
        // for dashboard rows but is only read in the quicklink branch.
        int count = position-navDrawerItems.size();
        if(position<navDrawerItems.size()){
        	DashboardItem item = navDrawerItems.get(position);
        	imgIcon.setVisibility(ImageView.VISIBLE);
        	Glide.with(context).load(item.getIcon()).dontTransform().diskCacheStrategy(DiskCacheStrategy.ALL).into(imgIcon);
            txtTitle.setText(item.getTitle());
            
            // displaying count
            if(item.getCounterVisibility()){
                txtCount.setVisibility(View.VISIBLE);
                txtCount.setText(item.getCount());
            }else{
                txtCount.setVisibility(View.GONE);
            }
            
            // Reset the styling because a recycled view may last have been the bold, centred
            // quicklink header.
            convertView.setBackgroundColor(Color.WHITE);
            txtTitle.setGravity(Gravity.LEFT);
            txtTitle.setTypeface(null, Typeface.NORMAL);
        }else{
        	imgIcon.setVisibility(ImageView.GONE);
        	txtCount.setVisibility(View.GONE);
        	txtTitle.setText(Html.fromHtml(qls.getDescription(count)));
        	// The first quicklink row, at offset 0, keeps its description text but gets a top
        	// border and bold centred text so it reads as a header.
        	if(position==navDrawerItems.size()){//first quicklinks item (construct header)
        		convertView.setBackgroundResource(R.drawable.border_top);
        		txtTitle.setGravity(Gravity.CENTER);
        		txtTitle.setTypeface(null, Typeface.BOLD);
        	} else {
        		convertView.setBackgroundColor(Color.WHITE);
        		txtTitle.setGravity(Gravity.LEFT);
        		txtTitle.setTypeface(null, Typeface.NORMAL);
        	}
        	
        }
        
        return convertView;
    }
	
}
