/*
 * Builds an alert dialog showing a message from either a string resource id or plain text. Its OK
 * button calls doPositiveClick on the hosting activity, which must therefore be a
 * FragmentAlertDialog or the cast fails.
 */
package obmemex.androidR;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogProgress extends DialogFragment {
	/**
	 * Creates a dialog showing the message from the string resource {@code i}.
	 */
	public static DialogProgress newInstance(int i, Context context) {
		DialogProgress frag = new DialogProgress();
		Bundle args = new Bundle();
		args.putInt("text", i);
		frag.setArguments(args);
		return frag;
	}

	public static DialogProgress newStringInstance(String msg) {
		DialogProgress frag = new DialogProgress();
		Bundle args = new Bundle();
		args.putString("text", msg);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Both factories store the message under the key text, so exactly one read finds a value:
		// Bundle returns 0 from getInt for a string entry and null from getString for an int
		// entry.
		int i = getArguments().getInt("text");
		String msg = getArguments().getString("text");

		ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pDialog.setTitle("Download in progress");
		pDialog.setCancelable(false);
		
		// A resource id of 0 or less falls to the text branch, which shows Warning when no text
		// was stored.
		if(i > 0) {
			return new AlertDialog.Builder(getActivity()).setMessage(i)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((FragmentAlertDialog) getActivity()).doPositiveClick();
					}
				})
				.create();
		} else {
			if(msg == null) msg = "Warning";
			return new AlertDialog.Builder(getActivity()).setMessage(msg)
				.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						((FragmentAlertDialog) getActivity()).doPositiveClick();
					}
				})
				.create();
		}
	}
}
