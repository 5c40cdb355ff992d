/*
 * Shows a URL or HTML string in the fragment's own WebView. onCreateView reads the "url" and
 * "html" arguments and sets up the WebView, then opens a progress dialog. LinkAction cancels that
 * dialog when the page finishes, and onDestroyView dismisses it if it is still showing.
 */
package obmemex.androidR.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obmemex.android.R;
import obmemex.androidR.fragments.ObmemexFragment;

public class ImageViewerPage extends ObmemexFragment{

	private WebView webView;
	/**
	 * Opened at the end of onCreateView; closed by onPageFinished or by onDestroyView.
	 */
	private ProgressDialog dialog;
	public Activity act;
	ObmemexFragment pf;

	private AlertDialog alertDialog;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.findItem(R.id.menu_logout).setVisible(false);
		inflater.inflate(R.menu.frag, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.image_layout_page, null);
		Bundle b = getArguments();
		String strUrl = b.getString("url");
		String strHtml = b.getString("html");

		webView = v.<WebView> findViewById(R.id.content);

		if (webView != null) {
			webView.setWebViewClient(new LinkAction());
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setJavaScriptEnabled(true);
			// A URL containing "PIResultsDev.aspx" is shown at its own width with zoom off; any
			// other URL, or no URL at all, is fitted to the screen with pinch zoom.
			if(strUrl != null && strUrl.contains("PIResultsDev.aspx")) {
				webView.getSettings().setLoadWithOverviewMode(false);
				webView.getSettings().setUseWideViewPort(false);
			} else {
				webView.getSettings().setLoadWithOverviewMode(true);
				webView.getSettings().setUseWideViewPort(true);
				webView.getSettings().setBuiltInZoomControls(true);
				webView.getSettings().setSupportZoom(true);
			}
			// Zoom buttons are hidden in both cases.
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
		// "url" wins when both arguments are set; with neither set, nothing is loaded.
		if (strUrl != null) {
			
			webView.loadUrl(strUrl);
			
		} else if(strHtml != null) {
			webView.loadData(strHtml, "text/html", "UTF-8");
		}

		// Shown after the load has started; onPageFinished cancels it.
		dialog = ProgressDialog.show(v.getContext(), "Loading", "Loading illustration...");

		return v;
	}
	
	public void dismissPopout() {
		alertDialog.dismiss();
	}

	class LinkAction extends WebViewClient {

		@Override
		public void onPageFinished(WebView webView, String url) {

			dialog.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return false;
		}
	}
	
	@Override
	public void onDestroyView() {
		// Covers a view destroyed before its page finished loading, so the dialog does not stay on
		// screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides the zoom buttons again after a configuration change.
		webView.getSettings().setDisplayZoomControls(false);
	}
}
