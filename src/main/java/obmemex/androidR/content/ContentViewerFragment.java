package obmemex.androidR.content;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.io.File;
import java.util.Locale;
import java.util.Vector;

import obmemex.android.R;
import obmemex.androidR.ContentSearchAdapter;
import obmemex.androidR.DisplayController;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.conversion.USToSIIndexFragment;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.dig.TableDrugs;
import obmemex.androidR.dosing.DosageFragment;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.icd.TableICD;
import obmemex.androidR.medcalcs.HTMLMedicalFragment;

/**
 * The content viewer: the index and the pages of the current product. Pages come from CONTENT
 * (or, for an expand view, from EXPAND) and are shown in a WebView; the index page shows the
 * PRODUCT_INDEX list instead. Links in the pages (see LinkAction) open other pages, popups and
 * tools. Arguments: strIndexLink (the first page), option (1 calcs, 2 labs: what the search box
 * looks for), fromHome.
 */
public class ContentViewerFragment extends ObmemexFragment {
	private static final int CALCS = 1;
	private static final int LABS = 2;
	public boolean loadedQuicklink = false;
	private HistoryManager history = new HistoryManager();
	private WebView webView;
	private ListView indexList;
	private View cfView;
	private AutoCompleteTextView actv;
	private int option = 0;
	private boolean fromHome = false;
	private String strIndexLink = DataContent.DEFAULT_URL;
	private boolean loadedInitialContent = false;
	private String strGotoAnchor = null;
	private int backPos = -1;
	private DataContent currentData;
	private String strExpandPage = "";
	private MedicareData medicare = new MedicareData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			strIndexLink = args.getString("strIndexLink", strIndexLink);
			option = args.getInt("option", 0);
			fromHome = args.getBoolean("fromHome", false);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.content, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_history) {
			changeFrag(new HistoryFragment(), "History");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cfView = inflater.inflate(R.layout.content_layout, container, false);
		new DisplayController().setDisplayProperties(getActivity());

		webView = (WebView) cfView.findViewById(R.id.content);
		webView.setWebViewClient(new LinkAction());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// The search box finds index entries, or calculators or labs when opened for those
		actv = (AutoCompleteTextView) cfView.findViewById(R.id.search_content);
		actv.setAdapter(new ContentSearchAdapter(getActivity()));
		setSearchOption(option);
		actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(cfView.getWindowToken(), 0);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				IndexEntry entry = (IndexEntry) parent.getItemAtPosition(position);
				actv.setText("");
				// Calculator entries carry the calculator id, the others a page
				if (option == CALCS)
					openCalculator(entry.url);
				else
					loadLink(entry.url);
			}
		});

		// The index: every PRODUCT_INDEX entry of the product, in POS order
		indexList = (ListView) cfView.findViewById(R.id.index_list);
		indexList.setAdapter(new IndexListAdapter(getActivity(),
				new TableIndex().searchQuery(ObmemexAndroid.currentProductCode, "", 0)));
		indexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// IndexListAdapter keeps the entry's LINK as the row's content description
				loadLink(view.getContentDescription().toString());
			}
		});

		if (!loadedInitialContent) {
			loadContent(strIndexLink);
		} else if (history.peek() != null) {
			// A new view after the back stack returned here: show the page on top again
			ObmemexAndroid.goingBack = true;
			ObmemexAndroid.usageIsGoingBack = true;
			loadContent(history.peek().strUrl);
		}
		loadedInitialContent = true;

		super.onCreateView(inflater, container, savedInstanceState);
		return cfView;
	}

	public HistoryManager getHistory() {
		return history;
	}

	public boolean canGoBack() {
		// A missing page is not on the back stack: Back from it shows the top page again
		return history.getBackCount() > (currentData == null ? 0 : 1);
	}

	/**
	 * Drops the current page and shows the one before it at its scroll position, without pushing
	 * it again or logging it as read.
	 */
	public void goBack() {
		if (currentData != null)
			history.pop();
		HistoryManager.HistoryEntry backEntry = history.peek();
		if (backEntry != null) {
			ObmemexAndroid.goingBack = true;
			ObmemexAndroid.usageIsGoingBack = true;
			backPos = backEntry.position;
			loadContent(backEntry.strUrl);
		}
	}

	public void clearHistory() {
		history.clear();
		ObmemexAndroid.pagesRead.clear();
	}

	/**
	 * The drawer's Calc and Lab items while this viewer is showing: the index page and the search
	 * mode change in place.
	 */
	public void loadLinkFromDashboard(String strLink, int option) {
		setSearchOption(option);
		loadLink(strLink);
	}

	private void setSearchOption(int option) {
		this.option = option;
		((ContentSearchAdapter) actv.getAdapter()).option = option;
		actv.setHint(option == CALCS ? "Search calculators" : option == LABS ? "Search labs" : "Search content");
	}

	/**
	 * A quicklink from the drawer: an anchor jumps within the page, a web address is opened as a
	 * link; ICD and patient education are opened by the dashboard itself.
	 */
	public void loadQuicklink(String strAnchor) {
		loadedQuicklink = true;
		if (strAnchor == null)
			return;
		if (strAnchor.startsWith("#")) {
			strGotoAnchor = strAnchor;
			jumpToAnchor(webView);
		} else if (strAnchor.startsWith("http")) {
			new LinkAction().shouldOverrideUrlLoading(webView, strAnchor);
		}
	}

	/**
	 * Leaves the current page for strUrl, keeping the current page and its scroll in the history;
	 * the SI units table opens the US-to-SI tool.
	 */
	private void loadLink(String strUrl) {
		if (strUrl.contains("siunits.htm")) {
			ObmemexAndroid.utsFrag = new USToSIIndexFragment();
			changeFrag(ObmemexAndroid.utsFrag, "USToSI");
			return;
		}
		if (currentData != null)
			history.push(ObmemexAndroid.currentUrl, ObmemexAndroid.currentTitle,
					(int) (webView.getScrollY() / getResources().getDisplayMetrics().density), option);
		loadContent(strUrl);
	}

	/**
	 * Loads "path#anchor": the CONTENT page, or the sections of an EXPAND view, then sets the
	 * current page state, the history, the quicklinks and the title.
	 */
	private void loadContent(String strUrl) {
		int indexToAnchor = strUrl.indexOf('#');
		String strNewPath = strUrl;
		if (indexToAnchor >= 0) {
			strGotoAnchor = strUrl.substring(indexToAnchor);
			strNewPath = strUrl.substring(0, indexToAnchor);
		} else {
			strGotoAnchor = null;
		}

		String code = ObmemexAndroid.currentProductCode;
		TableContent tableContent = new TableContent();
		DataContent contentEntry = tableContent.selectContent(code, strNewPath);
		if (contentEntry == null && tableContent.checkExpand(code, strNewPath).length() > 0)
			contentEntry = selectExpandView(code, strNewPath);

		// Neither History nor Favorites take a missing page
		ObmemexAndroid.currentUrl = contentEntry == null ? "" : strNewPath;
		ObmemexAndroid.currentTitle = "";
		if (contentEntry == null) {
			currentData = null;
			ObmemexAndroid.goingBack = false;
			indexList.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			getActivity().setTitle("Invalid Page");
			webView.loadData("<html><body>Page Not Found</body></html>", "text/html", "UTF-8");
			return;
		}
		currentData = contentEntry;
		ObmemexAndroid.currentTitle = contentEntry.strPageTitle;
		// While going back, the page is already in the history; History lists the pages of every viewer
		boolean wasGoingBack = ObmemexAndroid.goingBack;
		if (!ObmemexAndroid.goingBack) {
			history.push(strUrl, contentEntry.strPageTitle, -1, option);
			ObmemexAndroid.pagesRead.push(strUrl, contentEntry.strPageTitle, -1, option);
		} else
			ObmemexAndroid.goingBack = false;

		// Per-page extras: ICD-10 codes, patient education, Medicare coverage
		ObmemexAndroid.currentURLICD10Codes = new TableICD().getICD10sForMonograph(contentEntry.strUrl);
		ObmemexAndroid.currentPatEds = tableContent.selectPatEd(contentEntry.strUrl);
		medicare = new TableDrugs().injectMedicareIntoContent(contentEntry.strBodyHtml, contentEntry.strUrl);

		Quicklinks quicklinks = new Quicklinks(contentEntry);
		((DashboardMain) getActivity()).updateQuicklinks(quicklinks);
		// In a viewer opened from Home, a page with quicklinks opens the drawer on them when the
		// setting asks for it; not a page reached by Back or by a quicklink
		if (ObmemexAndroid.autoOpenDash && fromHome && !loadedQuicklink && !wasGoingBack && quicklinks.hasItems())
			openDash();
		loadedQuicklink = false;

		getActivity().setTitle(Html.fromHtml(contentEntry.strPageTitle));

		boolean isIndex = contentEntry.strUrl.equalsIgnoreCase(DataContent.CONTENT_TOC_URL);
		indexList.setVisibility(isIndex ? View.VISIBLE : View.GONE);
		webView.setVisibility(isIndex ? View.GONE : View.VISIBLE);

		String strCSS = "<link href='file:///android_asset/" + DisplayController.getCssFileName() + "' rel='stylesheet' type='text/css'>";
		String strContent = medicare.content.replace("images/", "android_asset/").replace("IMAGES/", "android_asset/");
		webView.loadDataWithBaseURL("file:///android_asset", "<html><head>" + ObmemexAndroid.meta + strCSS + "</head><body>"
				+ strContent + "</body></html>", "text/html", "UTF-8", null);
	}

	/** The EXPAND rows of url as one page: each section's title above its text. */
	private DataContent selectExpandView(String code, String url) {
		Vector<DataExpand> sections = new TableContent().selectExpand(code, url);
		DataContent data = new DataContent();
		data.strProductCode = code;
		data.strUrl = sections.get(0).strUrl;
		data.strPageTitle = sections.get(0).strTitle;
		StringBuilder html = new StringBuilder();
		for (DataExpand section : sections)
			html.append("<h3><a name=\"").append(section.strLink).append("\">").append(section.strTitle)
					.append("</a></h3>").append(section.strHtml);
		data.strBodyHtml = html.toString();
		// Anchors in the sections ($$$name) point into this page
		strExpandPage = sections.get(0).strPage;
		return data;
	}

	private void jumpToAnchor(WebView view) {
		if (strGotoAnchor != null) {
			view.loadUrl("javascript:location.href=\"" + strGotoAnchor + "\"");
			strGotoAnchor = null;
		} else if (backPos >= 0) {
			view.loadUrl("javascript:scrollTo(0, " + backPos + ")");
		}
		backPos = -1;
	}

	private void openCalculator(String strCalculatorId) {
		ObmemexFragment f = new HTMLMedicalFragment();
		Bundle b = new Bundle();
		b.putString("strCalculatorId", strCalculatorId);
		f.setArguments(b);
		changeFrag(f, "Calculator");
	}

	private void showPopup(String strHtml, String strTitle) {
		ObmemexFragment f = new DictionaryFragment();
		Bundle b = new Bundle();
		b.putString("strHtml", strHtml);
		b.putString("strTitle", strTitle);
		f.setArguments(b);
		showFrag(f);
	}

	/**
	 * The links of the content, by how the page marks them:
	 * /content/content.aspx?url=PATH[#anchor] another page (an EXPAND url opens its sections);
	 * ...?url=PATH&amp;prodcode=DICP the dictionary popup; $$$anchor (EXPAND text) the expanded page at
	 * the anchor; table.aspx?id=N a TABLES entry of this page; calculator.aspx?id=ID a medical
	 * calculator; dosage.aspx?strCard=..&amp;strCode=..&amp;... (DosageFragment's argument names) the
	 * dosing calculator; dig.aspx?drug=NAME the interaction checker with that drug;
	 * Medicare.OBMEMEX... the Medicare coverage popup; siunits.htm the US-to-SI tool; /ills/FILE and
	 * pill identifier pages the image viewer; other web addresses the browser.
	 */
	class LinkAction extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String lower = url.toLowerCase(Locale.getDefault());
			Uri uri = Uri.parse(url);
			if (url.contains("Medicare.OBMEMEX")) {
				showPopup(medicare.coverage, "Medicare Part D Coverage");
			} else if (lower.contains("/ills/") || lower.contains("pillidentifier.aspx")) {
				// Illustrations are files of the downloaded ills archive
				String strImage = url;
				if (lower.contains("/ills/"))
					strImage = "file://" + new File("data/data/obmemex.android" + lower.substring(lower.indexOf("/ills/"))).getAbsolutePath();
				ObmemexFragment f = new ImageViewerPage();
				Bundle b = new Bundle();
				b.putString("url", strImage);
				f.setArguments(b);
				changeFrag(f, "Image");
			} else if (lower.startsWith("http")) {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} else if (lower.contains("prodcode=dicp")) {
				DataContent dict = new TableContent().selectDictContent(url.substring(url.indexOf("url=") + 4));
				if (dict != null)
					showPopup(dict.strBodyHtml, dict.strPageTitle);
			} else if (url.contains("$$$")) {
				loadLink(strExpandPage + "#" + url.substring(url.indexOf("$$$") + 3));
			} else if (lower.contains("table.aspx?")) {
				String strTable = new TableContent().selectTableViewerContent(uri.getQueryParameter("id"), currentData.strUrl);
				ObmemexFragment f = new ImageViewerFragment();
				Bundle b = new Bundle();
				b.putString("html", strTable);
				f.setArguments(b);
				showFrag(f);
			} else if (lower.contains("calculator.aspx?")) {
				openCalculator(uri.getQueryParameter("id"));
			} else if (lower.contains("dosage.aspx?")) {
				DosageFragment f = new DosageFragment();
				Bundle b = new Bundle();
				for (String name : new String[] {"strCard", "strCode", "strInputType", "strLDoseRange", "strUDoseRange", "strFilterValue"})
					b.putString(name, uri.getQueryParameter(name));
				b.putInt("dosageType", Integer.parseInt(uri.getQueryParameter("dosageType")));
				b.putBoolean("entries", Boolean.parseBoolean(uri.getQueryParameter("entries")));
				f.setArguments(b);
				showDialogFrag(f);
			} else if (lower.contains("dig.aspx?")) {
				// DIGFragment decodes the name and adds the drug when it shows
				ObmemexAndroid.loadDIGDrug = url.substring(url.indexOf("drug=") + 5);
				changeFrag(ObmemexAndroid.digFrag, "DIG");
			} else if (lower.contains("siunits.htm")) {
				loadLink(url);
			} else if (url.indexOf("=") >= 0) {
				loadLink(url.substring(url.indexOf("=") + 1));
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (!url.equals("about:blank"))
				jumpToAnchor(view);
		}
	}
}
