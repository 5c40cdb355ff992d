/*
 * Lets the user pick symptoms for a differential diagnosis, loaded from SQLite and limited by the
 * global category flags. It searches them by name prefix, collects subsymptoms for each pick and
 * sends them all to DDXResultsFragment. The lists, database handle, search box and list view are
 * static, so they outlive one fragment instance. onCreate fills them and onCreateView binds two
 * adapters: ada over myList for highlighting, and sel over selectedList for the picks. Click
 * handlers keep both in step by pairing sel.add or sel.remove with ada.addRemove. The subsymptom
 * choice happens in DDXSubFragment and comes back through getBackData.
 */
package obmemex.androidR.ddx;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class DDXFragment extends ObmemexListFragment {

    /**
     * Static, so they are shared by every instance. ResetLists nulls them, and the next onCreate
     * then creates empty lists.
     */
    private static ArrayList<Symptom> myList = null, selectedList = null;
    private static ArrayList<Subsymptom> subList = null, allSubs = null;
    private static Symptom pick;
    private static SQLiteDatabase myDB;
    private DDXAdapter ada;
    private DDXSelectedAdapter sel;
    private static EditText et;
    private static ListView symptoms;


    /**
     * Id passed to the activity's showDialog and dismissDialog to open and close the loading
     * dialog.
     */
    private static final int DDX_LOAD_DIALOG = 9;

    public void ResetLists() {
        myList = null;
        selectedList = null;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setHasOptionsMenu(true);

        if (myList == null)
            myList = new ArrayList<Symptom>();

        if (selectedList == null)
            selectedList = new ArrayList<Symptom>();

        if (subList == null)
            subList = new ArrayList<Subsymptom>();

        if (allSubs == null)
            allSubs = new ArrayList<Subsymptom>();

        myDB = DatabaseTools.getDB();
        // Returns without loading anything if DatabaseTools gave no database.
        loadAllSubs();

        // The query runs only when the list is empty, so a recreated fragment keeps its loaded
        // symptoms.
        if (myList.size() < 1)
            new LoadDDXTask().execute();

        // Any failure while refreshing the dashboard adapter is ignored here.
        try {
            ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.findItem(R.id.menu_logout).setVisible(false);
        inflater.inflate(R.menu.frag, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View myView = inflater.inflate(R.layout.splitddx_layout, container, false);

        getActivity().setTitle("Differential Diagnosis Generator");
        if (ObmemexAndroid.commentsEnabled)
            ObmemexAndroid.commentLastUsed = ("DDX");

        et = (EditText) myView.findViewById(R.id.search_entry);
        // The search box and list view are stored in static fields that searchSymptom reads.
        et.clearFocus();
        et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                searchSymptom(str);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

        });

        Button filterButton = (Button) myView.findViewById(R.id.filters_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToFilters();
            }
        });
        filterButton.setTextColor(Color.BLACK);

        Button calcuateButton = (Button) myView.findViewById(R.id.calculate_button);
        calcuateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goToResults();
            }
        });

        ImageButton clearButton = (ImageButton) myView.findViewById(R.id.clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                reset();
            }
        });

        symptoms = (ListView) myView.findViewById(android.R.id.list);

        if (ada != null) {
            // A rebuilt adapter takes over the previous adapter's selection list, so highlighted
            // rows survive a new view.
            ada = new DDXAdapter(getActivity(), R.layout.splitscreen_list_row, myList, ada.getSelected());
        } else {
            ada = new DDXAdapter(getActivity(), R.layout.splitscreen_list_row, myList);
        }

        ada.setNotifyOnChange(true);
        setListAdapter(ada);


        sel = new DDXSelectedAdapter(getActivity(), R.layout.splitscreen_list_row, selectedList);
        sel.setNotifyOnChange(true);
        ListView selSym = (ListView) myView.findViewById(R.id.selected_symptoms);
        selSym.setAdapter(sel);

        // Tapping a picked symptom removes it from sel and flips its highlight back in ada.
        selSym.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Symptom temp = selectedList.get(position);
                sel.remove(temp);
                ada.addRemove(temp);
                ada.notifyDataSetChanged();
            }
        });

        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        return myView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        pick = new Symptom();
        pick = myList.get(position);

        // Removing an already picked symptom falls through to the addRemove at the end, which
        // flips its highlight off.
        if (selectedList.contains(pick))
            sel.remove(pick);
        else {
            if (pick.getType() == 3) { // type 3 entries cannot be selected
                return;
            } else if (pick.getType() == 2) { // synonym entry
                findSymptom(pick.getID(), pick.getName()); // scroll to the symptom this synonym belongs to
                return;
            } else {
                subList.clear();
                int subId, type;
                String name;

                Subsymptom sub;
                // The query is built from the numeric symptom id.
                String query = "SELECT * FROM DDX_Subsymptoms WHERE symID = " + pick.getID();

                Cursor cSub = myDB.rawQuery(query, null);

                if (cSub.moveToFirst()) {
                    do {
                        subId = cSub.getInt(0);
                        name = cSub.getString(1);
                        type = cSub.getInt(2);
                        sub = new Subsymptom(subId, name, type);

                        // "Not specified" is moved to the front. Example: rows [Mild, Not
                        // specified] become [Not specified, Mild], so get(0) below picks it when
                        // no subsymptom screen is shown.
                        if (sub.getName().trim().equalsIgnoreCase("not specified"))
                            subList.add(0, sub);
                        else
                            subList.add(sub);
                    } while (cSub.moveToNext());
                }
                cSub.close();

                // With subsymptoms, the pick finishes in getBackData. The addRemove below still
                // highlights it now.
                if (pick.hasSubsymptom)
                    goToSub();
                else {
                    Subsymptom no = subList.get(0);
                    pick.subs.clear();
                    pick.subs.add(no);
                    sel.add(pick);
                    // Clearing the text fires searchSymptom(""), which matches the first row and
                    // scrolls the list to the top.
                    et.setText("");
                }
            }
        }

        ada.addRemove(pick);
    }

    @Override
    public void onResume() {
        super.onResume();
        ada.setNotifyOnChange(true);
        sel.setNotifyOnChange(true);
    }

    /**
     * Column order is id, name, type, the same as in onListItemClick.
     */
    private void loadAllSubs() {
        if (myDB == null)
            return;
        try {
            Subsymptom sub;
            String query = "SELECT * FROM DDX_Subsymptoms";

            Cursor cSub = myDB.rawQuery(query, null);

            if (cSub.moveToFirst()) {
                do {
                    int id = cSub.getInt(0);
                    String name = cSub.getString(1);
                    int type = cSub.getInt(2);
                    sub = new Subsymptom(id, name, type);
                    allSubs.add(sub);
                } while (cSub.moveToNext());
            }

            cSub.close();
        } catch (Exception e) {
        }
    }

    private void goToFilters() {
        ObmemexFragment df = new DDXFiltersFragment();
        Bundle data = new Bundle();
        df.setArguments(data);
        showFrag(df);
    }

    /**
     * Each selected symptom adds its chosen subsymptoms, and all of them go to the results
     * fragment under the key "selectedList".
     */
    private void goToResults() {
        if (selectedList.size() > 0) {
            // collect the subsymptoms of all selected symptoms
            ArrayList<Subsymptom> subCodes = new ArrayList<Subsymptom>();
            for (Symptom sym : selectedList) {
                subCodes.addAll(sym.subs);
            }


            ObmemexFragment ddxResults = new DDXResultsFragment();

            Bundle args = new Bundle();
            args.putParcelableArrayList("selectedList", subCodes);
            ddxResults.setArguments(args);

            changeFrag(ddxResults, "DDX Results");
        } else {
            showError("You must select at least one symptom in order to calculate results", getActivity());
        }
    }

    /**
     * Called by the filter dialog before runQuery, because getList appends rather than replaces.
     */
    public void clearAdapters() {
        ada.clear();
        myList.clear();
    }


    /**
     * Columns match the select list in runQuery: 0 id, 1 name, 2 and 3 flag strings, 4 type, 5
     * lowercase name. Boolean.valueOf gives true only for the text "true", ignoring case, so a
     * stored "1" reads as false.
     */
    private void getList(Cursor cur) {
        int id, type;
        String name, lName;
        boolean hasMultis, hasSub;

        if (cur.moveToFirst()) {
            do {
                id = cur.getInt(0);
                name = cur.getString(1);
                lName = cur.getString(5);
                hasMultis = Boolean.valueOf(cur.getString(2));
                hasSub = Boolean.valueOf(cur.getString(3));
                type = cur.getInt(4);
                Symptom temp = new Symptom(id, name, hasMultis, hasSub, type, lName);
                myList.add(temp);
            } while (cur.moveToNext());
        }
    }

    /**
     * Synonyms are skipped. The entry with the same id but a different name is the main symptom,
     * and the list scrolls to it by name. Example: synonym id 7 finds the id 7 row with another
     * name.
     */
    private boolean findSymptom(int symID, String synName) {
        for (Symptom s : myList) {
            if (s.getType() == 2)
                continue;
            if (s.getID() == symID && !s.getName().equals(synName)) {
                searchSymptom(s.getName());
                return true;
            }
        }

        return false;
    }

    /**
     * Matches only the first str.length() characters, ignoring case. Example: "fev" matches
     * "Fever". Names shorter than the query are skipped. Because rows are sorted by lowercase
     * name, the first hit is the alphabetically earliest. setSelection is posted to the list's
     * queue.
     */
    private void searchSymptom(String str) {
        int count = 0;
        String strSymp;
        for (Symptom symp : myList) {
            strSymp = symp.getName();
            if (str.length() <= strSymp.length())
                // compare only the start of the symptom name with the search text
                if (strSymp.substring(0, str.length()).toLowerCase().contains(str.toLowerCase())) {
                    symptoms.clearFocus();
                    final int pos = count;
                    symptoms.post(new Runnable() {
                        public void run() {
                            symptoms.setSelection(pos);
                        }
                    });
                    break;
                }
            ++count;
        }
    }

    /**
     * Turns the three flags into category ids. The final else covers the case where all three are
     * set. The query unions the main symptoms, with type 1, and their synonyms, with their
     * synType, sorted by lowercase name. Results are appended to myList, so callers clear it
     * first.
     */
    public void runQuery() {
        String query;
        String ids;
        if (!ObmemexAndroid.SYMP && !ObmemexAndroid.PHYS && ObmemexAndroid.TEST)
            ids = "3";
        else if (!ObmemexAndroid.SYMP && ObmemexAndroid.PHYS && !ObmemexAndroid.TEST)
            ids = "2";
        else if (!ObmemexAndroid.SYMP && ObmemexAndroid.PHYS && ObmemexAndroid.TEST)
            ids = "2,3";
        else if (ObmemexAndroid.SYMP && !ObmemexAndroid.PHYS && !ObmemexAndroid.TEST)
            ids = "1";
        else if (ObmemexAndroid.SYMP && !ObmemexAndroid.PHYS && ObmemexAndroid.TEST)
            ids = "1,3";
        else if (ObmemexAndroid.SYMP && ObmemexAndroid.PHYS && !ObmemexAndroid.TEST)
            ids = "1,2";
        else
            ids = "1,2,3";
        query =
                "SELECT symID, symName, MultiSelection, HasSubsymptom, 1 AS synType, Lower(" + "symName) AS lname FROM DDX_Symptoms WHERE symID IN (SELECT symID FROM DDX_Category_Details WHERE catID in ("
                        + ids
                        + ")) UNION"
                        + " SELECT s.symID, synName, MultiSelection, HasSubsymptom, synType, "
                        + "Lower(synName) AS lname FROM DDX_Symptoms s, DDX_Symptoms_Synonyms ss WHERE s.symID = ss.symID "
                        + "AND s.symID IN (SELECT DISTINCT symID FROM DDX_Category_Details WHERE catID in (" + ids
                        + ")) ORDER BY lname";
        // Called from LoadDDXTask's onPostExecute and from UI callbacks, always on the UI thread.
        Cursor cur = myDB.rawQuery(query, null);
        getList(cur);
        cur.close();
    }

    private void goToSub() {
        ObmemexListFragment sub = new DDXSubFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("subList", subList);
        args.putParcelable("myPick", pick);
        sub.setArguments(args);
        showListFrag(sub);
    }

    /**
     * extra carries the picked symptom back from DDXSubFragment. If no subsymptoms came back, or
     * the pick has none, the second addRemove undoes the highlight that onListItemClick applied.
     */
    @Override
    public void getBackData() {
        ArrayList<Subsymptom> mySubs = extra.getParcelableArrayList("Subsymptoms");
        pick = extra.getParcelable("myPick");
        pick.hasSubsymptom = extra.getBoolean("Subs");
        if (mySubs.size() > 0) {
            if (pick.subs.size() > 0) {
                sel.add(pick);
                et.setText("");
            } else
                ada.addRemove(pick);
        } else
            ada.addRemove(pick);
    }

    /**
     * Empties both adapters, turns all three filters back on and reloads the full symptom list.
     */
    private void reset() {
        ada.clearAll();
        sel.clearAll();
        ObmemexAndroid.SYMP = true;
        ObmemexAndroid.PHYS = true;
        ObmemexAndroid.TEST = true;
        myList.clear();
        selectedList.clear();
        et.setText("");
        runQuery();
        ada.notifyDataSetChanged();
    }

    public void gotoContent(String str) {
    }

    /**
     * Shows the loading dialog, waits off the UI thread, then runs the query, refreshes the adapter
     * and dismisses the dialog.
     */
    private class LoadDDXTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            getActivity().showDialog(DDX_LOAD_DIALOG);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                Thread.sleep(500);
            } catch (Exception e) {
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once the fragment has no activity, nothing further runs, including the dialog
            // dismissal.
            if (getActivity() == null)
                return;

            runQuery();

            if (ada != null)
                ada.notifyDataSetChanged();

            getActivity().dismissDialog(DDX_LOAD_DIALOG);
        }
    }

}
