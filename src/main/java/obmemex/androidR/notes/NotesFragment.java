/*
 * Shows every note in a list built from TableNotes and TableInstitutionalNotes. When institutional
 * notes exist, the list has a "Personal Notes" section and an "Institutional Notes" section, each
 * with a header. Otherwise it is a flat list of personal notes. A tap reads the link, title and
 * type back from the row. Type 0 opens NotesEditFragment and type 1 opens NotesInstFragment, each
 * with an arguments bundle. The options menu leads home or to the notes settings.
 */
package obmemex.androidR.notes;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.dashboard.DashboardMain;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class NotesFragment extends ObmemexListFragment {

    /**
     * Scratch field, overwritten for every header and entry built in getBackData and
     * buildNotesArray.
     */
    private NotesListItem nEntry;

    public NotesFragment() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the logout item already in the menu before adding the notes menu items.
        menu.findItem(R.id.menu_logout).setVisible(false);
        inflater.inflate(R.menu.notes, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DashboardMain dm = (DashboardMain) getActivity();

        switch(item.getItemId()) {
            case R.id.menu_home:
                dm.returnHome();
                return true;
            // The notes menu item opens NotesSettingsFragment.
            case R.id.menu_notes:
                gotoSettings();
                return true;
            default:
                return false;
        }
    }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		    Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.notes_list_layout, container, false);
        getActivity().setTitle("Notes List");
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        getBackData();
        return rootView;
	}
	
    public void getBackData(){
        NotesDualAdapter adapter = new NotesDualAdapter(getActivity(), R.layout.notes_list_row);

        TableNotes tn = new TableNotes();
        TableInstitutionalNotes tin = new TableInstitutionalNotes();
        // Type values: 0 for personal notes, 1 for institutional notes, 2 for headers. A header's
        // type 2 matches neither branch in onListItemClick, so tapping a header opens nothing.
        Integer type = 0;
        Cursor c = tn.selectAllNotesCursor();
        Cursor instCursor = tin.selectAllNotesCursor();
        ArrayList<NotesListItem> noteItems = new ArrayList<NotesListItem>();

        // Worked example: 3 personal and 2 institutional notes give 7 rows. There is a header at
        // 0, personal notes at 1 to 3, a header at 4 and institutional notes at 5 and 6.
        if (instCursor.getCount() > 0) {
            ArrayList<NotesListItem> personalNotes = buildNotesArray(c, type);
            type = 1;
            ArrayList<NotesListItem> instNotes = buildNotesArray(instCursor, type);
            nEntry = new NotesListItem();
            nEntry.title = "Personal Notes";
            nEntry.type = 2;
            adapter.addSectionHeaderItem(nEntry);

            for (NotesListItem tItem : personalNotes) {
                adapter.addItem(tItem);
            }
            
            nEntry = new NotesListItem();
            nEntry.title = "Institutional Notes";
            nEntry.type = 2;
            adapter.addSectionHeaderItem(nEntry);
            
            for (NotesListItem tItem : instNotes) {
                adapter.addItem(tItem);
            }
        }
        else {
            noteItems = buildNotesArray(c, type);

            for (NotesListItem tItem : noteItems) {
                adapter.addItem(tItem);
            }
        }

        // Both cursors are closed only after every row has been copied into list items.
        c.close();
        instCursor.close();

        setListAdapter(adapter);
    }
        

    /**
     * Column positions differ by table. Personal rows read url, title, date and name from 2, 3, 5
     * and 6. Institutional rows read url, title, name and date from 3, 4, 6 and 7. Any other type
     * keeps NotesListItem's defaults but is still tagged with that type.
     */
    private ArrayList<NotesListItem> buildNotesArray(Cursor c, Integer type){
        ArrayList<NotesListItem> notesCardArray = new ArrayList<NotesListItem>();
        // On an empty cursor, isAfterLast is already true, so an empty list is returned.
        c.moveToFirst();

        while (c.isAfterLast() == false) {
            nEntry = new NotesListItem();

            if(type == 0) {
                nEntry.id = c.getInt(0);
                nEntry.url = c.getString(2);
                nEntry.title = c.getString(3);
                nEntry.date = c.getString(5);
                nEntry.name = c.getString(6);
            } else if (type == 1) {
                nEntry.id = c.getInt(0);
                nEntry.url = c.getString(3);
                nEntry.title = c.getString(4);
                nEntry.name = c.getString(6);
                nEntry.date = c.getString(7);
            }

            nEntry.type = type;
            notesCardArray.add(nEntry);
            c.moveToNext();
        }

        return notesCardArray;
    }


    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        @SuppressWarnings("unused")
        Integer tappedNote = -1;

        try {
            // Depends on getView having stored the url, the title text and the type on text1. Any
            // exception here is swallowed, so the tap has no effect.
            TextView title = (TextView) v.findViewById(R.id.text1);
            final String strContentLink = title.getContentDescription().toString();
            final String strContentTitle = title.getText().toString();
            final Integer id1 = (Integer) title.getTag();

            if(id1 == 0) {
                goBackToEditor(strContentLink, strContentTitle);
            } else if(id1 == 1) {
                goBackToInstEditor(strContentLink, strContentTitle);
            }
        } catch(Exception ex) {

        }
    }

    private void gotoSettings(){
        NotesSettingsFragment nsf = new NotesSettingsFragment();
        changeFrag(nsf,"Notes Settings");
    }

    private void goBackToEditor(String strContentLink, String strContentTitle){
        // The editor opens only when both the link and the title are non-null.
        if ( !(strContentLink == null) && !(strContentTitle == null) ) {
            ObmemexFragment obmemexFragment = new NotesEditFragment();
            Bundle bundle = new Bundle();
            bundle.putString("contentLink", strContentLink);
            bundle.putString("contentTitle", strContentTitle);
            obmemexFragment.setArguments(bundle);
            this.showFrag(obmemexFragment);
        }
    }

    private void goBackToInstEditor(String strContentLink, String strContentTitle) {
        if ( !(strContentLink==null) && !(strContentTitle==null) ) {
            ObmemexFragment obmemexFragment = new NotesInstFragment();
            Bundle bundle = new Bundle();
            bundle.putString("contentLink", strContentLink);
            bundle.putString("contentTitle", strContentTitle);
            obmemexFragment.setArguments(bundle);
            this.showFrag(obmemexFragment);
        }
    }
}
