/*
 * getNews stores the handler and starts GetNewsTask with the URL and a form body holding the
 * email, the Firebase instance token and Type=6. The task shows the spinner on the UI thread. On a
 * worker thread it posts the body, clears the shared static lists and feeds the response to a SAX
 * parser whose handler files each story into one of them. The outcome is sent to the stored
 * handler in onPostExecute, so getNews needs a non-null handler.
 */
package obmemex.androidR.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;

/**
 * Downloads the news XML into ObmemexAndroid.unreadList and savedList under a spinner. It then sends
 * 1 (success) or 0 (failure) to the handler.
 */
@SuppressWarnings("deprecation")
class ImportNews {

	private String useremail;
	private ProgressDialog test = null;
	private Handler newsHandler = null;

	public ImportNews(Context context, String userEmail, String password) {
		test = new ProgressDialog(context);
		test.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		test.setTitle("Retrieving news");
		test.setCancelable(false);
		useremail = userEmail;
		if (useremail != null) {
			useremail = useremail.replace("@vendorlocal", "@vendor");
		}
	}

	public boolean getNews(String strURL, Handler handler) {
		newsHandler = handler;
		new GetNewsTask().execute(strURL, "UserEmail=" + Uri.encode(useremail) + "&Token=" + Uri.encode(FirebaseInstanceId.getInstance().getToken()) + "&Type=6");
		return true;
	}

	private class GetNewsTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			test.setMessage("Hold tight, your news is on the way!");
			test.show();
		}

		@Override
		protected Boolean doInBackground(String... data) {
			String strURL = data[0];
			String sPostData = data[1];
			int numRecords = 0;
			URLConnection connection = null;
			BufferedInputStream bi = null;

			try {
				URL url = new URL(strURL);
				try {
					// A failed openConnection is swallowed and leaves connection null, so the next
					// use throws into the outer catch and numRecords becomes -1.
					connection = url.openConnection();
				} catch (IOException e) {
				}

				// getNews never passes a null body, so a body is always written; setting doOutput
				// makes an HTTP connection send it as a POST.
				if (sPostData != null) {
					connection.setDoOutput(true);
					OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
					out.write(sPostData);
					out.flush();
					out.close();
				}
				bi = new BufferedInputStream(connection.getInputStream(), 50000);

				// Get the XML
				SAXParserFactory spf = SAXParserFactory.newInstance();

				try {
					// Sanity check
					ObmemexAndroid.unreadList.clear();
					ObmemexAndroid.savedList.clear();
					// Talk to XML Parser
					SAXParser sp = spf.newSAXParser();
					// Refuse external entities in the downloaded XML
					try {
						sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
						sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						// Feature not supported by this parser
					}

					// Read all records found into the news lists
					ObmemexXmlHandler xmlHandler = new ObmemexXmlHandler();

					// Talk to XML reader
					sp.parse(bi, xmlHandler);

					numRecords = xmlHandler.numRecordsWritten();
					test.dismiss();
				} catch (Exception e) {
					// -1 is the failure marker tested below. The handler's own count is only 0 or
					// -1, so a reply with an Error element also ends as failure.
					numRecords = -1;
					Log.d("ImportNews.parse", e.getMessage());
				}
			} catch (Exception e) {
				Log.d("ImportNews.invalid_url", e.getMessage());
				numRecords = -1;
			} finally {
				if (bi != null) {
					try {
						bi.close();
					} catch (IOException e) {
					}
				}
				// instanceof is false for null, so this also covers a connection that never
				// opened.
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}

			// Example: a reply with two stories and no Error leaves numRecords at 0 and returns
			// true; only -1 returns false, which onPostExecute turns into message 0.
			if (numRecords == -1) {
				ObmemexAndroid.logManager.add("ImportNews.writeData", "throw");
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			test.dismiss();

			if (success) {
				newsHandler.sendEmptyMessage(1);
			} else {
				newsHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Collects text between tags and acts on each closing tag. Field elements must close inside a
	 * NewsStory element, because story is only assigned when a NewsStory starts.
	 */
	class ObmemexXmlHandler extends DefaultHandler {
		private StringBuilder builder = new StringBuilder();
		private int intWrittenCount = 0;
		private NewsStory story;

		int numRecordsWritten() {
			return intWrittenCount;
		}

		@Override
		public void characters(char[] data, int start, int length) throws SAXException {
			// SAX may deliver one element's text in several chunks, so text is appended here and
			// only read at the closing tag.
			builder.append(data, start, length);
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (localName.equalsIgnoreCase("NewsStory")) {
				story = new NewsStory();
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String value = builder.toString().trim();

			if (localName.equalsIgnoreCase("NewsStory")) {
				// A story is filed at its own closing tag, after its fields are set: into
				// savedList if wasRead is true, else into unreadList.
				if(story.wasRead){ ObmemexAndroid.savedList.add(story);
				}else{ObmemexAndroid.unreadList.add(story);
				}
			} else if (localName.equalsIgnoreCase("Subject")) {
				story.subject = value;
				Log.d("Subject", value);
			} else if(localName.equalsIgnoreCase("Body")){
				story.body = value;
				Log.d("Body",value);
			}else if (localName.equalsIgnoreCase("wasRead")) {
				// Any value other than true, ignoring case, counts as unread.
				story.wasRead = (value.equalsIgnoreCase("true") ? true : false);
			}else if (localName.equalsIgnoreCase("id")) {
				// A non-numeric id throws NumberFormatException, which aborts the parse and makes
				// doInBackground return false.
				story.id= Integer.valueOf(value);
			}else if (localName.equalsIgnoreCase("Error")) {
				intWrittenCount = -1;
			} 
			// Resetting here keeps one element's text, including whitespace between tags, from
			// leaking into the next element's value.
			builder.setLength(0);
		}
	}
}
