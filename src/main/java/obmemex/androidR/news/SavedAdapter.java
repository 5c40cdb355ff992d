/*
 * Fills rows of the saved-stories list. Each row reuses a recycled view when one is given and
 * inflates favorites_list_row otherwise. It shows the story subject, with the body passed through
 * stripHtml as the subtext.
 */
package obmemex.androidR.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class SavedAdapter extends MainAdapter<NewsStory>
{
	private LayoutInflater mInflater;
	
	public SavedAdapter(Context context, int tvResId, ArrayList<NewsStory>letterList) 
	{
		super(context, tvResId, letterList);
		// myList is the list getView indexes into, so row positions match the list given to the
		// constructor.
		this.myList = letterList;
		mInflater=(LayoutInflater)getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
		
	}
	
	public View getView(int pos, View inView, ViewGroup parent) 
	{  
		View v = inView;  
		if (v == null)
		{    
			v = mInflater.inflate(R.layout.favorites_list_row, null);
		}  

		final TextView tt = (TextView) v.findViewById(R.id.list_text);
		TextView subtext = (TextView) v.findViewById(R.id.list_subtext);
		NewsStory n = myList.get(pos);
		
		tt.setText(n.subject);
		subtext.setText(stripHtml(n.body));

		return v;
	}
	
	
	
	
}
