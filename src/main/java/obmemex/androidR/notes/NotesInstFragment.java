/*
 * Shows an institutional note read-only in a modal dialog. Either frag overload stores the context
 * and activity and builds the dialog; the calling fragment is not kept. The note is looked up by
 * the current product code and the content link exactly as passed. If none is found, a placeholder
 * with the default title and today's date is shown, and it is never stored. The single OK button
 * only closes the dialog.
 */
package obmemex.androidR.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class NotesInstFragment extends ObmemexFragment {
	private Context con;
	private Activity act;
	private String strDefaultTitle;
	private TableInstitutionalNotes tableNotes = new TableInstitutionalNotes();
    AlertDialog confirmDialog;

    public void frag(Context con, Activity act, ObmemexFragment f) {
		this.act = act;
		this.con = con;
        displayFrag();
    }

    public void frag(Context con, Activity act, ObmemexListFragment f){
        this.act = act;
        this.con = con;
        displayFrag();
    }

    private void displayFrag() {
        LayoutInflater inflater = LayoutInflater.from(con);
        View subView = inflater.inflate(R.layout.notes_layout, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(con);
        alertDialogBuilder.setView(subView);
        alertDialogBuilder.setCancelable(false);
        String strContentLink = null;
        Bundle bundle = getArguments();

        if (bundle != null) {
            strContentLink = bundle.getString("contentLink");
            strDefaultTitle = bundle.getString("contentTitle");
        }

        // Unlike NotesEditFragment, the link is not given a leading slash or stripped of an anchor
        // before the lookup.
        DataInstitutionalNote dataNote = tableNotes.selectNote(ObmemexAndroid.currentProductCode, strContentLink);

        if(dataNote == null){
            dataNote =  new DataInstitutionalNote();
            dataNote.strTitle = strDefaultTitle;
            dataNote.strFileName = strContentLink;
            dataNote.strCardTitle = strDefaultTitle;
            dataNote.strProductCode = ObmemexAndroid.currentProductCode;
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
            dataNote.strLastUpdated =sdf.format(date);
        }

        final EditText editTextTitle = (EditText)subView.findViewById(R.id.text_titlenote);
        final EditText editTextDetails = (EditText)subView.findViewById(R.id.text_details);
        editTextTitle.setText(dataNote.strTitle);
        editTextDetails.setText(dataNote.strBody);

        // Removing the key listeners stops typing while the text stays visible.
        editTextTitle.setKeyListener(null);
        editTextDetails.setKeyListener(null);

        // The OK listener is empty. The dialog closes through the builder's automatic dismissal,
        // and no navigation follows.
        alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

        // Styled after show(), because getButton returns the button only once the dialog is shown.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(-13982515);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No view of its own: the note is shown in the dialog from displayFrag.
        return null;
    }

}
