/*
 * Shows a non-cancelable dialog where the user picks subsymptoms for one symptom, then writes the
 * picks back into another fragment's extras. frag reads the symptom and its subsymptom list from
 * the arguments, binds them to a DDXSubAdapter and loads the name-to-group table from the
 * database. Each tap first runs enforceMutualExclusivity to deselect conflicting entries, then
 * toggles the tapped entry through the adapter. Confirm copies the adapter's selection into the
 * symptom and into the target fragment's extras, then closes the dialog.
 */
package obmemex.androidR.ddx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import obmemex.android.R;
import obmemex.androidR.DatabaseTools;
import obmemex.androidR.fragments.ObmemexListFragment;

public class DDXSubFragment extends ObmemexListFragment {

    /**
     * These fields are static, so every instance shares them and they hold the values from the
     * most recent frag call.
     */
    private static ArrayList<Subsymptom> subList;
    private DDXSubAdapter ada;
    private static SQLiteDatabase myDB;
    private static Symptom myPick;
    private Activity act;
    private ObmemexListFragment plf;
    private static ArrayList<SubGroup> myGroups;
    private AlertDialog alertDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void frag(Context context,Activity act, ObmemexListFragment plf) {
        this.act = act;
        this.plf = plf;
        LayoutInflater li = LayoutInflater.from(context);
        View dialogView = li.inflate(R.layout.subddx_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Not cancelable, so back presses and outside taps leave the dialog open; in this class
        // only the confirm button dismisses it.
        builder.setCancelable(false);
        Bundle extra = getArguments();
        myDB = DatabaseTools.getDB();
        myPick = (Symptom) extra.getParcelable("myPick");
        subList = extra.getParcelableArrayList("subList");
        ArrayList<Subsymptom> mySel = new ArrayList<>();
        ada = new DDXSubAdapter(context, R.layout.splitscreen_list_row, subList);
        ada.setNotifyOnChange(true);
        final ListView lv = dialogView.findViewById(android.R.id.list);
        ListView lv2 = dialogView.findViewById(R.id.selected_symptoms);
        lv2.setAdapter(ada);
        lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int i, long l) {
                Subsymptom sub = subList.get(i);
                enforceMutualExclusivity(sub);
                // add sub to the selected list in adapter
                ada.addRemove(sub);
            }
        });
        // load all groups
        loadAllGroups();
        TextView headers = dialogView.findViewById(R.id.title2);
        headers.setText("Select Subsymptoms");
        Button confirmButton = dialogView.findViewById(R.id.calculate_button);
        confirmButton.setText("Confirm Selection");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBackWithSubs();
            }
        });
        alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    /**
     * Handles a tap the same way as the dialog list's listener: conflicts are cleared first, then
     * the tapped subsymptom is toggled.
     */
    @Override
    public void onListItemClick(ListView lv, View v, int pos, long id) {
        Subsymptom sub = subList.get(pos);
        enforceMutualExclusivity(sub);
        // add sub to the selected list in adapter
        ada.addRemove(sub);
    }

    /**
     * The symptom's subs field and the "Subsymptoms" extra both get the adapter's selection and
     * the "Subs" flag is set true; the dialog is dismissed only after returnToFrag is called.
     */
    private void goBackWithSubs() {
        plf.extra.putParcelableArrayList("Subsymptoms", ada.getSelected());
        myPick.subs = ada.getSelected();
        plf.extra.putBoolean("Subs", true);
        plf.extra.putParcelable("myPick",myPick);
        returnToFrag(act,plf);
        alertDialog.dismiss();
    }

    // must be called with each selection event
    private void enforceMutualExclusivity(Subsymptom sub) {
        if (myPick.multiSelection) {
            // if Not Specified is selected, clear all previous and only not specified
            if (sub.getName().trim().equalsIgnoreCase("not specified")) {
                for (Subsymptom anySub : subList) {
                    if (anySub != sub)
                        ada.removeSel(anySub);
                }
                return;
            } else {
                // remove not specified, if was selected
                for (Subsymptom anySub : subList) {
                    if (anySub.getName().trim().equalsIgnoreCase("not specified"))
                        ada.removeSel(anySub);
                }
                SubGroup valueSubGroup = getSubGroupByName(sub.getName());
                if (valueSubGroup != null) {
                    for (Subsymptom anySub : subList) {
                        if (anySub == sub)
                            continue;
                        SubGroup key = getSubGroupByName(anySub.getName());
                        if (key != null && key.getNum() == valueSubGroup.getNum())
                            ada.removeSel(anySub);
                    }
                    return;
                } else
                    return;
            }
        } else {
            for (Subsymptom anySub : subList) {
                if (anySub != sub)
                    ada.removeSel(anySub);
            }
        }

    }

    /**
     * Linear, case-insensitive match on name that returns the first group with that name, or null;
     * it needs myGroups filled by loadAllGroups, which frag calls before the dialog is shown.
     */
    private SubGroup getSubGroupByName(String name) {
        for (SubGroup valueSubGroup : myGroups) {
            if (name.equalsIgnoreCase(valueSubGroup.getName()))
                return valueSubGroup;
        }
        return null;
    }

    /**
     * Rebuilds myGroups on each call from every row of DDX_SubNameGroup as a name and group number
     * pair; an empty table gives an empty list, so every lookup returns null. The cursor is closed
     * after all rows are read.
     */
    private void loadAllGroups() {
        myGroups = new ArrayList<SubGroup>();
        Cursor c = myDB.rawQuery("SELECT sbgSubName, sbgGroupNo FROM DDX_SubNameGroup", null);
        if (c.moveToFirst()) {
            do {
                String sub = c.getString(0);
                int subID = c.getInt(1);
                SubGroup theSubGroup = new SubGroup(sub, subID);
                myGroups.add(theSubGroup);

            } while (c.moveToNext());
        }
        c.close();
    }
}
