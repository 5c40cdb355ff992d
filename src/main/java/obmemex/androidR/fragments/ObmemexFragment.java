/*
 * Base fragment for screens hosted by DashboardMain. Its navigation helpers hand a fragment to a
 * DashboardMain method: changeFrag with a tag, returnToFrag through a given activity, and showFrag
 * and showDialogFrag with this fragment as the source. changeFrag and returnToFrag then refresh
 * ObmemexAndroid.dashboardAdapter, while the show helpers do not. The options menu handles notes,
 * home and favorites, passing this fragment to the host for notes and favorites.
 */
package obmemex.androidR.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
 * Base for plain fragments; navigation helpers cast the host to DashboardMain and refresh
 * ObmemexAndroid.dashboardAdapter after switching.
 */
public class ObmemexFragment extends Fragment {

    private AlertDialog errorDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_logout must already be in the menu from the activity, or findItem returns null and
        // this line throws.
        menu.findItem(R.id.menu_logout).setVisible(false);
        inflater.inflate(R.menu.frag, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This and the other empty methods below do nothing in this class; only an override gives them
     * behaviour.
     */
    public void frag(Context context, Activity activity, ObmemexFragment obmemexFragment) {

    }

    public void frag(Context context, Activity activity, ObmemexListFragment obmemexFragment) {

    }

    public void fragNoSource(Context context, Activity activity) {

    }

    protected void openDash() {

        // The Handler is bound to the looper of the calling thread, so this must run on a thread
        // with a looper, normally the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                try {
                    // After the 500 ms delay the fragment may no longer be attached, so
                    // getActivity can be null; that exception and a wrong host type are both
                    // ignored.
                    DashboardMain dash = (DashboardMain) getActivity();
                    dash.openDash();
                } catch (Exception ex) {

                }
            }
        }, 500);
    }

    public void getBackData() {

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

        // Kept in errorDialog so the OK listener can dismiss this dialog; getButton returns null
        // until show() has run, so the styling comes after it.
        errorDialog = dialogBuilder.create();
        errorDialog.show();
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);  //Set button background
        errorDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
    }

    private void dismissError() {
        errorDialog.dismiss();
    }

    /**
     * Each changeFrag overload passes the fragment and tag to the DashboardMain method for its
     * type, then refreshes the shared dashboard adapter.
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

    protected void changeFrag(ObmemexDialogFragment frag, String tag)
    {
        DashboardMain dash = (DashboardMain) getActivity();
        dash.changeDialogFrag(frag,tag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    /**
     * Casts the activity passed in rather than getActivity(), so main must be a DashboardMain; the
     * adapter is refreshed afterwards.
     */
    protected void returnToFrag(Activity main, ObmemexFragment frag)
    {
        DashboardMain dash = (DashboardMain) main;
        dash.returnToFrag(frag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    protected void returnToFrag(Activity main, ObmemexListFragment frag)
    {
        DashboardMain dash = (DashboardMain) main;
        dash.returnToFrag(frag);
        ObmemexAndroid.dashboardAdapter.notifyDataSetChanged();
    }

    protected void showFrag(ObmemexFragment frag)
    {
        // Goes through ObmemexAndroid.mainActivity, not this fragment's host, and passes this as the
        // source.
        DashboardMain dash = (DashboardMain) ObmemexAndroid.mainActivity;
        dash.showFrag(frag,this);
    }

    /**
     * Like showFrag, this goes through ObmemexAndroid.mainActivity and passes this fragment as the
     * source.
     */
    protected void showDialogFrag(ObmemexDialogFragment diag)
    {
        DashboardMain dash = (DashboardMain) ObmemexAndroid.mainActivity;
        dash.showDialogFrag(diag,this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DashboardMain dash = (DashboardMain) getActivity();
        switch (item.getItemId()) {
            case R.id.menu_notes:
                // The host handles notes and favorites with this fragment passed in; the list and
                // dialog bases handle only home.
                dash.handleNote(this);
                return true;
            case R.id.menu_home:
                dash.returnHome();
                return true;
            case R.id.menu_favorites:
                dash.handleFavorite(this);
                return true;
            default:
                return false;
        }
    }
}
