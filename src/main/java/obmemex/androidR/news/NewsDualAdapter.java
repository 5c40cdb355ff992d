/*
 * Backs the news list with one flat list in which header rows and story rows are mixed, while a
 * set of positions marks the headers. Callers add a header, then its stories, then the next
 * header. getItemViewType checks that set so getView can pick the row layout. Each row's title
 * view gets a tag for unread, read or header, which the fragment reads on click.
 */
package obmemex.androidR.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

import obmemex.android.R;
import obmemex.androidR.MainAdapter;

class NewsDualAdapter extends MainAdapter<NewsStory> {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private ArrayList<NewsStory> mData = new ArrayList<NewsStory>();
    /**
     * Header positions in mData stay valid because rows are only appended or all cleared together.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

	private LayoutInflater mInflater;

	public NewsDualAdapter(Context context, int resource) {

		super(context, resource);
		 mInflater = (LayoutInflater)getContext()
		 .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

public void addItem(final NewsStory newsItem) {
    mData.add(newsItem);
    notifyDataSetChanged();
}

public void addSectionHeaderItem(final NewsStory newsItem) {
    mData.add(newsItem);
    // Example: with a header at 0 and three stories after it, the next header is added at size 5
    // minus 1, position 4.
    sectionHeader.add(mData.size() - 1);
    notifyDataSetChanged();
}
	
		
	@Override
public int getItemViewType(int position) {
    return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
}

	@Override
	public int getCount() {
		
		return mData.size();
	}

	@Override
	public NewsStory getItem(int position) {
		
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, and convertView is not reused.
		ViewHolder holder = new ViewHolder();
		int rowType = getItemViewType(position);
		
		switch (rowType) {
	    case TYPE_ITEM:
	        convertView = mInflater.inflate(R.layout.favorites_list_row, null);
	        holder.title = (TextView)convertView.findViewById(R.id.proj_title_text);
	        holder.subTitle = (TextView)convertView.findViewById(R.id.list_subtext);
	        break;
	    case TYPE_SEPARATOR:
	        convertView = mInflater.inflate(R.layout.notes_list_row_header, null);
	        holder.title = (TextView)convertView.findViewById(R.id.textSeparator);
	        holder.subTitle = null;
	        break;
	}
		
	NewsStory story = mData.get(position);
	holder.title.setText(story.subject);
	holder.title.setContentDescription(story.body);
	// Tag: 0 unread, 1 read, 2 section header
	int tag = (story.wasRead ? 1 : 0);
	// Negative ids mark header stories; the fragment builds its headers with ids -1 and -2.
	if (story.id<0) tag = 2;
	
	holder.title.setTag(tag);
	
	if (holder.subTitle!=null) {
		holder.subTitle.setText(stripHtml(story.body));
	}
	
		return convertView;
	}

	/**
	 * Does not notify the list; callers refill and notify, as getBackData does through loadNews.
	 */
	public void clearNews() {
		mData.clear();
		sectionHeader.clear();
	}

	static class ViewHolder{
		TextView title;
		TextView subTitle;
	}

	@Override
	public int getViewTypeCount() {
	    // Two matches TYPE_ITEM and TYPE_SEPARATOR, whose values 0 and 1 fall in the range a
	    // ListView accepts.
	    return 2;
}

}
