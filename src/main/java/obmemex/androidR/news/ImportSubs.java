/*
 * getSubs stores the handler and starts GetSubsTask. The task shows the spinner and posts the
 * URI-encoded email to the given URL on a worker thread. It then streams the XML reply through a
 * SAX handler that writes each recognised element into a static flag. onPostExecute dismisses the
 * spinner and messages the handler. getSubs relies on the Context constructor, since onPreExecute
 * uses the dialog that constructor creates.
 */
package obmemex.androidR.news;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import obmemex.androidR.ObmemexAndroid;

/**
 * Reads the subscription flags into ObmemexAndroid.newsDrug, newsMed, newsProd, newsPhys and
 * newsNurse, then reports to the handler: 1 on success, 0 on failure.
 */
@SuppressWarnings("deprecation")
class ImportSubs {

	private String useremail;
	private ProgressDialog test = null;
	private Handler newsHandler = null;

	public ImportSubs() {
	}

	public ImportSubs(Context context, String userEmail) {
		test = new ProgressDialog(context);
		test.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		test.setTitle("Updating");
		test.setCancelable(false);
		useremail = userEmail;
		// A null userEmail throws here.
		useremail = useremail.replace("@vendorlocal", "@vendor");
	}

	public boolean getSubs(String strURL, Handler handler) {
		newsHandler = handler;
		new GetSubsTask().execute(strURL, "UserEmail=" + Uri.encode(useremail));
		return true;
	}

	private class GetSubsTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			test.setMessage("Updating news filters...");
			test.show();
		}

		@Override
		protected Boolean doInBackground(String... data) {
			String strURL = data[0];
			String sPostData = data[1];
			int numRecords = 0;

			try {
				URLConnection connection = null;
				URL url = new URL(strURL);
				try {
					// A failed openConnection is swallowed and leaves connection null, so the
					// calls below throw into the outer catch.
					connection = url.openConnection();
				} catch (IOException e) {
				}

				// The body is never null from getSubs; setting doOutput makes an HTTP connection
				// send it as a POST.
				if (sPostData != null) {
					connection.setDoOutput(true);
					OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
					out.write(sPostData);
					out.flush();
					out.close();
				}
				// If anything up to here throws, the stream was never opened, and the inner
				// finally below does not run.
				BufferedInputStream bi = new BufferedInputStream(connection.getInputStream(), 50000);

				// Get the XML
				SAXParserFactory spf = SAXParserFactory.newInstance();

				try {
					// Talk to XML Parser
					SAXParser sp = spf.newSAXParser();
					// Refuse external entities in the downloaded XML
					try {
						sp.getXMLReader().setFeature("http://xml.org/sax/features/external-general-entities", false);
						sp.getXMLReader().setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception e) {
						// Feature not supported by this parser
					}

					// Read the subscription flags found
					ObmemexXmlHandler xmlHandler = new ObmemexXmlHandler();

					// Talk to XML reader
					sp.parse(bi, xmlHandler);

					numRecords = xmlHandler.numRecordsWritten();
					test.dismiss();
				} catch (Exception e) {
					numRecords = -1;
					Log.d("ImportNews.parse", e.getMessage());
				} finally {
					try {
						bi.close();
					} catch (IOException e) {
					}
					if (connection instanceof HttpURLConnection) {
						((HttpURLConnection) connection).disconnect();
					}
				}
			} catch (Exception e) {
				Log.d("ImportNews.invalid_url", e.getMessage());
				numRecords = -1;
			}

			// Example: a reply with drug and nurse elements but no Error leaves numRecords at 0
			// and returns true; a parse exception or an Error element gives -1 and false.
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
	 * Only the elements present in the reply are written, so flags missing from it keep their
	 * previous values.
	 */
	class ObmemexXmlHandler extends DefaultHandler {
		private StringBuilder builder = new StringBuilder();
		private int intWrittenCount = 0;

		int numRecordsWritten() {
			return intWrittenCount;
		}

		@Override
		public void characters(char[] data, int start, int length) throws SAXException {
			builder.append(data, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String value = builder.toString().trim();
			boolean trueval =false;
			// The value test is case-sensitive, unlike the element-name tests, so True or TRUE
			// count as false.
			if(value.equals("true")){ 
				trueval = true;
			}if (localName.equalsIgnoreCase("drug")) {
				ObmemexAndroid.newsDrug = trueval;
			} else if (localName.equalsIgnoreCase("medical")) {
				ObmemexAndroid.newsMed = trueval;
			} else if (localName.equalsIgnoreCase("product")) {
				ObmemexAndroid.newsProd = trueval;
			} else if (localName.equalsIgnoreCase("phys")) {
				ObmemexAndroid.newsPhys = trueval;
			} else if (localName.equalsIgnoreCase("nurse")) {
				ObmemexAndroid.newsNurse = trueval;
			} else if (localName.equalsIgnoreCase("Error")) {
				// -1 becomes numRecords and makes the task report 0 to the handler.
				intWrittenCount = -1;
			} 
			// Reset so the next element's value starts empty.
			builder.setLength(0);
		}
	}
}
