/*
 * Builds an alert dialog whose message is either a string resource id or a literal string, both
 * stored under the same "text" argument key. onCreateDialog reads that key both ways. A positive
 * resource id gives a plain message dialog with no buttons. A string, or no usable value, gives a
 * dialog with an OK button that reports back to the hosting activity.
 */
package obmemex.androidR;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class WarningDialog extends DialogFragment {

    public static WarningDialog newInstance(int warning, Context context) {
        WarningDialog f = new WarningDialog();

        // Supply the warning as an argument.
        Bundle args = new Bundle();
        args.putInt("text", warning);
        f.setArguments(args);

        return f;
    }

    public static WarningDialog newStringInstance(String warning) {
        WarningDialog f = new WarningDialog();

        // Supply the warning as an argument.
        Bundle args = new Bundle();
        args.putString("text", warning);
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key holds a String, and getString returns null when it
        // holds an int. So a newStringInstance dialog sees warning 0, and a newInstance dialog
        // sees message null.
        int warning = getArguments().getInt("text");
        String message = getArguments().getString("text");

        if (warning > 0) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(warning)
                    .create();
        }

        // If neither a positive id nor a string was supplied, the generic text "Warning" is shown.
        if (message == null) {
            message = "Warning";
        }

        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentAlertDialog) getActivity()).doPositiveClick();
                    }
                })
                .create();
    }
}
