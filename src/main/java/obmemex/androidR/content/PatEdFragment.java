/*
 * Shows a dialog with a WebView and a list of patient education titles taken from
 * ObmemexAndroid.currentPatEds. Choosing a title opens a DictionaryFragment with that entry's
 * content. The list index is the position in currentPatEds, so goToPadEdSingle relies on the list
 * keeping the same order between building and clicking.
 */
package obmemex.androidR.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Vector;

import obmemex.android.R;
import obmemex.androidR.ObmemexAndroid;
import obmemex.androidR.fragments.ObmemexFragment;

/**
 * Shows a popout listing the current patient education entries.
 */
public class PatEdFragment extends ObmemexFragment {

	private AlertDialog alertDialog;

	@Override
	public void frag(Context con, Activity act, ObmemexFragment parent) {

		LayoutInflater li = LayoutInflater.from(con);
		View v = li.inflate(R.layout.content_popout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		String html;

		Bundle b = getArguments();
		html = b.getString("strHtml");

		WebView webView = v.<WebView> findViewById(R.id.content);

		// These lines control the web settings
		webView.getSettings().setJavaScriptEnabled(true);

		// This is for all linking from the popout
		webView.setWebViewClient(new LinkAction());

		// The "strHtml" argument is passed to loadUrl, so it is loaded as a URL.
		webView.loadUrl(html);

		// The dialog cannot be cancelled, so Close is the only way to leave it.
		builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dismissPopout();
			}

		}).setCancelable(false);
		// Titles are added in list order, so item i in the dialog stands for currentPatEds.get(i).
		Vector<CharSequence> patients = new Vector<CharSequence>();
		for (DataPatEd pEd : ObmemexAndroid.currentPatEds) {
			patients.add(pEd.title);
		}

		// An empty currentPatEds gives a dialog with no list items.
		builder.setItems(patients.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				goToPadEdSingle(item);
			}
		});

		alertDialog = builder.create();

		alertDialog.getWindow().setGravity(Gravity.CENTER);
		alertDialog.show();
		// The button can be styled only after show().
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(0xFF2AA4CD);
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(0xFFFFFFFF);

	}

	private void goToPadEdSingle(int id) {
		// The clicked position indexes the same list the titles came from.
		String high = ObmemexAndroid.currentPatEds.get(id).content;

		ObmemexFragment frag = new DictionaryFragment();

		Bundle b = new Bundle();
		// The content is passed under the same "strHtml" key that this fragment reads.
		b.putString("strHtml", high);
		frag.setArguments(b);
		showFrag(frag);

	}

	/**
	 * Dismiss the popout
	 */
	private void dismissPopout() {
		alertDialog.dismiss();
	}

	/**
	 * Lets the web view load every link itself.
	 */
	class LinkAction extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return false;
		}
	}

}
