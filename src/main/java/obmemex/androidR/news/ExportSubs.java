/*
 * Posts a user's subscription change to a caller-supplied URL on an AsyncTask background thread.
 * The constructor normalises the email and turns the two ints into strings. export builds the form
 * body and starts SendSubsTask. doInBackground opens the connection, writes the body, reads the
 * status and then closes the stream and disconnects. Nothing reports back: export returns true
 * once the task is queued, and the task's Boolean result is ignored by its empty onPostExecute.
 */
package obmemex.androidR.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import obmemex.androidR.ObmemexAndroid;

class ExportSubs {

	private String useremail;
	private String sType;
	private String sFlag;
	public Handler newsHandler = null;

	public ExportSubs() {
	}

	/**
	 * The ProgressDialog built here is configured but not kept or shown. The topic argument ends
	 * up in the Flag parameter and the flag argument in Type.
	 */
	public ExportSubs(Context context, String userEmail, int topic, int flag) {
		ProgressDialog test = new ProgressDialog(context);
		test.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		test.setTitle("Updating");
		test.setCancelable(false);
		useremail = userEmail;
		useremail = useremail.replace("@vendorlocal", "@vendor");
		sFlag = Integer.toString(topic);
		sType = Integer.toString(flag);
	}

	/**
	 * Returns before the request runs, so true only means the task was started.
	 */
	public boolean export(String strURL) {
		new SendSubsTask().execute(strURL, "UserEmail=" + Uri.encode(useremail) + "&Flag=" + sFlag	+ "&Type=" + sType);
		return true;
	}

	private class SendSubsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... data) {
			String strURL = data[0];
			String sPostData = data[1];
			int response = 0;
			HttpURLConnection conn = null;
			InputStream in = null;

			try {
				// Open and send data
				conn = (HttpURLConnection) new URL(strURL).openConnection();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");

				OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
				out.write(sPostData);
				out.flush();
				out.close();

				// Get response
				response = conn.getResponseCode();
			} catch (Exception ex) {
				String strError = ex.getMessage();
				ObmemexAndroid.logManager.add("WebServiceHtml", "Couldn't open connection: " + strError);
			}

			try {
				if (response != HttpURLConnection.HTTP_OK) {
					ObmemexAndroid.logManager.add("WebServiceHtml", "HTTP response code: " + response);
				}
				in = conn.getInputStream();
			} catch (Exception ex) {
				ObmemexAndroid.logManager.add("WebServiceHtml", "Not an HTTP URL");
			}

			// Cleanup
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
					Log.e("WSHTML Constructor", ex.getLocalizedMessage());
				}
			}

			if (conn != null) {
				conn.disconnect();
			} else {
				return false;
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
		}
	}
}
