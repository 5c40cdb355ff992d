/*
 * Shows the US-to-SI conversion table page in a WebView, with a search box over all conversion
 * factors read from the database. Picking a search hit or tapping an in-page factor link opens
 * USToSIFragment with the name, US unit, factor and SI unit as arguments. Other in-page links
 * either open the general or narcotics calculators or load another stored page. Navigation uses a
 * per-fragment HistoryManager together with the shared goingBack and goingExternal flags in
 * ObmemexAndroid. loadContent, goBack and the link handler set and consume these flags in a fixed
 * order, and onPageFinished applies any pending anchor or saved scroll position once the page has
 * loaded.
 */
package obmemex.androidR.conversion;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.Locale;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.DisplayController;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.content.DataContent;
import obmemex.androidR.content.HistoryManager;
import obmemex.androidR.content.TableContent;
import obmemex.androidR.download.DataProducts;
import obmemex.androidR.fragments.ObmemexDialogFragment;
import obmemex.androidR.fragments.ObmemexFragment;

public class USToSIIndexFragment extends ObmemexFragment {
	private WebView webView;
	private View cfView;
	private AutoCompleteTextView actv;
	/**
	 * Sorted by name, ignoring case; the search adapter and the link handler's indexOf lookup both
	 * use this same list.
	 */
	private ArrayList<ConversionFactor> allFactors = new ArrayList<ConversionFactor>();
	/**
	 * Scroll position to restore after the next page load; -1 means none. reloadContent sets it
	 * and onPageFinished always resets it.
	 */
	private int backPos = -1;
	private boolean loadedInitialContent = false;
	/**
	 * The "#..." part of the last URL loaded, kept until onPageFinished jumps to it.
	 */
	private String strGotoAnchor = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			cfView = inflater.inflate(R.layout.content_layout, container, false);
			
			allFactors = loadAllFactors();
			
			webView = (WebView) cfView.findViewById(R.id.content);
			if(webView != null){
				webView.setWebViewClient(new LinkAction());
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setUseWideViewPort(false);
				webView.getSettings().setDisplayZoomControls(false);
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setAllowContentAccess(true);
				
				USToSISearchAdapter actvAdpt = new USToSISearchAdapter(getActivity(), allFactors);		
				
				actv = (AutoCompleteTextView) cfView.findViewById(R.id.search_content);
				actv.setAdapter(actvAdpt);
				// Hides the keyboard and opens the conversion dialog with the argument keys that
				// USToSIFragment reads, then clears the box so the next search starts empty.
				actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(cfView.getWindowToken(), 0);
						getActivity().getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						ConversionFactor item = (ConversionFactor) parent.getItemAtPosition(position);
						
						ObmemexDialogFragment f = new USToSIFragment();
						Bundle b = new Bundle();
						b.putString("name", item.name);
						b.putString("us", item.usUnits);
						b.putDouble("fac", item.factor);
						b.putString("si", item.siUnits);
						f.setArguments(b);
						showDialogFrag(f);
						
						actv.setText("");
					}
				});

				actv.setHint("Search for drug");	
				Log.i("device density", ""+this.getResources().getDisplayMetrics().density);
			}
			
			// Only the first view creation clears the history and loads the table. Later
			// recreations keep the existing history and reload its current page.
			if (!loadedInitialContent) {
				getHistory().clearBackStack();
				loadContent("/siunits.htm");
			} else {
				HistoryManager.HistoryEntry currentEntry = getHistory().peek();
				if (currentEntry != null) {
					ObmemexAndroid.goingBack = true;
					ObmemexAndroid.usageIsGoingBack = true;
					loadContent(currentEntry.strUrl);
				}
			}
			
			loadedInitialContent = true;
			
		return cfView;
	}
	
	/**
	 * Turns the WebView's pixel scroll offset into page units by dividing by the scaled density,
	 * which is truncated to an integer when it is 2 or more. For example, a scrollY of 900 with
	 * scaledDensity 2.625 gives 900 / 2 = 450, while 1.5 gives 900 / 1.5 = 600.
	 */
	private int calculateScroll(WebView Wv){
		double contentHeight = Wv.getScrollY();
		float dpHeight = (float) this.getActivity().getResources()
				.getDisplayMetrics().scaledDensity;
		int density = (int) dpHeight;
		double newContentheight = 0;
		if (dpHeight >= 2) {
			double den = density;
			newContentheight = contentHeight / den;
		} else {
			newContentheight = contentHeight / dpHeight;
		}
		return (int) newContentheight;
	}
	
	/**
	 * Starts with the table page and its title, so the root page is always in the history.
	 */
	private HistoryManager staticHistory = new HistoryManager("/siunits.htm", "US to SI Unit Conversion Table", -1, 0);

	private HistoryManager getHistory() {
		return staticHistory;
	}
	
	/**
	 * Going back is possible with more than one entry, or while ObmemexAndroid.goingExternal is set
	 * with one entry or fewer.
	 */
	public boolean canGoBack()
	{
		HistoryManager.HistoryEntry currentEntry = getHistory().peek();
		if (currentEntry != null && getHistory().getBackCount() > 1)
		{
				return true;
		}
		else if (ObmemexAndroid.goingExternal && getHistory().getBackCount() <= 1)
		{
			return true;
		}
		else
		{
				return false;
		}
	}
	
	/**
	 * Sets goingBack so loadContent does not push the page again. The current entry is popped here
	 * unless an external entry is on top, because loadContent pops that entry itself. The previous
	 * entry is then reloaded with its saved scroll position.
	 */
	public void goBack()
	{
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setBuiltInZoomControls(false);
		ObmemexAndroid.goingBack = true;
		if (!ObmemexAndroid.goingExternal)
		{
			getHistory().pop();	//get rid of current
		}
		HistoryManager.HistoryEntry backEntry = getHistory().peek();	
		if (backEntry != null)
		{
			reloadContent(backEntry.strUrl, backEntry.position);
		}
	}

	/**
	 * Splits off any anchor before the database lookup. For example, "/siunits.htm#top" loads
	 * "/siunits.htm" and later jumps to "#top".
	 */
	private void loadContent(String strUrl) {
		int indexToAnchor = strUrl.indexOf('#');
		String strNewPath = strUrl;
		
		if (indexToAnchor >= 0) {
			strGotoAnchor = strUrl.substring(indexToAnchor);
			strNewPath = strUrl.substring(0, indexToAnchor);
		}
		else {
			strGotoAnchor = null;
		}
		
		// An external page left on the history stack is removed before the new page is loaded, and
		// the flag is cleared so this happens only once.
		if (ObmemexAndroid.goingExternal)
		{
			getHistory().pop();	//get rid of the external entry
			ObmemexAndroid.goingExternal = false;
		}
		
		DataContent contentEntry = new TableContent().selectContent(ObmemexAndroid.currentProductCode, strNewPath);
		ObmemexAndroid.currentUrl = strNewPath;
		ObmemexAndroid.currentTitle = "";
		if (contentEntry != null)
		{
			ObmemexAndroid.currentTitle = contentEntry.strPageTitle;
			// A page reached by going back is not pushed again. goingBack is consumed here, so
			// only one load skips the push.
			if (!ObmemexAndroid.goingBack)
				getHistory().push(strUrl, ObmemexAndroid.currentTitle, -1, 0);
			else
				ObmemexAndroid.goingBack = false;
			
			getActivity().setTitle(Html.fromHtml(contentEntry.strPageTitle));
			
			// The stylesheet is chosen by product code, and any product not matched falls back to
			// the display controller's chosen CSS file.
			String strCSS = "";
			if(DataProducts.isMcgrawHill(ObmemexAndroid.currentProductCode)) {
				strCSS = "<link href='file:///android_asset/mcgraw_hill.css' rel='stylesheet' type='text/css'>";
			}
			else if(ObmemexAndroid.currentProductCode.equals("AHFS") ||
					ObmemexAndroid.currentProductCode.equals("AHPP") ||
					ObmemexAndroid.currentProductCode.equals("AHDI")) {
				strCSS = "<link href='file:///android_asset/css_ahfs.css' rel='stylesheet' type='text/css'>";
			} else {
				strCSS = "<link href='file:///android_asset/"+DisplayController.getCssFileName()+"' rel='stylesheet' type='text/css'>";
				}
			String strContent = 	
				contentEntry.strBodyHtml.replace("images/", "android_asset/")
										.replace("IMAGES/", "android_asset/");
			webView.loadDataWithBaseURL("file:///android_asset", "<html><head>"+ObmemexAndroid.meta+strCSS+"</head><body>"
					+ strContent + "</body></html>", "text/html", "UTF-8", null);
		}
		else
		{
			getActivity().setTitle("Invalid Page");
			webView.loadData("<html><body>Page Not Found</body></html>", "text/html", "UTF-8");
		}
	}
	
	/**
	 * Stores the position for onPageFinished before loading, so the scroll is applied only once
	 * the new page exists.
	 */
	private void reloadContent (String strUrl, int position)
	{
		backPos = position;
		loadContent(strUrl);
	}
	
	class LinkAction extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			ObmemexAndroid.goingExternal = false;
			if(webView.isFocusable()){
		        webView.requestFocus(View.FOCUS_DOWN);
		    }
			// URLs containing "http" skip the in-app routing below and go straight to the history
			// push and loadContent.
			if(!url.contains("http")){
				if(url.indexOf("UStoSI.aspx?") > 0){
					// Skips the marker and the five characters after it, and turns %20 into
					// spaces. For example, "…UStoSI.aspx?test=Glucose%20serum" gives "Glucose
					// serum".
					String conName = url.substring(url.indexOf("UStoSI.aspx?") + 17).replace("%20", " ");
					// The lookup goes through ConversionFactor.equals on a probe built from the
					// name. An unknown name is still reported as handled, so nothing is loaded.
					ConversionFactor conf = new ConversionFactor(conName);
					int confIndex = allFactors.indexOf(conf);
					if (confIndex < 0) {
						return true;
					}
					ConversionFactor c = allFactors.get(confIndex);
					
					ObmemexDialogFragment f = new USToSIFragment();
					Bundle b = new Bundle();
					b.putString("name", c.name);
					b.putString("us", c.usUnits);
					b.putDouble("fac", c.factor);
					b.putString("si", c.siUnits);
					f.setArguments(b);
					showDialogFrag(f);
					return true;
				}else if(url.indexOf("Conversion.aspx?") > 0){
					// 16 is the length of "Conversion.aspx?", so the rest is the query string,
					// with "category=" removed to leave the card name.
					String tableName = url.substring(url.indexOf("Conversion.aspx?") + 16);
					ObmemexDialogFragment f = new ConversionCalculator();
					Bundle b = new Bundle();
					b.putString("strCard", tableName.replace("category=", ""));
					f.setArguments(b);
					showDialogFrag(f);
					return true;
				}else if(url.indexOf("Narcotics.aspx") > 0){
					NarcoticsCalculator f = new NarcoticsCalculator();
					showDialogFrag(f);
					return true;
				}else{
					// Any other internal link keeps only the text after its first '='. A link with
					// no '=' returns false, which leaves the load to the WebView.
					int indexToProductCode = url.indexOf("=");	
					if(indexToProductCode >= 0)
						url = url.substring(indexToProductCode+1);
					else
						url = null;	//set to null for invalid url
				}
			}
			if(url != null){
				// pill identifier and illustration pages are not recorded in the history
				if(!url.toLowerCase(Locale.ROOT).contains("pillidentifier.aspx") && !url.toLowerCase(Locale.ROOT).contains("/ills/")) {
					// The current page is pushed with its scroll position before moving on, so
					// going back restores where the reader was.
					int position = calculateScroll(webView);

					getHistory().push(ObmemexAndroid.currentUrl, ObmemexAndroid.currentTitle, position, 0);
				}
				loadContent(url);
			}else{
				return false;
			}
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			// A pending anchor takes priority over a saved scroll position. evaluateJavascript is
			// missing on older platform versions, so NoSuchMethodError falls back to a javascript:
			// URL.
			if (!url.equals("about:blank"))
			{
				if (strGotoAnchor != null) {
					try {
						view.evaluateJavascript("javascript:location.href=\"" + strGotoAnchor + "\"", null);
					}
					catch (NoSuchMethodError e) {
						view.loadUrl("javascript:location.href=\"" + strGotoAnchor + "\"");
					}
					strGotoAnchor = null;
				}
				else if (backPos >= 0) {
					try {	
						view.evaluateJavascript("scrollTo(0, "+backPos+")", null);
					}
					catch (NoSuchMethodError e) {
						view.loadUrl("javascript:scrollTo(0, "+backPos+")");	
					}
					backPos = -1;
				}
			}
			// Resetting here as well covers about:blank loads, so a saved position never carries
			// over to a later page.
			backPos = -1;
		}//end onPageFinished
	}
	
	/**
	 * Reads every row of USToSIFactors ordered by name without regard to case, and trims each text
	 * column. The cursor is closed before the list is returned.
	 */
	private ArrayList<ConversionFactor> loadAllFactors(){
		ArrayList<ConversionFactor> allFactors = new ArrayList<ConversionFactor>();
		String factorsQuery = "SELECT TestID, TestName, US_Units, Factor, SI_Units FROM USToSIFactors ORDER BY TestName COLLATE NOCASE;";
		Cursor factorsCursor = DatabaseTools.getDB().rawQuery(factorsQuery, null);
		while(factorsCursor.moveToNext()){
			String testID = factorsCursor.getString(0).trim();
			String testName = factorsCursor.getString(1).trim();
			String usUnits = factorsCursor.getString(2).trim();
			double factor = factorsCursor.getDouble(3);
			String siUnits = factorsCursor.getString(4).trim();
			allFactors.add(new ConversionFactor(testID, testName, usUnits, factor, siUnits));
		}
		factorsCursor.close();
		return allFactors;
	}
}
