package obmemex.androidR.content;

import obmemex.androidR.fragments.ObmemexFragment;

/**
 * The content viewer: the index and the pages of the current product.
 */
public class ContentViewerFragment extends ObmemexFragment {
	public boolean loadedQuicklink = false;
	private HistoryManager history = new HistoryManager();

	public HistoryManager getHistory() {
		return history;
	}

	public boolean canGoBack() {
		return history.getBackCount() > 1;
	}

	public void goBack() {
		history.pop();
	}

	public void clearHistory() {
		history.clear();
	}

	public void loadLinkFromDashboard(String strLink, int option) {
	}

	public void loadQuicklink(String strAnchor) {
	}
}
