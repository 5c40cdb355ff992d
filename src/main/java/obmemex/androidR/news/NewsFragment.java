/*
 * Shows News & Alerts as a sectioned list built from the static unread and saved lists. On first
 * display, onCreateView logs the access and starts ImportNews, whose result arrives at
 * newsHandler. Message 1 fills the adapter through loadNews and message 0 shows an error. Once
 * ObmemexAndroid.newsLoaded is set, later views fill straight from the lists without a request.
 * Tapping a story row opens NewsStoryFragment with the story passed as a parcel.
 */
package obmemex.androidR.news;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.download.LogDownload;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class NewsFragment extends ObmemexListFragment {

	private NewsDualAdapter nda;

	/**
	 * Any exception raised while handling a message is dropped.
	 */
	private Handler newsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				if (msg.what == 1) {
					loadNews();
				} else if (msg.what == 0) {
					showError("An error occurred while retrieving your News & Alerts. " +
							"Please confirm that you have a working internet connection and try again.", getActivity());
				}
			} catch (Exception ex) {
			}
		}
	};

	public NewsFragment(){
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.news_list_layout, container, false);
		getActivity().setTitle("News & Alerts");
		
		Properties properties = new Properties();
		String username = properties.get("USER_NAME");
		String password = properties.get("USER_PASSWORD");
		
		// A fresh adapter per view means loadNews never adds rows on top of an earlier view's
		// rows.
		nda = new NewsDualAdapter(getActivity(), R.layout.favorites_list_row);

		// The access log entry and the download happen only until a load succeeds; a failed load
		// leaves the flag false, so the next view tries again.
		if (!ObmemexAndroid.newsLoaded) {
		LogDownload ll = new LogDownload(username,
				"Accessing News and Alerts", "", "", -1);
		try {
			ll.begin();
		} catch (Exception e) {
			e.printStackTrace();
		}
			// If we haven't loaded it yet
			ImportNews importNews = new ImportNews(getActivity(), username,
					password);
			importNews.getNews(ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/GetMyNews", newsHandler);
		} else {
			loadNews();
		}
		
		setListAdapter(nda);
		ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.menu_logout).setVisible(false);
		inflater.inflate(R.menu.notes, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens the news subscriptions dialog.
		if (item.getItemId() == R.id.menu_notes) {
			new NewsSettings().fragNoSource(getActivity(), getActivity());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadNews() {
		// Each list is sorted in place by NewsStory's own ordering.
		Collections.sort(ObmemexAndroid.unreadList);
		Collections.sort(ObmemexAndroid.savedList);
		NewsStory ns0 = new NewsStory();
		ns0.subject = "Unread News";
		// A negative id makes the adapter tag this row as a header (tag 2).
		ns0.id = -1;
		nda.addSectionHeaderItem(ns0);
		for (NewsStory item : ObmemexAndroid.unreadList) {
			nda.addItem(item);
		}
		NewsStory ns = new NewsStory();
		ns.subject = "Saved News";
		ns.id = -2;
		nda.addSectionHeaderItem(ns);
		for (NewsStory item : ObmemexAndroid.savedList) {
			nda.addItem(item);
		}
		nda.notifyDataSetChanged();

		// Set only after the lists are shown, so the next onCreateView skips the download.
		ObmemexAndroid.newsLoaded = true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// First try loading the story details
		TextView item_text1 = (TextView)v.findViewById(R.id.proj_title_text);
		if (item_text1!=null) {
			// The adapter stores the tag on the title view; rows without a proj_title_text view
			// are ignored.
			int index = ((Integer)item_text1.getTag()).intValue();
			if(index>=0){
				loadNewsView(nda.getItem(position));
			}
		}
	}

	@Override
	public void getBackData() {
		// Clearing first keeps the refill from appending a second copy of every header and story.
		nda.clearNews();
		loadNews();
	}
	
	private void loadNewsView(NewsStory story) {
		ObmemexFragment pf = new NewsStoryFragment();
		Bundle args = new Bundle();
		args.putParcelable("newsStory", story);
		pf.setArguments(args);
		showFrag(pf);
	}

}
