/*
 * Moves notes between the local TableNotes table and a remote web service using form-encoded HTTP
 * POST requests. getNotes runs GetNotesTask, which posts the credentials, parses the XML reply
 * through ObmemexXmlHandler into notesList, and then has addNotesToDB rewrite each URL and store
 * the note locally. syncNotes and syncNotesNoMessage read every local note and send each one
 * through uploadNote and connect, stopping at the first failure; only syncNotes shows dialogs.
 * GetNotesTask and SyncNotesTask pass context and activity to dialogs, and the two-argument
 * constructor leaves both null.
 */
package obmemex.androidR.notes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import obmemex.androidR.ObmemexAndroid;

public class CloudNotesHandler {
	/**
	 * strUsername holds the name after the constructor's domain replacement, and both credentials
	 * are sent with every request.
	 */
	private String strUsername, strPassword;
	private Context context;
	private Activity activity;
	/**
	 * Shared by GetNotesTask and SyncNotesTask: each sets it in onPreExecute and dismisses it in
	 * onPostExecute, so running both at once makes them share one field.
	 */
	private ProgressDialog pleaseWaitProgressDialog = null;
	/**
	 * ObmemexXmlHandler appends to this list and addNotesToDB reads it. Nothing in this class
	 * clears it, so a later getNotes on the same handler stores the earlier notes again.
	 */
	private ArrayList<Note> notesList = new ArrayList<Note>();
	String cloudClear = ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/setFlags";
	private String cloudSave = ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/saveNotes";
	String cloudRemove = ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/removeFlags";
	private String cloudGet = ObmemexAndroid.NOTIFIER + "/iPhoneNews.asmx/getNotes";
	
	/**
	 * Leaves context and activity null, which fits syncNotesNoMessage because its task never reads
	 * them.
	 */
	public CloudNotesHandler(String strUsername, String strPassword) {
		this.strUsername = strUsername;
		this.strPassword = strPassword;
		context = null;
		activity = null;
		
		// Use the Cloud account name instead of the local one
    	this.strUsername = strUsername.replace("@acmelocal", "@acme");
	}
	
	public CloudNotesHandler(String strUsername, String strPassword, Context context, Activity activity) {
		this.strUsername = strUsername;
		this.strPassword = strPassword;
		this.context = context;
		this.activity = activity;
		
		// Use the Cloud account name instead of the local one
    	this.strUsername = strUsername.replace("@acmelocal", "@acme");
	}
	
	/**
	 * The e-mail, the password, the free-text fields and the URL are URL-encoded as form data; the
	 * product code and the date go out as they are.
	 */
	private boolean uploadNote(String productCode, String title, String body, String url, String created, String cardName) {
		try {
			// URLEncoder turns a space into '+' and '&' into "%26", so the title "A & B" goes out
			// as "A+%26+B" and cannot split the form.
			String query = "Email=" + URLEncoder.encode(strUsername, "UTF-8") + "&Password="
					+ URLEncoder.encode(strPassword, StandardCharsets.UTF_8.toString())
					+ "&ProductCode=" + productCode + "&Title="
					+ URLEncoder.encode(title, "UTF-8") + "&Body=" + URLEncoder.encode(body, "UTF-8")
					+ "&URL=" + URLEncoder.encode(url, "UTF-8") + "&Created=" + created
					+ "&CardName=" + URLEncoder.encode(cardName, "UTF-8");
			return connect(cloudSave, query);
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is supported on every Java platform; if encoding still failed, the note counts
			// as not uploaded.
			return false;
		}
	}

	/**
	 * Each call starts a new AsyncTask, so it has to be made on the UI thread; the network work
	 * runs in doInBackground on a worker thread.
	 */
	public void getNotes() {
		new GetNotesTask().execute();
	}
	
	public void syncNotes() {
		new SyncNotesTask().execute();
	}
	
	public void syncNotesNoMessage() {
		new SyncNotesNoMessageTask().execute();
	}

	/**
	 * Returns true only when a reply body could be opened and the last text found inside an
	 * element was empty; every failure is logged and yields false.
	 */
	private boolean connect(String link, String query) {
		boolean valid = false;
		HttpURLConnection connection = null;
		InputStream inputStream = null;

		try {
			int nResponse = 0;

			try {
				URL url = new URL(link);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
				wr.write(query);
				wr.flush();
				wr.close();

				nResponse = connection.getResponseCode();
			} catch (Exception ex) {
				String strErrorMessage = ex.getMessage();
				ObmemexAndroid.logManager.add("WebServiceHtml", "Couldn't open connection: " + strErrorMessage);
				nResponse = 0;
			} // catch

			// A non-200 code is only logged here. HttpURLConnection.getInputStream then throws for
			// error codes, so those replies end in the outer catch and return false.
			if (nResponse != 200) {
				ObmemexAndroid.logManager.add("WebServiceHtml", "HTTP response code: " + nResponse);
			} // if HTTP response

			// If the connection never opened, connection is null and this throws, which the outer
			// catch turns into false.
			inputStream = connection.getInputStream();
			// Set before parsing, so a reply with no text inside an element, or a parse error
			// before any such text, still returns true.
			valid = true;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(inputStream, null);

			int eventType = xpp.getEventType();
			String name = null;
			// Text inside an element marks the save as failed
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					name = xpp.getName();
				} else if (eventType == XmlPullParser.END_TAG) {
					name = null;
				} else if (eventType == XmlPullParser.TEXT) {
					if (name != null) {
						String foo = xpp.getText();
						// The last text inside an element decides: "x" gives false, while an empty
						// element produces no TEXT event and leaves true.
						valid = foo.length() <= 0;
					}
				}
				eventType = xpp.next();
			} // while
		} catch (Exception ex) {
			ObmemexAndroid.logManager.add("WebServiceHtml", "Not an HTTP URL");
		} finally {
			// Runs on every path, so the stream and the connection are released even after a
			// failure.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception ex) {
					Log.e("WSHTML Constructor", ex.getLocalizedMessage());
				} // catch
			} // if not null
			if (connection != null) {
				connection.disconnect();
			} // if not null
		}

		return valid;
	}

	/**
	 * SAX callback handler: characters gathers text into builder, startElement of a Note makes a
	 * new Note, and endElement copies the gathered text into that Note's field by matching the
	 * local name case-insensitively.
	 */
	class ObmemexXmlHandler extends DefaultHandler {
		private StringBuilder builder = new StringBuilder();
		/**
		 * Counts completed Note elements. An Email element sets it to -1, which GetNotesTask
		 * treats as failure.
		 */
		private int intWrittenCount = 0;
		private Note note;

		int numRecordsWritten() {
			return intWrittenCount;
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			builder.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String name)
				throws SAXException {
			// builder is cleared after every end tag, so the value is the trimmed text gathered
			// since the previous end tag.
			String stringValue = builder.toString().trim();
			if (localName.equalsIgnoreCase("ProductCode")) {
				note.prod = stringValue;
			} else if (localName.equalsIgnoreCase("Title")) {
				note.title = stringValue;
			} else if (localName.equalsIgnoreCase("Body")) {
				note.body = stringValue;
			} else if (localName.equalsIgnoreCase("Created")) {
				note.date = stringValue;
			} else if (localName.equalsIgnoreCase("CardName")) {
				note.name = stringValue;
			} else if (localName.equalsIgnoreCase("URL")) {
				note.url = stringValue;
				// Drops the fragment, so "page.htm#sec2" becomes "page.htm".
				if (note.url.contains("#")) {
					note.url = note.url.substring(0, note.url.indexOf('#'));
				}
			} else if (localName.equalsIgnoreCase("Note")) {
				notesList.add(note);
				intWrittenCount++;
			} else if (localName.equalsIgnoreCase("Email")) {
				intWrittenCount = -1;
			}
			builder.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String name,
				Attributes attributes) {

			if (localName.equalsIgnoreCase("Note")) {
				note = new Note();
			}
		}

	}

	private class GetNotesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground and needs a non-null context.
			pleaseWaitProgressDialog = ProgressDialog.show(context, "Please wait...", "Syncing notes to device...", true);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean done;
			String strCloudLocation = cloudGet;
			Integer intWrittenCount = 0;
			String query = null;
			
			try {
				query = "Email=" + URLEncoder.encode(strUsername, "UTF-8") + "&Password="
						+ URLEncoder.encode(strPassword, StandardCharsets.UTF_8.toString());
			} catch (UnsupportedEncodingException e) {
				// Fallback that sends the credentials without encoding.
				query = "Email=" + strUsername + "&Password=" + strPassword;
			}
			try {
				// Create a URL for the desired page
				URL url = null;
				url = new URL(strCloudLocation);
				URLConnection conn = null;
				try {
					// A failure here is swallowed and leaves conn null, so the next call on conn
					// throws and the outer catch records failure.
					conn = url.openConnection();
				} catch (IOException e) {

				}
				if (query != null) {
					conn.setDoOutput(true);

					OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
					wr.write(query);
					wr.flush();
					wr.close();
				}

				// Buffers the reply in chunks of up to 50000 bytes for the SAX parser.
				BufferedInputStream buf = new BufferedInputStream(conn.getInputStream(), 50000);
				SAXParserFactory factory = SAXParserFactory.newInstance();
				try {
					SAXParser parser = factory.newSAXParser();
					ObmemexXmlHandler xmlHandler = new ObmemexXmlHandler();
					parser.parse(buf, xmlHandler);
					// An open, send or parse failure, or an Email element, makes the task fail.
					intWrittenCount = xmlHandler.numRecordsWritten();
					// Runs on the worker thread after a full parse, so the database writes stay
					// off the UI thread.
					addNotesToDB();
				} catch (Exception ex) {
					Log.d("ImportNotes.parse", ex.getMessage());
					intWrittenCount = -1;
				}
				buf.close();
			} catch (Exception ex) {
				Log.d("ImportNotes.invalid_url", ex.getMessage());
				intWrittenCount = -1;
			}
			// Any count of 0 or more, including a reply with no notes, counts as success.
			if (intWrittenCount == -1) {
				ObmemexAndroid.logManager.add("ImportNotes.writeData", "throw");
				done = false;
			} else {
				done = true;
			}
			return done;
		}

		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			if (pleaseWaitProgressDialog.isShowing())
				pleaseWaitProgressDialog.dismiss();
			if (success)
				ObmemexAndroid.alertMessage(activity, "Success", "Your notes have been synced from the Acme Cloud successfully.");
			else
				ObmemexAndroid.alertMessage(activity, "Failure", "An error occurred when syncing your notes from the Acme Cloud.");
		}
	}

	private void addNotesToDB() {
		for (Note mynote : notesList) {
			mynote.url = mynote.url.replace("//", "/");
			mynote.url = mynote.url.replace("htmDICP", "htm&prodcode=DICP");
			if (!mynote.url.contains("http:/")) {
				TableNotes notesTable = new TableNotes();
				notesTable.delete(mynote);
				notesTable.insertOrReplace(mynote);
			}
		}
	}
	
	/**
	 * Uploads local notes with a progress dialog and reports the result, naming the note that
	 * failed when there is one.
	 */
	private class SyncNotesTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Set to the first note whose upload fails; onPostExecute reads it to build a more
		 * specific message.
		 */
		Note errorNote = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pleaseWaitProgressDialog = ProgressDialog.show(context, "Please wait...", "Syncing notes to cloud...", true);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean done = false;

			TableNotes tablenotes = new TableNotes();
			for (Note mynote : tablenotes.getNotesList()) {
				// Web URLs are skipped. The replace reverses addNotesToDB's rewrite, so
				// "b.htm&prodcode=DICP1" goes out as "b.htmDICP1".
				if (!mynote.url.contains("http:/")) {
					mynote.url = mynote.url.replace("&prodcode=DICP", "DICP");
					if (mynote.url.contains("#")) {
						mynote.url = mynote.url.substring(0, mynote.url.indexOf('#'));
					}
					done = uploadNote(mynote.prod, mynote.title, mynote.body, mynote.url, mynote.date, mynote.name);
					if (!done)
					{
						errorNote = mynote;
						break;
					}
				}
			}
			// done starts false, so an empty table, or one where every URL is skipped, reports
			// failure with errorNote still null.
			return done;
		}

		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
			if (pleaseWaitProgressDialog.isShowing())
				pleaseWaitProgressDialog.dismiss();
			if (success)
				ObmemexAndroid.alertMessage(activity, "Success", "Your notes have been synced to the Acme Cloud successfully.");
			else
			{
				// errorNote is null only when no upload was tried, so the general message covers
				// that case.
				if (errorNote != null)
					ObmemexAndroid.alertMessage(activity, "Failure", "An error occurred when syncing the note \"" + errorNote.title + "\" from the Acme Cloud.");
				else
					ObmemexAndroid.alertMessage(activity, "Failure", "An error occurred when syncing your notes to the Acme Cloud.");
			}
		}
	}
	
	/**
	 * Runs the same upload loop as SyncNotesTask with no dialog or message, so it needs no context
	 * or activity, and its result is dropped.
	 */
	private class SyncNotesNoMessageTask extends AsyncTask<Void, Void, Boolean> {

		Note errorNote = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean done = false;

			TableNotes tablenotes = new TableNotes();
			for (Note mynote : tablenotes.getNotesList()) {
				if (!mynote.url.contains("http:/")) {
					mynote.url = mynote.url.replace("&prodcode=DICP", "DICP");
					if (mynote.url.contains("#")) {
						mynote.url = mynote.url.substring(0, mynote.url.indexOf('#'));
					}
					done = uploadNote(mynote.prod, mynote.title, mynote.body, mynote.url, mynote.date, mynote.name);
					if (!done)
					{
						errorNote = mynote;
						break;
					}
				}
			}
			return done;
		}

		protected void onPostExecute(final Boolean success) {
			super.onPostExecute(success);
		}
	}
}
