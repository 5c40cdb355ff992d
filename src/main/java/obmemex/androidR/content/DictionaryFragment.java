/*
 * Shows an HTML snippet and an optional title, passed in the fragment arguments as "strHtml" and
 * "strTitle", in a WebView inside a dialog with a single Close button. frag builds and shows the
 * dialog and keeps it in alertDialog so the button handler can dismiss it. The list-fragment
 * overload shows the same dialog.
 */
package obmemex.androidR.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import obmemex.android.R;
import obmemex.androidR.fragments.ObmemexFragment;
import obmemex.androidR.fragments.ObmemexListFragment;

public class DictionaryFragment extends ObmemexFragment {

    private AlertDialog alertDialog;
    public ObmemexListFragment plf;

    @Override
    public void frag(Context con, Activity a, ObmemexFragment newFragment) {
        LayoutInflater factory = LayoutInflater.from(con);
        final View addView = factory.inflate(R.layout.content_popout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(con);
        builder.setView(addView);
        Bundle args = getArguments();
        // strHtml must be present, since a null value throws at replace below; a null title just
        // leaves the dialog untitled.
        String strHtml = args.getString("strHtml");
        String strTitle = args.getString("strTitle");

        WebView mWVToShowData = (WebView) addView.findViewById(R.id.content);
        mWVToShowData.getSettings().setBuiltInZoomControls(false);
        mWVToShowData.getSettings().setDisplayZoomControls(false);
        mWVToShowData.getSettings().setUseWideViewPort(false);
        mWVToShowData.getSettings().setLoadWithOverviewMode(true);

        mWVToShowData.getSettings().setAllowContentAccess(true);

        strHtml = strHtml.replace("images/", "android_asset/");
        mWVToShowData.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWVToShowData.loadDataWithBaseURL("file:///android_asset/", "<html><body>" + strHtml + "</body></html>", "text/html", "UTF-8", null);

        // The dialog is made non-cancelable, so the back key does not close it and only Close
        // dismisses it.
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                dismissPopout();

            }
        }).setCancelable(false);
        if(strTitle != null)
            builder.setTitle(strTitle);
        alertDialog = builder.create();

        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();

        // getButton returns null until the dialog is shown, so the styling has to follow show().
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);

    }

    @Override
    public void frag(Context con, Activity a, ObmemexListFragment newFragment) {
        // The cast selects the ObmemexFragment overload; newFragment is ignored and the same
        // dialog appears.
        frag(con, a, (ObmemexFragment) null);
    }

    private void dismissPopout() {
        alertDialog.dismiss();
    }
}
