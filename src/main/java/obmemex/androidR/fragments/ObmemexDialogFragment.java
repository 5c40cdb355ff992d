/*
 * Base dialog fragment that switches screens through its host DashboardMain and refreshes
 * ObmemexAndroid.dashboardAdapter after each switch and each view creation. Its options menu hides
 * the logout item, adds R.menu.frag and handles only the home item. showError keeps the dialog it
 * builds in errorDialog so that the OK button can close it.
 */
package obmemex.androidR.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.dashboard.DashboardMain;

/**
 * Dialog fragment with the same menu and navigation helpers as ObmemexFragment and
 * ObmemexListFragment; the host activity must be a DashboardMain.
 */
public class ObmemexDialogFragment extends DialogFragment {

    private AlertDialog errorDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Expects the menu to already hold menu_logout from the activity; otherwise findItem
        // returns null and this line throws.
        menu.findItem(R.id.menu_logout).setVisible(false);
        inflater.inflate(R.menu.frag, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Refreshes the shared dashboard adapter each time the view is built; the view itself
        // comes from the default DialogFragment behaviour.
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void frag(Context context, Activity activity, ObmemexFragment obmemexFragment) {

    }

    public void openDash() {
        try {
            // A host that is not a DashboardMain, or no host at all, ends in an exception that is
            // ignored, so nothing opens.
            DashboardMain dash = (DashboardMain) getActivity();
            dash.openDash();
        } catch (Exception ex) {

        }
    }

    protected void showError(String message, Context context) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(message);
        DialogInterface.OnClickListener YesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissError();
            }
        };
        dialogBuilder.setPositiveButton("OK", YesListener);

        // The buttons exist only after show(), so the styling below must follow it; getButton
        // would return null before.
        errorDialog = dialogBuilder.create();
        errorDialog.show();
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);  //Set button background
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    /**
     * Closes the most recent dialog from showError; an earlier one still open is no longer
     * referenced here.
     */
    private void dismissError() {
        errorDialog.dismiss();
    }

    /**
     * Each overload calls the DashboardMain method for its fragment type and then refreshes the
     * dashboard adapter.
     */
    public void changeFrag(ObmemexFragment frag, String tag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.changeFrag(frag,tag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    public void changeFrag(ObmemexListFragment frag, String tag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.changeListFrag(frag,tag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    public void changeFrag(ObmemexDialogFragment frag, String tag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.changeDialogFrag(frag,tag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DashboardMain dash = (DashboardMain) getActivity();
        // Unhandled items return false so that the activity or other fragments can process them.
        switch (item.getItemId()) {
            case R.id.menu_home:
                dash.returnHome();
                return true;
            default:
                return false;
        }
    }
}
