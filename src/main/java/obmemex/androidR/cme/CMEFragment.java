package obmemex.androidR.cme;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.content.DataContent;
import obmemex.androidR.fragments.ObmemexFragment;

/**
 * The CME screen. When usage sync is on, it first sends the pages recorded in USAGE (one POST
 * each, a row is removed once the server took it), then opens the CME site: the login page when
 * usage sync is on, otherwise the sign-up page.
 */
public class CMEFragment extends ObmemexFragment {
	// Progress dialog ids of DashboardMain.onCreateDialog
	private static final int SYNC_CME = 2;
	private static final int LOAD_CME = 3;
	private static final String CME_USAGE_URL = "https://cme.medref.example/usage.aspx";

	private Activity act;
	private WebView webView;

	class LinkAction extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			act.dismissDialog(LOAD_CME);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.content_popout, container, false);
		act = getActivity();
		act.setTitle("CME");
		webView = (WebView) rootView.findViewById(R.id.content);
		webView.setWebViewClient(new LinkAction());
		webView.getSettings().setJavaScriptEnabled(true);
		new SyncUsageTask().execute();
		return rootView;
	}

	/**
	 * Sends one USAGE row; true when the server answered 200.
	 */
	private boolean uploadUsage(String email, DataUsage usage) {
		HttpURLConnection connection = null;
		try {
			String query = "user_email=" + URLEncoder.encode(email, "UTF-8") + "&product_code=" + usage.strProductCode
					+ "&keyword=" + URLEncoder.encode(usage.strKeyword, "UTF-8")
					+ "&url=" + URLEncoder.encode(usage.strUrl, "UTF-8") + "&time=" + usage.strTime;
			connection = (HttpURLConnection) new URL(ObmemexAndroid.serviceUrl(CME_USAGE_URL)).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(query);
			wr.close();
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception ex) {
			ObmemexAndroid.logManager.add("CMEFragment", "Usage not sent: " + ex.getMessage());
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private class SyncUsageTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			act.showDialog(SYNC_CME);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (ObmemexAndroid.usageEnabled) {
				String email = new Properties().get("USER_NAME");
				TableUsage tableUsage = new TableUsage();
				// Rows not sent stay for the next visit
				for (DataUsage usage : tableUsage.getUsageList()) {
					if (!uploadUsage(email, usage))
						break;
					tableUsage.delete(usage);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			act.dismissDialog(SYNC_CME);
			act.showDialog(LOAD_CME);
			webView.loadUrl(ObmemexAndroid.serviceUrl(ObmemexAndroid.usageEnabled
					? DataContent.CONTENT_USAGE_ON : DataContent.CONTENT_USAGE_OFF));
		}
	}
}
