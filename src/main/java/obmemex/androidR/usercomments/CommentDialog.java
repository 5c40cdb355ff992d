/*
 * AlertDialog subclass that adds nothing beyond passing its context.
 */
package obmemex.androidR.usercomments;

import android.app.AlertDialog;
import android.content.Context;

class CommentDialog extends AlertDialog {

    public CommentDialog(Context context) {
        super(context);
    }
}
