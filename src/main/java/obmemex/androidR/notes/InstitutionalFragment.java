/*
 * Lets the user enter institutional-notes credentials, downloads the matching notes from a web
 * service, and stores them in the local notes table. onCreateView fills the form from saved
 * properties and checks the input when the button is clicked, then starts
 * DownloadInstitutionalNotes. That task calls WebServiceWorker off the UI thread. WebServiceWorker
 * posts the form values, parses the XML reply into DataInstitutionalNote objects and, on success,
 * saves the credentials and date and calls AddInstNotes. The fields username, password,
 * institution, deviceToken, lastUpdated and errorMessage are shared by the click handler, the
 * background task and onPostExecute, so they are set before execute() and read after the task
 * ends.
 */
package obmemex.androidR.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.fragments.ObmemexFragment;

public class InstitutionalFragment extends ObmemexFragment {

    /**
     * Created by ProgressDialog.show in onPreExecute and dismissed in onPostExecute; it stays null
     * until the first download starts.
     */
    private ProgressDialog pleaseWaitProgressDialog = null;
    /**
     * Filled by WebServiceWorker. It is reset to null at the start of each call and set back to
     * null when any exception is caught, and WebServiceWorker treats a null list as failure.
     */
    private List<DataInstitutionalNote> notes;

    /**
     * Endpoint that receives the form-encoded POST body; built from ObmemexAndroid.OB when the
     * fragment object is created.
     */
    private final String url = ObmemexAndroid.OB + "/notifier.asmx/GetInstNotesInfo";

    /**
     * Read when the fragment is constructed. It tags every downloaded note, forms lastUpdatedKey,
     * and an empty value makes doInBackground skip the request.
     */
    private final String product = ObmemexAndroid.currentProductCode;
    private String username = "";
    private String password = "";
    private String institution = "";
    private String deviceToken = "";
    /**
     * Set to the stored date before each request and sent as LastUpdatedDate.
     * SetInstNotesLoginInfo overwrites it with today's date after a successful download.
     */
    private String lastUpdated = "";
    /**
     * Holds the trimmed text of an Error element from the reply, and is empty when none was read.
     * onPostExecute matches its lower-cased form against known service messages to choose a
     * dialog.
     */
    private String errorMessage = "";
    /**
     * Per-product property key; for example, product "ABC" gives INSTNOTES_LASTUPDATE_ABC, so each
     * product keeps its own last-download date while the credentials are shared.
     */
    private String lastUpdatedKey = "";

    private View fragmentView;

    /**
     * Inflates the form, pre-fills it from saved properties and wires the download button. The
     * view is kept in fragmentView so that the click handler and onPostExecute can find the
     * widgets again later.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragmentView = inflater.inflate(R.layout.institutional_notes_settings_layout, container, false);

        this.getActivity().setTitle("Institutional Notes Settings");

        // Add event listeners.
        // When the notes download button is clicked.
        Button notesDownloadButton = (Button) fragmentView.findViewById(R.id.btn_inst_notes_dl);
        // Username
        EditText etextUserName = (EditText) fragmentView.findViewById(R.id.tbox_inst_notes_user);
        // Password
        EditText etextPassword = (EditText) fragmentView.findViewById(R.id.tbox_inst_notes_pass);
        // Institution
        EditText etextInstitution = (EditText) fragmentView.findViewById(R.id.tbox_inst);

        TextView lastupdated = (TextView) fragmentView.findViewById(R.id.tViewLastUpdate);

        // Must be built before GetInstNotesLoginInfo runs, because that method reads the date
        // stored under this key.
        lastUpdatedKey = "INSTNOTES_LASTUPDATE_" + product;

        ArrayList<String> userInfo = GetInstNotesLoginInfo();

        // The list is either empty or has four entries. When it is empty, the text boxes and the
        // label keep their layout defaults.
        if (userInfo.size() > 0){

            etextUserName.setText(userInfo.get(0));
            etextPassword.setText(userInfo.get(1));
            etextInstitution.setText(userInfo.get(2));

            // Credentials are stored under shared keys but the date is stored per product, so a
            // product with no completed download shows Never even when a user name is filled in.
            if (userInfo.get(3) != null && !"".equals(userInfo.get(3))){
                lastUpdated = userInfo.get(3);
                String strLastUpdated = "Last Updated: " + lastUpdated;
                lastupdated.setText(strLastUpdated);
            } else {
                lastupdated.setText("Last Updated: Never");
            }
        }


        // The checks run in a fixed order: connectivity, user name, password, institution, then
        // device token. Only the first failing check shows a dialog, and the task starts only when
        // all of them pass.
        notesDownloadButton.setOnClickListener( new View.OnClickListener() {
            public void onClick( View view ) {

                // Username
                EditText etextUserName = (EditText) fragmentView.findViewById(R.id.tbox_inst_notes_user);

                // Password
                EditText etextPassword = (EditText) fragmentView.findViewById(R.id.tbox_inst_notes_pass);

                // Institution
                EditText etextInstitution = (EditText) fragmentView.findViewById(R.id.tbox_inst);

                // Update the values.
                username = etextUserName.getText().toString();
                // The values are copied into fields because the background task and
                // WebServiceWorker read these fields, not the views.
                password = etextPassword.getText().toString();
                institution = etextInstitution.getText().toString();

                // The token is read again on each click. It is sent as DeviceToken, and a null or
                // empty value stops the download at the last check below.
                Properties prop = new Properties();
                deviceToken = prop.get("GCM_ID", "0");

                // Connectivity is checked before the form, so an offline user sees this error even
                // when fields are blank.
                ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                // test for internet connectivity
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network at all.
                if ((netInfo == null) || (!netInfo.isConnected())) {
                    AlertDialog.Builder pleaseConnect = new AlertDialog.Builder(getActivity());
                    pleaseConnect.setTitle("Error");
                    pleaseConnect.setMessage("Unable to connect to the internet.");
                    pleaseConnect.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseConnect.create();
                    loginError.show();
                    // The button only exists after show() has built the dialog's views, so it is
                    // styled after that call.
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                    // Returns without running the field checks or starting the task.
                    return;
                }

                // Make sure they entered a username.
                if (username == null || "".equals(username)){
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder( getActivity() );
                    alertBuilder.setTitle("Error");
                    alertBuilder.setMessage("Please enter your username.");
                    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });

                    AlertDialog ad = alertBuilder.create();
                    ad.show();
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                }
                // Make sure they entered a password.
                else if (password == null || "".equals(password)){
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder( getActivity() );
                    alertBuilder.setTitle("Error");
                    alertBuilder.setMessage("Please enter your password.");
                    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });

                    AlertDialog ad = alertBuilder.create();
                    ad.show();
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                }
                // Make sure they entered an institution.
                else if (institution == null || "".equals(institution)){
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder( getActivity() );
                    alertBuilder.setTitle("Error");
                    alertBuilder.setMessage("Please enter your Institution.");
                    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });

                    AlertDialog ad = alertBuilder.create();
                    ad.show();
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                }
                else if (deviceToken == null || "".equals(deviceToken)){
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder( getActivity() );
                    alertBuilder.setTitle("Error");
                    alertBuilder.setMessage("Unable to confirm GCM id.  Please contact OBMEMEX Support.");
                    alertBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                        }
                    });

                    AlertDialog ad = alertBuilder.create();
                    ad.show();
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    ad.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                }
                else {
                    // Everything looks good.  Let's download!

                    new DownloadInstitutionalNotes().execute();

                }
            }
        });

        // The returned view is the same object held in fragmentView.
        return fragmentView;
    }

    /**
     * Runs on the background thread. It expects params in the order user, password, institution,
     * email, device token, device type, product, last-updated date. It returns true only when at
     * least one note was parsed, no Error text was read, and AddInstNotes stored every note.
     */
    private boolean WebServiceWorker(String[] params) {

        boolean b_success = false;

        // Cleared first so that an error message or a list from an earlier run cannot affect this
        // result.
        errorMessage = "";
        notes = null;

        // Only the first four values are URL-encoded; for example, user "a b" is sent as
        // Username=a+b. The device token, device type, product and date are appended unchanged.
        String parameters = "Username=" + URLEncoder.encode(params[0]) +
                "&Password=" + URLEncoder.encode(params[1]) +
                "&InstName=" + URLEncoder.encode(params[2]) +
                "&Email=" + URLEncoder.encode(params[3]) +
                "&DeviceToken=" + params[4] +
                "&DeviceType=" + params[5] +
                "&Product=" + params[6] +
                "&LastUpdatedDate="+ params[7];


        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try {

            int responseCode;
            try {
                // This local url hides the field of the same name, so the field is reached through
                // this.url.
                URL url = new URL(this.url); // create the connection

                urlConnection = (HttpURLConnection) url.openConnection();
                // setDoOutput allows a request body. The writer is flushed and closed before
                // getResponseCode so that the whole body is sent first.
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                wr.write(parameters);
                wr.flush();
                wr.close();

                responseCode = urlConnection.getResponseCode();
            } catch (Exception e) {
                ObmemexAndroid.logManager.add(
                        "WebServiceHtml",
                        "Couldn't open connection: "+ e.getMessage());
                // A connection failure is logged and recorded as response code 0. Reading the
                // input stream is still attempted, and any exception there goes to the outer
                // catch.
                responseCode = 0;
            }

            // A non-200 code is only logged, and parsing goes ahead.
            if (responseCode != HttpURLConnection.HTTP_OK)
                ObmemexAndroid.logManager.add(
                        "WebServiceHtml", "HTTP response code: " + responseCode
                );

            in = urlConnection.getInputStream();

            //XML Pull Parser
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            // A null encoding lets the parser take the encoding from the stream itself.
            parser.setInput(in, null);

            int eventType = parser.getEventType();
            // The list is created before parsing, so a reply with no InstAdminNotes elements gives
            // an empty list and a false result.
            notes = new ArrayList<DataInstitutionalNote>();

            // The outer loop also ends as soon as trimmed Error text has been captured.
            while(eventType != XmlPullParser.END_DOCUMENT && errorMessage.length() < 1)  {

                String name;

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Each InstAdminNotes element becomes one note. The inner loop consumes
                        // events up to the matching end tag, and the outer parser.next() then
                        // moves past it.
                        if ("InstAdminNotes".equals(name)){

                            DataInstitutionalNote p_note = new DataInstitutionalNote();

                            // iterate through inner tags.
                            boolean inNote = true;
                            while (inNote) {

                                // Child tags are matched by name only. Each match reads just the
                                // next event, so an element with no text leaves that note field at
                                // its previous value.
                                int innerEventType = parser.next();

                                if(innerEventType == XmlPullParser.START_TAG && "Error".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        errorMessage = parser.getText();
                                        errorMessage = errorMessage.trim();
                                        // Leaves the inner while loop without adding the partial
                                        // note, and the outer loop then stops because errorMessage
                                        // is set. If the text trims to empty, errorMessage stays
                                        // empty and parsing continues.
                                        break;
                                    }
                                } else if (innerEventType == XmlPullParser.START_TAG && "NoteID".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        p_note.strNoteID = parser.getText();
                                    }
                                } else if (innerEventType == XmlPullParser.START_TAG && "FileName".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        p_note.strFileName = parser.getText();
                                    }
                                } else if (innerEventType == XmlPullParser.START_TAG && "Title".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        p_note.strTitle = parser.getText();
                                    }
                                } else if (innerEventType == XmlPullParser.START_TAG && "Text".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        p_note.strBody = parser.getText();
                                    }
                                } else if (innerEventType == XmlPullParser.START_TAG && "CardName".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        p_note.strCardTitle = parser.getText();
                                    }
                                } else if (innerEventType == XmlPullParser.START_TAG && "NoteDate".equals(parser.getName())){
                                    if ( parser.next() == XmlPullParser.TEXT ) {
                                        // The note's own date goes into strLastUpdated; the
                                        // fragment's lastUpdated field is not touched here.
                                        p_note.strLastUpdated = parser.getText();
                                    }
                                } else if(innerEventType == XmlPullParser.END_TAG && "InstAdminNotes".equals(parser.getName())){
                                    inNote = false;
                                    // Each note is tagged with this fragment's product.
                                    // AddInstNotes uses that code together with the file name to
                                    // find an older copy to replace.
                                    p_note.strProductCode = product;
                                    notes.add(p_note);
                                }
                            }
                        }
                        break;
                }
                // Advances past the current event, including the end tag that closed a note.
                eventType = parser.next();
            }

        }
        catch (Exception e) {
            ObmemexAndroid.logManager.add("WebServiceHtml", "Failed to retrieve notes: " + e.getMessage());
            // Any parse or I/O error discards the notes collected so far, so a reply that was only
            // partly read stores nothing.
            notes = null;
        }

        finally {
            // The stream and the connection are released on every path, including after an Error
            // element or an exception.
            try { if(in != null) in.close(); } catch (Exception e2) { android.util.Log.e("WSHTML Constructor", e2.getLocalizedMessage()); }
            if (urlConnection != null) urlConnection.disconnect();
        }

        // Credentials and the date are saved only after a clean, non-empty download, so a failed
        // or empty run keeps the previous last-updated date.
        if (errorMessage.length() > 0 || notes == null || notes.size() <= 0) {
            b_success = false;
        } else {
            // Notes were downloaded.
            SetInstNotesLoginInfo(params);

            // The result depends on storage: a single failed insert makes the whole call return
            // false.
            b_success = AddInstNotes(notes);
        }

        return b_success;
    }

    /**
     * Returns either an empty list or four entries in the order user name, password, institution,
     * last-updated date, which onCreateView reads by index. All reads happen before any add, so an
     * exception during the reads leaves the list empty.
     */
    private ArrayList<String> GetInstNotesLoginInfo(){

        ArrayList<String> array = new ArrayList<String>();
        Properties prop = new Properties();

        if (prop.get("INSTNOTES_USER_NAME") != null) {
            try {
                String username = prop.get("INSTNOTES_USER_NAME");
                String password = prop.get("INSTNOTES_PASSWORD");
                String institution = prop.get("INSTNOTES_INSTITUTION");
                // Depends on lastUpdatedKey having been built in onCreateView.
                String lastupdated = prop.get(lastUpdatedKey);

                array.add(username);
                array.add(password);
                array.add(institution);
                array.add(lastupdated);
            } catch (Exception ex) { }
        }

        return array;
    }

    /**
     * Stores the first three params as the credentials and today's date, in
     * month-day-four-digit-year form, under the per-product key. It also sets lastUpdated so that
     * onPostExecute can show the new date.
     */
    private void SetInstNotesLoginInfo(String[] loginInfo){

        Properties prop = new Properties();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault());
        Date today = new Date();
        String strDate = dateFormat.format(today);


        prop.set("INSTNOTES_USER_NAME", loginInfo[0]);
        prop.set("INSTNOTES_PASSWORD", loginInfo[1]);
        prop.set("INSTNOTES_INSTITUTION", loginInfo[2]);

        // Setting the field here lets onPostExecute show the date without reading the properties
        // again.
        lastUpdated = strDate;

        prop.set(lastUpdatedKey, strDate);

    }

    /**
     * Runs WebServiceWorker behind a modal progress dialog, then turns the Boolean result and
     * errorMessage into a dialog on the UI thread.
     */
    private class DownloadInstitutionalNotes extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is shown on the UI thread before doInBackground starts, and onPostExecute
            // removes it.
            pleaseWaitProgressDialog = ProgressDialog.show(getActivity(), "Please wait", "Attempting to retrieve Institutional notes.");

        }

        protected Boolean doInBackground(Void... params) {

            boolean b_success = false;

            Properties prop = new Properties();

            // When a stored date exists, it replaces the field value, so the request carries the
            // date of the last saved download.
            if (prop.get(lastUpdatedKey) != null) {
                lastUpdated = prop.get(lastUpdatedKey);
            }

            // The account email comes from USER_NAME. When either the email or the product code is
            // an empty string, the request is skipped and the task returns false.
            String email = prop.get("USER_NAME");

            if ("".equals(product) || "".equals(email)) {
                b_success = false;
            }

            else {

                // Sent as DeviceType. The array indexes must match the order WebServiceWorker
                // reads from params.
                String deviceType = "3";
                String[] strings = new String[8];
                strings[0] = username;
                strings[1] = password;
                strings[2] = institution;
                strings[3] = email;
                strings[4] = deviceToken;
                strings[5] = deviceType;
                strings[6] = product;
                strings[7] = lastUpdated;
                b_success = WebServiceWorker(strings);

            }

            return  b_success;
        }

        /**
         * Runs on the UI thread. A false result covers both real failures and the service's
         * no-notes reply, so errorMessage decides which dialog appears.
         */
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The isShowing check keeps dismiss from being called on a dialog that is already
            // closed.
            if ( pleaseWaitProgressDialog.isShowing() ) {
                pleaseWaitProgressDialog.dismiss();
            }

            if(result) {
                /* Success! */

                TextView lastupdated = (TextView) fragmentView.findViewById(R.id.tViewLastUpdate);
                // A true result means SetInstNotesLoginInfo has just set lastUpdated, so the label
                // shows today's date.
                String strLastUpdated = "Last Updated: " + lastUpdated;
                lastupdated.setText(strLastUpdated);

                AlertDialog.Builder pleaseDownload = new AlertDialog.Builder(getActivity());
                pleaseDownload.setTitle("Success");
                pleaseDownload.setMessage("Successfully retrieved institutional notes.");
                pleaseDownload.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog loginError = pleaseDownload.create();
                loginError.show();
                loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

            } else {

                // Messages are compared after lower-casing with the default locale, so case in the
                // reply does not matter, but the rest of the trimmed text must match exactly.
                if(errorMessage.toLowerCase(Locale.getDefault()).equals("no notes were found")) {
                    /* Success! */

                    AlertDialog.Builder pleaseDownload = new AlertDialog.Builder(getActivity());
                    pleaseDownload.setTitle("Success");
                    // A no-notes reply is reported as success even though the task returned false.
                    pleaseDownload.setMessage("No new Institutional notes were found.");
                    pleaseDownload.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseDownload.create();
                    loginError.show();
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

                } else if (errorMessage.toLowerCase(Locale.getDefault()).equals("you provided incorrect username and/or password")) {

                    AlertDialog.Builder pleaseIncorrectUsernameAndPW = new AlertDialog.Builder(getActivity());
                    pleaseIncorrectUsernameAndPW.setTitle("Error");
                    pleaseIncorrectUsernameAndPW.setMessage("Invalid username or password, please double check and try again.");
                    pleaseIncorrectUsernameAndPW.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseIncorrectUsernameAndPW.create();
                    loginError.show();
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

                } else if (errorMessage.toLowerCase(Locale.getDefault()).equals("you provided incorrect username and/or password")) {

                    AlertDialog.Builder pleaseIncorrectUsernameAndPW = new AlertDialog.Builder(getActivity());
                    pleaseIncorrectUsernameAndPW.setTitle("Error");
                    pleaseIncorrectUsernameAndPW.setMessage("Invalid username or password, please double check and try again.");
                    pleaseIncorrectUsernameAndPW.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseIncorrectUsernameAndPW.create();
                    loginError.show();
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

                } else if (errorMessage.toLowerCase(Locale.getDefault()).equals("you provided institution name that does not match entered username and password")) {

                    AlertDialog.Builder pleaseIncorrectLogin = new AlertDialog.Builder(getActivity());
                    pleaseIncorrectLogin.setTitle("Error");
                    pleaseIncorrectLogin.setMessage("Unable to confirm Institution Name for the entered Username and Password, please double check and try again.");
                    pleaseIncorrectLogin.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseIncorrectLogin.create();
                    loginError.show();
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

                } else if (!errorMessage.equals("")) {


                    AlertDialog.Builder pleaseCheckUsernameAndPW = new AlertDialog.Builder(getActivity());
                    pleaseCheckUsernameAndPW.setTitle("Error");
                    pleaseCheckUsernameAndPW.setMessage("An error occurred when trying to retrieve notes, please double check and try again.");
                    pleaseCheckUsernameAndPW.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseCheckUsernameAndPW.create();
                    loginError.show();
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                } else {

                    // With errorMessage empty, the failure came from the connection, parsing, an
                    // empty reply, a missing product or email, or a failed insert.
                    AlertDialog.Builder pleaseError = new AlertDialog.Builder(getActivity());
                    pleaseError.setTitle("Error");
                    pleaseError.setMessage("There was an error when attempting to retrieve institutional notes.");
                    pleaseError.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog loginError = pleaseError.create();
                    loginError.show();
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
                    loginError.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
                }
            }

        }
    }

    /**
     * Replaces notes by the pair of product code and file name: an existing row with that pair is
     * deleted, then the new note is inserted. Returns false for an empty list or when any insert
     * fails, but it still tries to insert the remaining notes.
     */
    private boolean AddInstNotes(List<DataInstitutionalNote> notes) {

        boolean b_success = !notes.isEmpty();

        TableInstitutionalNotes table = new TableInstitutionalNotes();
        // One compiled insert statement is reused for every note and closed after the loop.
        SQLiteStatement statement = table.getDB().compileStatement(table.getImportInsertString());

        for(DataInstitutionalNote p_instNote : notes){
            //  Check if the note exists.
            DataInstitutionalNote p_note_file = table.selectNote(p_instNote.strProductCode, p_instNote.strFileName);
            if (p_note_file != null){
                // Delete the file if it exists.
                table.delete(p_note_file);
            }
            // Add the file.
            boolean b_inserted = table.importInsert(statement, p_instNote);
            if (!b_inserted){
                b_success = false;
                ObmemexAndroid.logManager.add("AddInstNote", "Failed to add note...");
            }
        }

        // Closed on the normal path only, after all inserts have been attempted.
        statement.close();

        return b_success;
    }
}
