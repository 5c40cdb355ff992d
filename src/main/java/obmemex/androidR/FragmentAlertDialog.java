/*
 * Callbacks for a dialog's positive and negative buttons, plus warning display by string or int.
 */
package obmemex.androidR;

public interface FragmentAlertDialog {
	public void doPositiveClick();
	public void doNegativeClick();
	public void showWarningDialog(String message);
	public void showWarningDialog(int message);
}
