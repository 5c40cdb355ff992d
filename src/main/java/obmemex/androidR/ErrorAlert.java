/*
 * Callback for reporting an error message string to an implementer.
 */
package obmemex.androidR;

interface ErrorAlert {
	 public void errorAlert(String message);
}
