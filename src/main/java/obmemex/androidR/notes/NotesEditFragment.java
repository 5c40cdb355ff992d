/*
 * Edits a personal note in a modal dialog rather than in a fragment view. After the arguments are
 * set, a caller invokes one of the frag overloads. That stores the context, the activity and the
 * calling fragment, then builds the dialog. The note is loaded from TableNotes by the current
 * product code and a normalized content link, or created with today's date if absent. Save writes
 * the fields back and closes only when storage succeeds. Delete and its confirmation also end in
 * returning to the calling fragment.
 */
package obmemex.androidR.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class NotesEditFragment extends ObmemexFragment {
	private Context con;
	private Activity act;
	private AlertDialog alertDialog;
    private AlertDialog confirmDialog;
    private EditText editTextTitle = null;
	private EditText editTextDetails = null;
	private EditText editTextCardName = null;
	private TableNotes tableNotes = new TableNotes();
	private Note dataNote = null;
    private String strDefaultTitle;
    /**
     * Only one of plf and pf is set, depending on which frag overload was used. end returns to
     * whichever one is non-null.
     */
    private ObmemexListFragment plf = null;
    private ObmemexFragment pf = null;
    private View subView;

    public void frag(Context con, Activity act, ObmemexFragment f){
		this.act = act;
		this.con = con;
        pf = f;
        displayFrag();
    }

    public void frag(Context con, Activity act, ObmemexListFragment f){
        this.act = act;
        this.con = con;
        plf = f;
        displayFrag();
    }

    /**
     * Expects arguments holding "contentLink" and "contentTitle".
     */
    private void displayFrag() {
        LayoutInflater inflater = LayoutInflater.from(con);
        subView = inflater.inflate(R.layout.notes_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setView(subView);
        alertDialogBuilder.setCancelable(false);

        String strContentLink = null;
        Bundle bundle = getArguments();

        if (bundle != null) {
            strContentLink = bundle.getString("contentLink");
            strDefaultTitle = bundle.getString("contentTitle");
        }

        // Normalizes the link into the lookup key. For example, "notes/a.html#sec" becomes
        // "/notes/a.html#sec" and then "/notes/a.html". This way a leading slash or an anchor does
        // not change which note is found.
        if (!strContentLink.startsWith("/")) {
            strContentLink = "/" + strContentLink;
        }

        if(strContentLink.contains("#")) strContentLink = strContentLink.substring(0,strContentLink.indexOf('#'));

        dataNote = tableNotes.selectNote(ObmemexAndroid.currentProductCode, strContentLink);

        // A new note uses the default title for both title and name, and a month/day/year date. It
        // reaches the table only if Save succeeds.
        if(dataNote == null){
            dataNote = new Note();
            dataNote.title = strDefaultTitle;
            dataNote.url = strContentLink;
            dataNote.prod = ObmemexAndroid.currentProductCode;
            dataNote.name = strDefaultTitle;
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            dataNote.date = sdf.format(date);
        }

        editTextTitle = (EditText)subView.findViewById(R.id.text_titlenote);
        editTextDetails = (EditText)subView.findViewById(R.id.text_details);
        editTextTitle.setText(Html.fromHtml(dataNote.title));

        // If parsing the body as HTML throws, the raw body is tried. Any failure there is ignored
        // so the dialog still opens.
        try {
            editTextDetails.setText(Html.fromHtml(dataNote.body));
        }
        catch (Exception e) {
            try {
                editTextDetails.setText(dataNote.body);
            }
            catch (Exception ex) {
            }
        }

        editTextDetails.requestFocus();
        EditText cardName = editTextCardName = (EditText)subView.findViewById(R.id.text_cardname);

        if(dataNote.name != null){
            cardName.setText(Html.fromHtml(dataNote.name));
        }else{
            cardName.setText("");
        }

        // The name is read back from the field, so it holds the HTML-stripped text.
        dataNote.name = cardName.getText().toString();

        // set dialog message
        alertDialogBuilder.setPositiveButton("Save",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        })
        .setNegativeButton("Delete",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                confirmDelete();
            }
        })
        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        // getButton returns the buttons only after show(), so all the button styling and the Save
        // handler come after it.
        alertDialog.show();

        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(-13982515);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When save returns false, the dialog stays open with the user's input intact.
                if(save() == true)
                    end();
            }
        });
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(-13982515);
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setBackgroundColor(-13982515);
        alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);

    }

    /**
     * Both answers lead to end: Yes after deleting, No straight away. Either way the edit dialog
     * closes too.
     */
    private void confirmDelete(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);

        // set dialog message
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage("Are you sure you want to delete this note?");
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                delete();
            }
        })
        .setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                dismissConfirm();
            }
        });

        // create alert dialog
        confirmDialog = alertDialogBuilder.create();
        confirmDialog.show();

        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(-13982515);
        confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setBackgroundColor(-13982515);
        confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);

    }

    private void delete(){
        tableNotes.delete(dataNote);
        dismissConfirm();
    }

    private void dismissConfirm(){
        confirmDialog.dismiss();
        end();
    }

    /**
     * Uses subView and alertDialog, so it only works after displayFrag has run. It hides the
     * keyboard, restores the calling fragment and then closes the edit dialog.
     */
    private void end(){
        ((InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(subView.getWindowToken(), 0);
        act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if(plf != null)
            returnToFrag(act, plf);

        if(pf != null)
            returnToFrag(act, pf);

        alertDialog.dismiss();
    }

    /**
     * Body and card name are taken as plain text from the fields, so HTML formatting shown on
     * load is not kept.
     */
    private boolean save(){
        dataNote.title = editTextTitle.getText().toString();
        dataNote.body = editTextDetails.getText().toString();
        dataNote.name = editTextCardName.getText().toString();
        // The boolean from insertOrReplace decides whether the Save handler closes the dialog.
        return tableNotes.insertOrReplace(dataNote);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No view of its own: the whole interface is the dialog built in displayFrag.
        return null;
    }


}
