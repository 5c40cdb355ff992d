/*
 * Shows a feedback dialog where the user picks a tool from the shared list of comment keys, types
 * a comment, and sends it on a background task. fragNoSource builds the dialog and preselects the
 * last used key or "General". Choosing a different tool clears the shared
 * ObmemexAndroid.commentIDs and commentNames. On Submit, UploadUserCommentTask packs the text, the
 * chosen key, the joined IDs and names, and a product code into a UserComment. It posts that
 * through WebServiceUserComments when a network is up, and stores it in TableComments when offline
 * or when the post fails. UploadSavedCommentTask resends stored comments and deletes each one the
 * service accepts.
 */
package obmemex.androidR.usercomments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.Properties;
import obmemex.androidR.fragments.ObmemexFragment;

public class UserCommentsFragment extends ObmemexFragment {

    /**
     * Dialog id passed to the activity's showDialog and dismissDialog, so both tasks show and hide
     * the dialog the activity creates for this id.
     */
    private static final int SUBMIT_FEEDBACK = 6;
    private Activity act;
    private EditText feedback;
    /**
     * Index of the chosen tool in commentAvailableKeys and in toolsArray, its copy; doInBackground
     * reads it to set UserComment.app.
     */
    private int iSelected = 0;
    /**
     * Copy of commentAvailableKeys made in fragNoSource; it backs the spinner adapter, so it must
     * be set before ToolSpinnerAdapter is built.
     */
    private ArrayList<String> toolsArray;

    public ObmemexFragment pf;

    ProgressDialog pleaseWaitProgressDialog;
    private AlertDialog alertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInf) {

        // Expects the menu to already hold menu_logout; it is hidden before this fragment's own
        // items are inflated.
        MenuItem m = menu.findItem(R.id.menu_logout);
        m.setVisible(false);
        menuInf.inflate(R.menu.frag, menu);

    }

    /**
     * Builds and shows the feedback dialog, which cannot be cancelled by back or an outside touch;
     * the activity is kept in act because the adapter and both tasks use it later.
     */
    @Override
    public void fragNoSource(Context c, Activity a) {

        act = a;

        LayoutInflater inflater = LayoutInflater.from(c);
        View dialogView = inflater.inflate(
                R.layout.activity_feedback, null);
        Spinner sp = (Spinner) dialogView.findViewById(R.id.com_tools);
        feedback = (EditText) dialogView.findViewById(R.id.com_feedback);

        String lCom = ObmemexAndroid.commentLastUsed;
        toolsArray = new ArrayList<>(ObmemexAndroid.commentAvailableKeys);

        // Picks the starting row, e.g. with keys [General, Drugs] and last used "Drugs", iSelected
        // becomes 1.
        if(lCom.length() > 0) {
            try {
                iSelected = ObmemexAndroid.commentAvailableKeys.indexOf(lCom);
                // A tool without a key of its own (e.g. "Indications") falls back to "General".
                if(iSelected < 0)
                    iSelected = ObmemexAndroid.commentAvailableKeys.indexOf("General");
            } catch(Exception ex) {
                iSelected = ObmemexAndroid.commentAvailableKeys.indexOf("General");
            }
        } else {
            // With no last used key, Math.max turns a missing "General" (-1) into row 0.
            iSelected = Math.max(0, ObmemexAndroid.commentAvailableKeys.indexOf("General"));
        }

        ToolSpinnerAdapter tsa = new ToolSpinnerAdapter(c);
        sp.setAdapter(tsa);
        sp.setSelection(iSelected);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only a real change of tool clears the shared IDs and names, so items gathered
                // for one tool are not sent under another; a report for the preset row matches
                // iSelected and is ignored.
                if(position != iSelected) {
                    ObmemexAndroid.commentIDs.clear();
                    ObmemexAndroid.commentNames.clear();
                    iSelected = position;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) { }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // A new task per click, since an AsyncTask instance can be executed only
                        // once.
                        new UploadUserCommentTask().execute();
                    }
                })
                .setNegativeButton("Close",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dismissPopout();
                    }
                })
                .setCancelable(false);

        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        // The dialog's buttons exist only after show(), so their styling has to follow it.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(0xFF2AA4CD);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFFFFFFF);

    }

    /**
     * Spinner adapter over toolsArray: getView reuses convertView when given, otherwise inflates
     * font_spinner_row, then sets its text to the key at that position; the dropdown list is not
     * overridden here.
     */
    class ToolSpinnerAdapter extends ArrayAdapter<String> {
        ToolSpinnerAdapter(Context ac) {
            super(ac, R.layout.font_spinner_row, toolsArray);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.font_spinner_row, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.font_spinner_text);
            String s = toolsArray.get(position);
            tv.setText(s);
            return convertView;
        }
    }

    /**
     * Sends the dialog's text once; the result is true only when the service accepted it.
     */
    private class UploadUserCommentTask extends AsyncTask<Void, Void, Boolean> {

        String feedbackText = "";

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            act.showDialog(SUBMIT_FEEDBACK);
            // The EditText is read here on the UI thread, because doInBackground runs on a worker
            // thread that must not touch views.
            feedbackText = feedback.getText().toString();
        }
        @Override
        protected void onCancelled() {
            act.dismissDialog(SUBMIT_FEEDBACK);
            super.onCancelled();
        }
        @Override
        protected Boolean doInBackground(Void... f) {

            boolean success = false;
            // Empty text skips everything: nothing is sent or stored, and false makes the failure
            // alert show.
            if(feedbackText.length() > 0) {
                UserComment userComment = new UserComment();
                userComment.app = ObmemexAndroid.commentAvailableKeys.get(iSelected);
                // Several IDs are comma-joined, e.g. [12, 40] gives "12,40"; a single one is used
                // as is, and none gives "". Names are handled the same way below.
                if(ObmemexAndroid.commentIDs.size() > 0) {
                    if(ObmemexAndroid.commentIDs.size() > 1) {
                        userComment.ids = TextUtils.join(",", ObmemexAndroid.commentIDs);
                    } else {
                        userComment.ids = ObmemexAndroid.commentIDs.get(0);
                    }
                } else {
                    userComment.ids = "";
                }
                if(ObmemexAndroid.commentNames.size() > 0) {
                    if(ObmemexAndroid.commentNames.size() > 1) {
                        userComment.names = TextUtils.join(",", ObmemexAndroid.commentNames);
                    } else {
                        userComment.names = ObmemexAndroid.commentNames.get(0);
                    }
                } else {
                    userComment.names = "";
                }
                userComment.comment = feedbackText;

                try {
                    // If reading currentProductCode throws, for instance when it is null, the
                    // stored CURRENT_PRODUCT property is used instead; an empty code leaves prod
                    // as UserComment sets it.
                    if(ObmemexAndroid.currentProductCode.length() > 0)
                        userComment.prod = ObmemexAndroid.currentProductCode;
                } catch(Exception e) {
                    Properties properties = new Properties();
                    userComment.prod = properties.get(
                            "CURRENT_PRODUCT", "");
                }

                // Store the comment locally when it cannot be sent now
                TableComments com = new TableComments();
                ConnectivityManager connectivityManager = ObmemexAndroid.connectivityManager;
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                // Offline or rejected comments are kept with insertOrReplace so they can be resent
                // later; the returned false drives the failure alert.
                if(isConnected) {
                    WebServiceUserComments wsc = new WebServiceUserComments();
                    success = wsc.WebServiceCommentWorker(userComment);
                    if(!success)
                        com.insertOrReplace(userComment);
                } else {
                    com.insertOrReplace(userComment);
                }
            }
            return success;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread, so it can close the progress dialog and show the alert.
            act.dismissDialog(SUBMIT_FEEDBACK);
            if(success)
                ObmemexAndroid.alertMessage(act, "Success",
                        "Feedback submitted successfully.");
            else
                ObmemexAndroid.alertMessage(act, "Failure",
                        "Feedback submission failed. App will attempt to submit feedback " +
                        "the next time it is opened.");
        }
    }

    /**
     * Resends the comments passed to execute, checking connectivity before each one; accepted
     * comments are deleted from TableComments, and failed or skipped ones stay stored.
     */
    private class UploadSavedCommentTask extends AsyncTask<UserComment, Void, Boolean> {

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            act.showDialog(SUBMIT_FEEDBACK);
        }
        @Override
        protected void onCancelled() {
            act.dismissDialog(SUBMIT_FEEDBACK);
            super.onCancelled();
        }
        @Override
        protected Boolean doInBackground(UserComment... comments) {
            boolean retVal = false;
            boolean success = false;
            for(UserComment uc: comments) {
                TableComments tc = new TableComments();
                ConnectivityManager connectivityManager = ObmemexAndroid.connectivityManager;
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if(isConnected) {
                    WebServiceUserComments wsc = new WebServiceUserComments();
                    success = wsc.WebServiceCommentWorker(uc);
                    if(success)
                        tc.delete(uc);
                    else
                        retVal = true;
                }
            }
            // True only if no attempt failed and the last attempt succeeded. With no network every
            // comment is skipped and success stays false, and an empty array also gives false.
            return !retVal && success;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            act.dismissDialog(SUBMIT_FEEDBACK);
            if(success)
                ObmemexAndroid.alertMessage(act, "Success",
                        "Feedback submitted successfully.");
            else
                ObmemexAndroid.alertMessage(act, "Failure",
                        "Some feedback failed to submit. App will attempt to submit feedback " +
                                "the next time it is opened.");
        }
    }

    /**
     * Closes the feedback dialog; called from the Close button because the dialog itself cannot be
     * cancelled.
     */
    private void dismissPopout() {
        alertDialog.dismiss();
    }

}
