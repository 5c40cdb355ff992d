/*
 * Sends one synchronous form-encoded POST to the notifier's EditNews endpoint, carrying the user's
 * email, a news id and a flag. The constructor stores those values. WebServiceNewsWorker builds
 * the body and posts it on the calling thread, logs a non-200 status or any failure, then closes
 * the response stream and disconnects. It returns false on every path, so the outcome cannot be
 * read from its result.
 */
package obmemex.androidR.news;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import obmemex.androidR.ObmemexAndroid;

class EditNews {

	private String username;
	private int newsId;
	private int newsFlag;
	private String strURL = ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/EditNews";

	public EditNews(String username, int newsID, int newsFlag) {
		this.username = username;
		this.newsId = newsID;
		this.newsFlag = newsFlag;
	}

	public boolean WebServiceNewsWorker() {
		try {
			// The email is URL-encoded after vendorlocal is rewritten to vendor. A null username
			// throws here and lands in the outer catch.
			String sPostData = "UserEmail=" + URLEncoder.encode(this.username.replace("vendorlocal", "vendor"), "UTF-8") + "&Id=" + this.newsId + "&Flag=" + this.newsFlag;
			int response = 0;
			HttpURLConnection conn = null;
			InputStream in = null;

			try {
				// Open and send data
				conn = (HttpURLConnection) new URL(this.strURL).openConnection();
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
					Log.e("WSHtml Constructor", ex.getLocalizedMessage());
				}
			}

			if (conn != null) {
				conn.disconnect();
			} else {
				return false;
			}
		} catch (Exception ex) {
			Log.e("Username error?", ex.getMessage());
		}

		return false;

	}

}
