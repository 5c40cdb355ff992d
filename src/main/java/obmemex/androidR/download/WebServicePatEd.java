/*
 * A package-private Runnable whose run does nothing.
 */
package obmemex.androidR.download;

class WebServicePatEd implements Runnable {
	@Override
	public void run() {
	    // do nothing
	}
	 
}
