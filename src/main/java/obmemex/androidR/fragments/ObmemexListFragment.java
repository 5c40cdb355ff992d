/*
 * Base list fragment hosted by DashboardMain. It carries a Bundle named extra that is recreated in
 * onCreate, and its navigation helpers pass fragments to DashboardMain through getActivity().
 * changeFrag refreshes ObmemexAndroid.dashboardAdapter afterwards, while returnToFrag, showFrag
 * and showListFrag do not.
 */
package obmemex.androidR.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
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
 * Base for list fragments; same menu and error-dialog handling as ObmemexFragment, with navigation
 * through DashboardMain.
 */
public class ObmemexListFragment extends ListFragment {

    private AlertDialog errorDialog;
    public Bundle extra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaced with an empty Bundle on every onCreate, so anything put into extra before
        // onCreate runs is lost.
        extra = new Bundle();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Relies on menu_logout already being in the menu; otherwise findItem returns null and
        // this line throws.
        menu.findItem(R.id.menu_logout).setVisible(false);
        inflater.inflate(R.menu.frag, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Refreshes the shared dashboard adapter and leaves building the list view to
        // ListFragment.
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs at once, unlike the delayed version in ObmemexFragment; any exception is ignored.
     */
    public void openDash()
    {
        try {
            DashboardMain dash = (DashboardMain) getActivity();
            dash.openDash();
        }
        catch(Exception ex) {

        }
    }

    /**
     * Empty here, like the other frag overload and getBackData below; any behaviour comes from an
     * override.
     */
    public void frag(Context context, Activity activity, ObmemexFragment obmemexFragment) {

    }

    public void frag(Context context, Activity activity, ObmemexListFragment obmemexFragment) {

    }

    public void getBackData() {

    }

    /**
     * Public here, unlike the protected version in ObmemexFragment. Each call replaces
     * errorDialog, and the button is styled only after show() because getButton returns null
     * before it.
     */
    public void showError(String message,Context context) {

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(message);
        DialogInterface.OnClickListener YesListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissError();
            }
        };
        dialogBuilder.setPositiveButton("OK", YesListener);

        errorDialog = dialogBuilder.create();
        errorDialog.show();
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);  //Set button background
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }


    private void dismissError() {
        errorDialog.dismiss();
    }


    /**
     * Unlike the version in ObmemexFragment, this does not refresh the dashboard adapter after
     * switching.
     */
    protected void returnToFrag(Activity main, ObmemexListFragment frag)
    {
        DashboardMain dash = (DashboardMain) main;
        dash.returnToFrag(frag);
    }

    /**
     * Goes through this fragment's own host with showFragFromList, not ObmemexAndroid.mainActivity
     * as ObmemexFragment.showFrag does, and passes this list as the source.
     */
    protected void showFrag(ObmemexFragment frag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.showFragFromList(frag,this);
    }

    public void showListFrag(ObmemexListFragment frag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.showListFrag(frag,this);
    }

    /**
     * The changeFrag overloads route by fragment type to changeFrag, changeListFrag or
     * changeDialogFrag on DashboardMain, each followed by a dashboard adapter refresh.
     */
    protected void changeFrag(ObmemexFragment frag, String tag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.changeFrag(frag,tag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    protected void changeFrag(ObmemexListFragment frag, String tag)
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
        // Only home is handled; returning false leaves other items to the activity or other
        // fragments.
        switch (item.getItemId()) {
            case R.id.menu_home:
                dash.returnHome();
                return true;
            default:
                return false;
        }
    }
}
