/*
 * Notes settings screen with three buttons. One opens the institutional notes fragment. The other
 * two each create a CloudNotesHandler with the stored username and password: one calls syncNotes
 * and the other calls getNotes. The credentials are read from Properties once, when the view is
 * created.
 */
package obmemex.androidR.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import obmemex.android.R;
import obmemex.androidR.Properties;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class NotesSettingsFragment extends ObmemexFragment {
	public Context con;
	public Activity act;
	AlertDialog alertDialog;
    AlertDialog confirmDialog;
    public ObmemexListFragment plf = null;
	
	public NotesSettingsFragment(){

	}

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
		View rootView = inflater.inflate(R.layout.notes_settings_layout, container, false);
        getActivity().setTitle("Notes Settings");
        Button btnCloudSync = (Button) rootView.findViewById(R.id.btn_sync_cloud);
        Button btnDeviceSync = (Button) rootView.findViewById(R.id.btn_sync_device);
        Button btnInstitutionNotes = (Button) rootView.findViewById(R.id.btn_inst_notes_dl);
		Properties p = new Properties();
		// Captured when the view is built, so a changed username or password takes effect only
		// when the view is created again.
		final String strUsername = p.get("USER_NAME");
		final String strPassword = p.get("USER_PASSWORD");

        btnInstitutionNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gotoInstitution();
            }
        });

		btnCloudSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				
				// A new handler is made on each tap, with the activity passed as both its context
				// and its activity.
				CloudNotesHandler cloudNotes = new CloudNotesHandler(strUsername, strPassword, getActivity(), getActivity());
				cloudNotes.syncNotes();	

            }
        });
		
		btnDeviceSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				
				CloudNotesHandler cloudNotes = new CloudNotesHandler(strUsername, strPassword, getActivity(), getActivity());
				// The device button calls getNotes rather than syncNotes, with the same
				// credentials.
				cloudNotes.getNotes();	

            }
        });
		
		return rootView;

	}

    private void gotoInstitution(){
        InstitutionalFragment instFrag = new InstitutionalFragment();
        // Replaces this screen with InstitutionalFragment under the title "Institutional Notes".
        changeFrag(instFrag,"Institutional Notes");
    }

}
