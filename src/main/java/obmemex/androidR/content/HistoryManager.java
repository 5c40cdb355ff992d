package obmemex.androidR.content;

import java.util.ArrayList;

import obmemex.androidR.ObmemexAndroid;

/**
 * Keeps the back stack and the list of recently viewed history entries.
 */
public class HistoryManager {

	/**
	 * The Class HistoryEntry.
	 */
	public class HistoryEntry {

		/** The str url. */
		public String strUrl;

		/** The str title. */
		public String strTitle;

		/** The str prod code. */
		String strProdCode;

		/** The position. */
		public int position;

		/** The option. */
		public int option;

		/**
		 * Instantiates a new history entry.
		 *
		 * @param strUrl the str url
		 * @param strTitle the str title
		 * @param position the position
		 * @param option the option
		 */
		HistoryEntry(String strUrl, String strTitle, int position, int option) {
			this.strUrl = strUrl;
			this.strTitle = strTitle;
			// Records the product that was active when the entry was created, not when it is later
			// read.
			this.strProdCode = ObmemexAndroid.currentProductCode;
			this.position = position;
			this.option = option;

		}

		/**
		 * Returns the entry title text as the description string.
		 *
		 * @return the string
		 */
		@Override
		public String toString() {
			return strTitle;
		}

		/**
		 * Two History Entries are equal if their URLs are the same.
		 *
		 * @param obj the obj
		 * @return true, if successful
		 */
		@Override
		public boolean equals(Object obj) {
			HistoryEntry e1 = (HistoryEntry) obj;
			// Only the URL counts, so the remove calls in push drop any entry with the same URL,
			// whatever its title or position.
			return strUrl.equals(e1.strUrl);
		}

		@Override
		public int hashCode() {
			return strUrl == null ? 0 : strUrl.hashCode();
		}
	}

	/** The default entry. */
	private HistoryEntry defaultEntry;
	
	
	/** The back stack. */
	private ArrayList<HistoryEntry> vectorBackStack;
	
	/** The latest viewed history. */
	private ArrayList<HistoryEntry> vectorHistory;

	/**
	 * Instantiates a new history manager with a default entry.
	 * 
	 * @param strUrl the str url
	 * @param strTitle the str title
	 * @param position the position
	 * @param option the option
	 */
	public HistoryManager(String strUrl, String strTitle, int position, int option) {
		defaultEntry = new HistoryEntry(strUrl, strTitle, position, option);
			
		this.vectorBackStack = new ArrayList<HistoryEntry>();
		this.vectorHistory = new ArrayList<HistoryEntry>();
		
		
	}
	
	/**
	 * Instantiates a new history manager.
	 */
	public HistoryManager() {
		
			
		// Leaves defaultEntry null, so getDefaultEntry returns null for managers built this way.
		this.vectorBackStack = new ArrayList<HistoryEntry>();
		this.vectorHistory = new ArrayList<HistoryEntry>();
		
		
	}

	/**
	 * Use this to get access to the defaults.
	 *
	 * @return the default entry
	 */
	public HistoryEntry getDefaultEntry() {
		return defaultEntry;
	}

	/**
	 * Pushes a new entry onto the back stack and the recent history.
	 *
	 * @param strUrl the str url
	 * @param strTitle the str title
	 * @param position the position
	 * @param option the option
	 */
	public void push(String strUrl, String strTitle, int position, int option) {

		// The top entry is replaced when it has no position or points to the same URL.
		HistoryEntry e0 = peek();
		if (e0 != null && (e0.position == -1 || e0.strUrl.equals(strUrl))) {

			// A push without a position for the same URL leaves the stack unchanged.
			if (!(position == -1 && e0.strUrl.equals(strUrl)))
				pop();
			// Peek again after a pop so the next test compares against the entry now on top.
			e0 = peek();
		}
		// Nothing is added when the top already has this URL. For example, pushing A with position
		// -1 while A is on top keeps the stack as it is.
		if (e0 == null || !e0.strUrl.equals(strUrl)) {
			HistoryEntry e = new HistoryEntry(strUrl, strTitle, position, option);
			// Removing before adding moves an earlier copy of the URL to the top, so each URL is
			// on the back stack at most once.
			vectorBackStack.remove(e);
			vectorBackStack.add(e);
			vectorHistory.remove(e);
			// The history list is newest first and gets its own instance, so it shares no object
			// with the back stack.
			vectorHistory.add(0, new HistoryEntry(strUrl, strTitle, position, option));
			// Keep only the ten latest history items.
			while (vectorHistory.size() > 10)
				vectorHistory.remove(vectorHistory.size() - 1);
		}
	}

	/**
	 * Peek.
	 *
	 * @return the history entry
	 */
	public HistoryEntry peek() {
		// Index of the top entry. It is -1 on an empty stack, which gives null.
		final int len = vectorBackStack.size() - 1;
		return (len >= 0) ? vectorBackStack.get(len) : null;
	}

	/**
	 * Pop.
	 *
	 * @return the history entry
	 */
	public HistoryEntry pop() {
		// Returns null and changes nothing when the stack is empty.
		final int len = vectorBackStack.size() - 1;
		HistoryEntry e = peek();
		if (len >= 0)
			vectorBackStack.remove(len);
		return e;
	}

	/**
	 * Clear.
	 */
	public void clear() {
		vectorBackStack.clear();
		vectorHistory.clear();
	}
	/**
	 * Keeps the recent history list and empties only the back stack.
	 */
	public void clearBackStack() {
		vectorBackStack.clear();
	}

	/**
	 * Checks if is empty.
	 *
	 * @return true, if is empty
	 */
	public boolean isEmpty() {
		return (vectorBackStack.size() > 0) ? false : true;
	}

	/**
	 * Gets the history record.
	 *
	 * @param position the position
	 * @return the history record
	 */
	public HistoryEntry getHistoryRecord(int position) {
		// Throws IndexOutOfBoundsException unless position is from 0 to size minus 1.
		return vectorHistory.get(position);
	}

	/**
	 * Gets the history array.
	 *
	 * @return the history array
	 */
	public CharSequence[] getHistoryArray() {
		// Titles come newest first, with the same indices as getHistoryRecord.
		int len = vectorHistory.size();
		CharSequence[] cs = new CharSequence[len];
		for (int x=0; x < len; x++)
			cs[x] = vectorHistory.get(x).strTitle;
		
		return cs;
	}

	/**
	 * Gets the back count.
	 *
	 * @return the back count
	 */
	public int getBackCount() {
		
		return vectorBackStack.size();
	}

	/**
	 * Gets a list of the latest items viewed.
	 *
	 * @return the history
	 */
	public ArrayList<HistoryEntry> getHistory() {
		// This is the internal list itself, so changes made by callers change the manager.
		return vectorHistory;
	}

}
