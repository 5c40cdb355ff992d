/*
 * Shows an image page in a WebView inside a dialog rather than in the fragment's own view, which
 * is why onCreateView returns null. frag builds the dialog, loads the "url" argument or, failing
 * that, the "html" argument, and shows it. The WebView's LinkAction client shows a progress dialog
 * when a page starts and dismisses it when the page finishes or fails. The webView field is set
 * only in frag, and onConfigurationChanged reads it.
 */
package obmemex.androidR.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import obmemex.android.R;
import obmemex.androidR.fragments.ObmemexFragment;

public class ImageViewerFragment extends ObmemexFragment {
	/**
	 * Created again on each page start, replacing any earlier one still showing; dismissed on page
	 * finish or error.
	 */
	private ProgressDialog pleaseWaitProgressDialog = null;
	/**
	 * The context passed to frag, kept so LinkAction can show the progress dialog later.
	 */
	private Context con;
	private WebView webView;
	private AlertDialog alertDialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the logout item already in the menu before the frag menu is inflated into it.
		menu.findItem(R.id.menu_logout).setVisible(false);
		inflater.inflate(R.menu.frag, menu);
	}

	@Override
	public void frag(Context con, Activity act, ObmemexFragment parent) {
		this.con = con;

		LayoutInflater li = LayoutInflater.from(con);
		// Inflated with no parent because the view is placed in the dialog, not in a fragment
		// layout.
		View v = li.inflate(R.layout.image_layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(con);

		builder.setView(v);
		// With this off, the back key does not dismiss the dialog, so the Close button is the only
		// way out.
		builder.setCancelable(false);

		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dismissPopout();
			}

		}).setCancelable(false);

		Bundle b = getArguments();
		// A non-null "url" takes precedence; "html" is read only when "url" is absent.
		String strUrl = b.getString("url");

		webView = v.<WebView> findViewById(R.id.content);

		if (webView != null) {
			webView.setWebViewClient(new LinkAction());
			// Pinch zoom works while the on-screen zoom buttons stay hidden.
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
			webView.getSettings().setLoadWithOverviewMode(true);
			// Each load goes to the network instead of the cache.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		}
		if (strUrl != null) {

			webView.loadUrl(strUrl);

		} else {
			String strHtml = b.getString("html");
			// When both arguments are missing, the WebView stays empty.
			if (strHtml != null)
				webView.loadData(strHtml, "text/html", "UTF-8");
		}
		alertDialog = builder.create();

		// Resizes the dialog for the soft keyboard and centres it on screen.
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		alertDialog.getWindow().setGravity(Gravity.CENTER);
		// getButton returns the button only once the dialog has been shown, so the colours are set
		// after show().
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

	}

	private void dismissPopout() {
		alertDialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Hides the zoom buttons again after a configuration change.
		webView.getSettings().setDisplayZoomControls(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// There is no view of its own; the content lives in the dialog that frag builds.
		return null;
	}

	class LinkAction extends WebViewClient {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			// Logs the WebView's load progress under the tag "IMAGE" for each resource loaded.
			Log.d("IMAGE", Integer.toString(webView.getProgress()));

		}

		@Override
		public void onPageFinished(WebView webView, String url) {
			if (pleaseWaitProgressDialog.isShowing())
				pleaseWaitProgressDialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (pleaseWaitProgressDialog != null)
				if (pleaseWaitProgressDialog.isShowing())
					pleaseWaitProgressDialog.dismiss();

			// An indeterminate spinner with no title.
			pleaseWaitProgressDialog = ProgressDialog.show(con, "", "Loading image(s)...", true);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			if (pleaseWaitProgressDialog.isShowing())
				pleaseWaitProgressDialog.dismiss();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets the WebView follow every link itself.
			return false;
		}
	}
}
